package com.lanveria.boyaaad.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's preference helper, over the app's SharedPreferences.
 */
public class SharePerenceUtil {
	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
	}

	public static boolean getBooleanValue(Context context, String key) {
		return prefs(context).getBoolean(key, false);
	}

	public static String getStringValue(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void saveBoolean(Context context, boolean value, String key) {
		prefs(context).edit().putBoolean(key, value).commit();
	}
}
