/*
 * Static bridge that forwards analytics calls to MobclickAgent, using the context from
 * Cocos2dxActivityWrapper. Domino calls init during onCreate, and it calls the resume and pause
 * hooks from its matching lifecycle methods. The remaining methods forward events, profile sign-in
 * and sign-off, and error text.
 */
package com.lanveria.domino;

import android.content.Context;
import android.util.Log;

import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengBridge {
	private static final String TAG = UmengBridge.class.getSimpleName();
	
	public static void init(String appkey, String channelId) {
		Log.d(TAG, "init appkey=" + appkey + "  channelId=" + channelId);
		
		Context ctx = Cocos2dxActivityWrapper.getContext();

		// Without a context, the key, channel and session settings are all skipped and only the
		// log line runs.
		if (ctx != null) {
			Log.d(TAG, "start init");
			AnalyticsConfig.setAppkey(ctx, appkey);
			AnalyticsConfig.setChannel(channelId);
		    // The session continuation window is 60000 ms, which is one minute.
		    MobclickAgent.setSessionContinueMillis(60000);
		}
	}

	public static void registOnResume() {
		Log.d(TAG, "onResume");
		MobclickAgent.onResume(Cocos2dxActivityWrapper.getContext());
	}

	public static void registOnPause() {
		Log.d(TAG, "onPause");
		MobclickAgent.onPause(Cocos2dxActivityWrapper.getContext());
	}

	public static void onEventCount(String eventId, HashMap<String, String> args) {
		Log.d(TAG, "onEventCount:" + eventId + " args=" + args);
		// An empty map selects the overload without attributes; args must not be null, because
		// size is called on it.
		if(args.size() == 0)
		{
			Log.d(TAG, "args Size:" + 0);
			MobclickAgent.onEvent(Cocos2dxActivityWrapper.getContext(),eventId);
		}else
		{
			Log.d(TAG, "args Size:" + args.size());
			MobclickAgent.onEvent(Cocos2dxActivityWrapper.getContext(),eventId,args);
		}
	}
	
	public static void onEventCountValue(String eventId, HashMap<String, String> args, int value) {
		Log.d(TAG, "onEventCountValue:" + eventId + " args=" + args + " value=" + value);
		MobclickAgent.onEventValue(Cocos2dxActivityWrapper.getContext(),eventId,args,value);
	}

	public static void signInCount(String loginType, String uid) {
		Log.d(TAG, "signInCount loginType:" + loginType + " uid=" + uid);
		MobclickAgent.onProfileSignIn(loginType, uid);
	}

	public static void signOffCount() {
		Log.d(TAG, "signOffCount");
		MobclickAgent.onProfileSignOff();
	}
	
	public static void reportError(String errorStr) {
		Log.d(TAG, "reportError=" + errorStr);
		MobclickAgent.reportError(Cocos2dxActivityWrapper.getContext(), errorStr);
	}
}
