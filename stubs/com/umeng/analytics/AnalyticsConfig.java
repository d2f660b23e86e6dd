package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's AnalyticsConfig (the served analytics artifact lacks these members):
 * keeps the app key and the channel that MobclickAgent's records carry.
 */
public class AnalyticsConfig {
	private static String sAppkey;
	private static String sChannel;

	public static void setAppkey(Context context, String appkey) {
		sAppkey = appkey;
	}

	public static void setChannel(String channel) {
		sChannel = channel;
	}

	static String describe() {
		return sAppkey + "/" + sChannel;
	}
}
