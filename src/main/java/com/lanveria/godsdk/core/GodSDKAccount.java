/*
 * Answers whether a user is signed in for a login tag. It walks the configured plugins in config
 * order, asks each cached plugin object for its account part, and calls isLogined on the first one
 * whose getLoginTag equals the tag, all through reflection on AccountPluginProtocol.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;
import android.util.Log;

import com.lanveria.godsdk.core.utils.ReflectUtils;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

/**
 * The sign-in front of GodSDK: asks the account side of the plugin that serves a login tag.
 */
public class GodSDKAccount {
	private static final String TAG = "GodSDKAccount";
	private static final Class ACCOUNT_PLUGIN_PROTOCOL = AccountPluginProtocol.class;
	private static GodSDKAccount instance = null;

	public static synchronized GodSDKAccount getInstance() {
		if (instance == null) {
			instance = new GodSDKAccount();
		}
		return instance;
	}

	public boolean isLogined(Activity activity, String loginTag) {
		try {
			for (GodSDKConfigParser.Plugin p : GodSDK.getInstance().getPluginList()) {
				SDKPluginProtocol pluginObject = GodSDK.getInstance().getPluginObjectByClassName(p.getClassName());
				Object plugin = pluginObject.getPluginByType(PluginType.ACCOUNT);
				// A null loginTag throws here and so ends as false.
				if (plugin != null && loginTag.equals(ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL,
						"getLoginTag", null, plugin, null))) {
					// The first match decides and later plugins with the same tag are not asked; a
					// null return would throw on unboxing and also end as false.
					return (Boolean) ReflectUtils.invokeMethod(ACCOUNT_PLUGIN_PROTOCOL, "isLogined",
							new Class[] { Activity.class }, plugin, new Object[] { activity });
				}
			}
		} catch (Exception e) {
			// Any failure, including a plugin class that can't be built, stops the walk and gives
			// false.
			Log.e(TAG, "isLogined Exception", e);
		}
		return false;
	}
}
