package com.umeng.analytics;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Umeng's MobclickAgent: counts sessions (a resume within the continue time of the
 * last pause continues the session), and writes each record, with the app key, the channel and the
 * signed-in profile, to the log under "MobclickAgent" in place of Umeng's upload.
 */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";
	private static long sContinueMillis = 30000;
	private static long sPausedAt = 0;
	private static int sSessions = 0;
	private static String sProfile = null;

	public static void setSessionContinueMillis(long millis) {
		sContinueMillis = millis;
	}

	public static void onResume(Context context) {
		if (sSessions == 0 || SystemClock.elapsedRealtime() - sPausedAt > sContinueMillis) {
			sSessions++;
			record("session " + sSessions + " started");
		} else {
			record("session " + sSessions + " continued");
		}
	}

	public static void onPause(Context context) {
		sPausedAt = SystemClock.elapsedRealtime();
		record("session " + sSessions + " paused");
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		record("event " + eventId + " " + attributes);
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> attributes, int value) {
		record("event " + eventId + " " + attributes + " value " + value);
	}

	public static void onProfileSignIn(String provider, String puid) {
		sProfile = provider + ":" + puid;
		record("sign in");
	}

	public static void onProfileSignOff() {
		record("sign off");
		sProfile = null;
	}

	public static void reportError(Context context, String error) {
		record("error " + error);
	}

	private static void record(String what) {
		Log.i(TAG, AnalyticsConfig.describe() + " " + sProfile + " " + what);
	}
}
