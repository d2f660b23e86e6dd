/*
 * Forwards calls from Lua to the LanveriaAPI singleton. initActiveByLua copies fields from a JSON
 * string into the API's data object and calls finish(); switchServer and openActiveByLua act on
 * that same instance, and setCloseCallback registers a close handler. Results come back through
 * callLua, whose class and method names are handed to the data object, and are passed to Lua by
 * ActiveBridge.callLuaActiveResult. Each method fetches the API with the wrapper context, so that
 * context must exist before any of them runs.
 */
package com.lanveria.cocoslib.active;

import android.app.Activity;
import android.util.Log;

import com.lanveria.cocoslib.core.Cocos2dxActivityUtil;
import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.cocoslib.core.LifecycleObserverAdapter;
import com.lanveria_sdk.base.CloseCallBack;
import com.lanveria_sdk.data.LanveriaAPI;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

/**
 * Plugin that passes Lua calls to LanveriaAPI. It registers itself for activity lifecycle events in
 * initialize().
 */
public class ActivePlugin extends LifecycleObserverAdapter implements IPlugin {
	private static final String TAG = ActivePlugin.class.getSimpleName();
	private String pluginId;

	@Override
	public void initialize() {
		Cocos2dxActivityWrapper.getContext().addObserver(this);
	}

	@Override
	public void setId(final String id) {
		this.pluginId = id;
	}

	public String getId() {
		return this.pluginId;
	}

	@Override
	public void onDestroy(Activity activity) {
		Log.d(TAG, "plugin destroy");
	}

	/**
	 * callback is a Lua function handle captured by the CloseCallBack. When close() fires, it
	 * waits until the activity is resumed and then calls the Lua function with an empty string on
	 * the GL thread after a delay of 50.
	 */
	public void setCloseCallback(final int callback) {
		LanveriaAPI lanveria_api = LanveriaAPI.getInstance(Cocos2dxActivityWrapper
				.getContext());
		lanveria_api.getCloseCallBack(new CloseCallBack() {
			@Override
			public void close() {
				Log.i("调用到退出方法", "close方法被调用");
				// Lua calls go through the GL thread, so the handler first waits for the resumed
				// state and then hops there.
				Cocos2dxActivityUtil.runOnResumed(new Runnable() {
					@Override
					public void run() {
						Cocos2dxActivityUtil.runOnGLThreadDelay(new Runnable() {
							@Override
							public void run() {
								Log.d(TAG, "call function setCloseCallback");
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
										callback, "");
							}
						}, 50);
					}
				});
			}
		});
	}

	/**
	 * param must be a JSON object string. A missing key becomes "" through optString, and a
	 * missing language becomes 0 through optInt. Any exception, such as malformed JSON, reports
	 * "failed" to Lua with the flag true.
	 */
	public void initActiveByLua(String param) {
		Log.d(TAG, "plugin init");
		try {
			JSONObject json = new JSONObject(param);
			LanveriaAPI lanveria_api = LanveriaAPI.getInstance(Cocos2dxActivityWrapper
					.getContext());
			LanveriaAPI.LanveriaData lanveria_data = lanveria_api.getLanveriaData(Cocos2dxActivityWrapper
					.getContext());
			lanveria_data.setAppid(json.optString("appid"));
			lanveria_data.setSecret_key(json.optString("secret_key"));
			lanveria_data.setUrl(json.optString("url"));
			lanveria_data.setMid(json.optString("mid"));
			lanveria_data.setVersion(json.optString("version"));
			lanveria_data.setApi(json.optString("api"));
			lanveria_data.setChanneID(json.optString("channelId"));
			lanveria_data.setSitemid(json.optString("sitemid"));
			lanveria_data.setUsertype(json.optString("usertype"));
			lanveria_data.setDeviceno(json.optString("deviceno"));
			// These two strings name this class and callLua below, so renaming or moving either
			// breaks the route that results take back to Lua.
			lanveria_data.set_lua_class("com.lanveria.cocoslib.active.ActivePlugin");
			lanveria_data.set_lua_method("callLua");
			lanveria_data.set_language(json.optInt("language"));
			// finish() comes only after every field above has been set.
			lanveria_data.finish();
			Log.d(TAG, "plugin init success");
		} catch (Exception e) {
			Log.d(TAG, String.valueOf(e.getMessage()));
			ActiveBridge.callLuaActiveResult("failed", true);
		}

	}

	public void switchServer(boolean is_online) {
		LanveriaAPI lanveria_api = LanveriaAPI.getInstance(Cocos2dxActivityWrapper
				.getContext());
		LanveriaAPI.LanveriaData lanveria_data = lanveria_api.getLanveriaData(Cocos2dxActivityWrapper
				.getContext());
		// true maps to 0 and false maps to 1.
		lanveria_data.cut_service(is_online ? 0 : 1);
	}

	public void openActiveByLua() {
		LanveriaAPI lanveria_api = LanveriaAPI.getInstance(Cocos2dxActivityWrapper
				.getContext());
		lanveria_api.display();

	}

	/**
	 * Only aData reaches Lua, forwarded unchanged with the flag true.
	 */
	public void callLua(String aFunName, String aData) {
		Log.d(TAG, aData);
		ActiveBridge.callLuaActiveResult(aData, true);
	}
}
