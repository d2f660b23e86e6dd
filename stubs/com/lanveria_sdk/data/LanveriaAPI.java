package com.lanveria_sdk.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanveria_sdk.base.CloseCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Plain stand-in for the activity-centre SDK (its service is not rebuilt): display() shows a plain
 * dialog of the centre, whose closing calls the CloseCallBack; LanveriaData.finish() reports its
 * result to the Lua class and method that were set, by reflection, as the SDK does.
 */
public class LanveriaAPI {
	private static LanveriaAPI sInstance;
	private Context mContext;
	private LanveriaData mData;
	private CloseCallBack mCloseCallBack;

	public static synchronized LanveriaAPI getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LanveriaAPI();
		}
		sInstance.mContext = context;
		return sInstance;
	}

	public synchronized LanveriaData getLanveriaData(Context context) {
		if (mData == null) {
			mData = new LanveriaData();
		}
		return mData;
	}

	public void getCloseCallBack(CloseCallBack closeCallBack) {
		mCloseCallBack = closeCallBack;
	}

	public void display() {
		String server = mData == null ? "online" : mData.server;
		new AlertDialog.Builder(mContext).setTitle("Activity centre").setMessage(server)
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mCloseCallBack != null) {
							mCloseCallBack.close();
						}
					}
				}).show();
	}

	public static class LanveriaData {
		private final Map<String, String> mValues = new HashMap<String, String>();
		private String server = "online";
		private String luaClass;
		private String luaMethod;

		public void setAppid(String v) { mValues.put("appid", v); }
		public void setSecret_key(String v) { mValues.put("secret_key", v); }
		public void setUrl(String v) { mValues.put("url", v); }
		public void setMid(String v) { mValues.put("mid", v); }
		public void setVersion(String v) { mValues.put("version", v); }
		public void setApi(String v) { mValues.put("api", v); }
		public void setChanneID(String v) { mValues.put("channelId", v); }
		public void setSitemid(String v) { mValues.put("sitemid", v); }
		public void setUsertype(String v) { mValues.put("usertype", v); }
		public void setDeviceno(String v) { mValues.put("deviceno", v); }
		public void set_language(int v) { mValues.put("language", String.valueOf(v)); }
		public void set_lua_class(String v) { luaClass = v; }
		public void set_lua_method(String v) { luaMethod = v; }

		/**
		 * 0 picks the online server, anything else the test server.
		 */
		public void cut_service(int which) {
			server = which == 0 ? "online" : "test";
		}

		public void finish() throws Exception {
			String result = new JSONObject().put("ret", 0).put("appid", mValues.get("appid"))
					.put("mid", mValues.get("mid")).put("server", server).toString();
			Class<?> c = Class.forName(luaClass);
			c.getMethod(luaMethod, String.class, String.class)
					.invoke(c.getDeclaredConstructor().newInstance(), "init", result);
		}
	}
}
