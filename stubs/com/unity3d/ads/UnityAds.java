package com.unity3d.ads;

import android.app.Activity;

/**
 * Plain stand-in for Unity Ads 3 (an ad service, not rebuilt): initialize reports the game's
 * rewarded placement ready, and show plays it through to COMPLETED.
 */
public class UnityAds {
	public enum FinishState { ERROR, SKIPPED, COMPLETED }

	public enum UnityAdsError { SHOW_ERROR }

	private static final String PLACEMENT = "rewardedVideo";
	private static IUnityAdsListener sListener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
		sListener = listener;
		listener.onUnityAdsReady(PLACEMENT);
	}

	public static boolean isReady(String placementId) {
		return sListener != null && PLACEMENT.equals(placementId);
	}

	public static void show(Activity activity, String placementId) {
		if (!isReady(placementId)) {
			if (sListener != null) {
				sListener.onUnityAdsError(UnityAdsError.SHOW_ERROR, placementId + " is not ready");
			}
			return;
		}
		// Finishes at once with COMPLETED; Unity Ads reports this after playback, which may end
		// SKIPPED or ERROR.
		sListener.onUnityAdsStart(placementId);
		sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}
