package com.lanveria.boyaaad.admanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Plain stand-in for the ad SDK's recommendation wall (an ad service, not rebuilt): a placeholder
 * bar on the activity, and a plain nine-grid dialog.
 */
public class AdWallManager {
	private static AdWallManager sInstance;
	private TextView mBar;

	public static synchronized AdWallManager getInstance() {
		if (sInstance == null) {
			sInstance = new AdWallManager();
		}
		return sInstance;
	}

	public void showRecommendBar(Context context) {
		removeRecommendBar(context);
		mBar = new TextView(context);
		mBar.setText("Recommended games");
		mBar.setTextColor(Color.WHITE);
		mBar.setBackgroundColor(Color.rgb(40, 70, 140));
		((Activity) context).addContentView(mBar, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.END));
	}

	public void removeRecommendBar(Context context) {
		if (mBar != null && mBar.getParent() != null) {
			((ViewGroup) mBar.getParent()).removeView(mBar);
		}
		mBar = null;
	}

	/**
	 * May be called off the UI thread; the dialog is shown on it.
	 */
	public void showSudokuDialog(final Context context, boolean cancelable, boolean outsideCancel) {
		final Activity activity = (Activity) context;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(activity).setTitle("Recommended games")
						.setMessage("Nine more games").setPositiveButton(android.R.string.ok, null)
						.show();
			}
		});
	}
}
