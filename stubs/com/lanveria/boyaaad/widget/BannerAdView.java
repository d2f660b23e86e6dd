package com.lanveria.boyaaad.widget;

/**
 * Stand-in for the ad SDK's banner view; only its listener is used.
 */
public class BannerAdView {
	public interface OnBannerListener {
		void onSureListener();

		void onCancelListener();
	}
}
