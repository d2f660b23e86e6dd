package com.lanveria.boyaaad.admanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanveria.boyaaad.widget.BannerAdView;

/**
 * Plain stand-in for the ad SDK's exit banner dialog (an ad service, not rebuilt).
 */
public class BannerAdManager {
	private AlertDialog mDialog;

	/**
	 * Returns 1 once shown, 0 when there is no ad data to show.
	 */
	public int showBannerAdDialog(Context context, final BannerAdView.OnBannerListener listener,
			int cancelStrId, int sureStrId) {
		if (!AdDataManagement.getInstance().hasData()) {
			return 0;
		}
		mDialog = new AlertDialog.Builder(context).setMessage("Banner ad")
				.setPositiveButton(sureStrId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onSureListener();
					}
				})
				.setNegativeButton(cancelStrId, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onCancelListener();
					}
				}).show();
		return 1;
	}

	public void cancelBannerAdDialog() {
		if (mDialog != null) {
			mDialog.dismiss();
		}
	}
}
