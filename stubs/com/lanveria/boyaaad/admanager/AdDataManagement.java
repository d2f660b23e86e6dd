package com.lanveria.boyaaad.admanager;

import android.content.Context;
import android.util.Log;

/**
 * Plain stand-in for the ad SDK's data manager (an ad service, not rebuilt): init keeps what it
 * is given, clearAll drops it. Without it there is no ad to show.
 */
public class AdDataManagement {
	private static final String TAG = "AdDataManagement";
	private static AdDataManagement sInstance;
	private String mConfig;

	public static synchronized AdDataManagement getInstance() {
		if (sInstance == null) {
			sInstance = new AdDataManagement();
		}
		return sInstance;
	}

	public void init(Context context, String appId, String appSec, String channel, String mid) {
		mConfig = appId + "/" + channel + "/" + mid;
		Log.i(TAG, "init " + mConfig);
	}

	public void clearAll(Context context) {
		mConfig = null;
		Log.i(TAG, "clearAll");
	}

	boolean hasData() {
		return mConfig != null;
	}
}
