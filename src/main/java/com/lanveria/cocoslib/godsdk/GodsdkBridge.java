/*
 * Routes Lua payment calls to the first GodsdkPlugin registered with the live activity, looked up
 * anew on every call. getChannelId is the exception: it reads GodSDK's singleton directly, so it
 * answers even with no plugin, though only once GodSDK.initSDK has read the config.
 */
package com.lanveria.cocoslib.godsdk;

import android.util.Log;

import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.godsdk.core.GodSDK;

import java.util.List;

/**
 * Static entry points called from Lua for payment. Each one looks up the registered GodsdkPlugin
 * and does nothing if none is found.
 */
public class GodsdkBridge {

    private static final String TAG = GodsdkBridge.class.getSimpleName();

    /**
     * Returns null without logging when no activity has been created yet.
     */
    private static GodsdkPlugin getGodsdkPlugin() {
        GodsdkPlugin plugin = null;
        if (Cocos2dxActivityWrapper.getContext() != null) {
            List<IPlugin> plugins = Cocos2dxActivityWrapper.getContext()
                    .getPluginManager()
                    .findPluginByClass(GodsdkPlugin.class);
            if (plugins != null && plugins.size() > 0) {
                plugin = (GodsdkPlugin) plugins.get(0);
            } else {
                Log.d(TAG, "GodsdkPlugin not found");
            }
        }
        return plugin;
    }

    /**
     * The channel id of GodSDK's config; null until GodSDK is initialised.
     */
    public static String getChannelId() {
        return GodSDK.getInstance().getChannelId();
    }

    /**
     * The plugin releases any handle it already held before storing methodId.
     */
    public static void setPayCallback(int methodId) {
        GodsdkPlugin plugin = GodsdkBridge.getGodsdkPlugin();
        if (plugin != null) {
            plugin.setPayCallback(methodId);
        }
    }

    public static void requestPay(String params) {
        GodsdkPlugin plugin = GodsdkBridge.getGodsdkPlugin();
        if (plugin != null) {
            plugin.requestPay(params);
        }
    }

    public static void requestPayDirectly(String params) {
        GodsdkPlugin plugin = GodsdkBridge.getGodsdkPlugin();
        if (plugin != null) {
            plugin.requestPayDirectly(params);
        }
    }
}
