/*
 * Singleton core of the payment SDK. initSDK parses godsdk_config.xml from the assets into the
 * channel id and the list of channel plugin entries; the other methods read that parsed config and
 * answer null or an empty list before it loads. Plugin classes named in the config are created by
 * reflection on first use and cached by class name, so each is built once per process.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * GodSDK's core: the config read at init and one instance of each channel plugin class.
 */
public class GodSDK {
	private static final String TAG = "GodSDK";
	private static final String CONFIG_FILE = "godsdk_config.xml";
	private static GodSDK instance = null;

	private GodSDKConfigParser mConfig;
	private final Map<String, SDKPluginProtocol> mPluginObjects = new HashMap<String, SDKPluginProtocol>();

	public static synchronized GodSDK getInstance() {
		if (instance == null) {
			instance = new GodSDK();
		}
		return instance;
	}

	/**
	 * Reads the config from the assets. Until it is read, isInitSuccess() answers false.
	 */
	public void initSDK(Activity activity) {
		// Failures such as a missing asset or bad XML are logged and swallowed; mConfig keeps its
		// previous value, null on the first call.
		try {
			InputStream in = activity.getAssets().open(CONFIG_FILE);
			try {
				mConfig = new GodSDKConfigParser(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "initSDK failed", e);
		}
	}

	public boolean isInitSuccess() {
		return mConfig != null;
	}

	public String getChannelId() {
		return mConfig == null ? null : mConfig.getChannelId();
	}

	public List<GodSDKConfigParser.Plugin> getPluginList() {
		return mConfig == null ? Collections.<GodSDKConfigParser.Plugin>emptyList() : mConfig.getPluginList();
	}

	/**
	 * The plugins whose type bits hold the given plugin's type.
	 */
	public List<GodSDKConfigParser.Plugin> getPluginListByType(IIAPPlugin plugin) {
		// Example: supportType 2 keeps entries typed "6" (6 & 2 = 2) and drops "5" (5 & 2 = 0); a
		// supportType with several bits needs all of them. A missing or non-decimal pluginType
		// makes parseInt throw NumberFormatException out of this method.
		int supportType = plugin.getPluginType().getType();
		List<GodSDKConfigParser.Plugin> list = new ArrayList<GodSDKConfigParser.Plugin>();
		for (GodSDKConfigParser.Plugin p : getPluginList()) {
			if ((Integer.parseInt(p.getPluginType()) & supportType) == supportType) {
				list.add(p);
			}
		}
		return list;
	}

	public synchronized SDKPluginProtocol getPluginObjectByClassName(String className) throws Exception {
		SDKPluginProtocol plugin = mPluginObjects.get(className);
		if (plugin == null) {
			// Needs a no-argument constructor the caller can access; a missing class or
			// constructor throws to the caller and nothing is cached. Being synchronized, two
			// threads never build the same class twice.
			plugin = (SDKPluginProtocol) Class.forName(className).getDeclaredConstructor().newInstance();
			mPluginObjects.put(className, plugin);
		}
		return plugin;
	}

	/**
	 * Posts even when already on the main thread, so r always runs later, never inline.
	 */
	public static void runOnMainThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
