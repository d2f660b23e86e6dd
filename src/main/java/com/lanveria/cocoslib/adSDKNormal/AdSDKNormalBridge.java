/*
 * Static entry points for Lua that look up the first registered AdSDKNormalPlugin through the
 * activity's plugin manager and forward each call to it. Each call does nothing when there is no
 * context or no plugin. Dialog requests are posted to the UI thread with a delay of 50.
 * showExitDlg treats any return other than 1 as failure and then fires the Lua function stored by
 * setExitDlgFailCallback, which runs on the GL thread once the activity is resumed. That stored
 * handle is static state shared by every caller.
 */
package com.lanveria.cocoslib.adSDKNormal;

import android.util.Log;

import com.lanveria.cocoslib.core.Cocos2dxActivityUtil;
import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AdSDKNormalBridge {

    private static final String TAG = AdSDKNormalBridge.class.getSimpleName();

    /**
     * Returns null when the context is null or the manager returns null or an empty list. With
     * several matches, only the first is used.
     */
    private static AdSDKNormalPlugin getAdSDKNormalPlugin() {
        AdSDKNormalPlugin plugin = null;
        if (Cocos2dxActivityWrapper.getContext() != null) {
            List<IPlugin> plugins = Cocos2dxActivityWrapper.getContext()
                    .getPluginManager()
                    .findPluginByClass(AdSDKNormalPlugin.class);
            if (plugins != null && plugins.size() > 0) {
                plugin = (AdSDKNormalPlugin) plugins.get(0);
            } else {
                Log.d(TAG, "AdSDKNormalPlugin not found");
            }
        }
        return plugin;
    }

    public static void initByLua(String channelName, String mid) {
        Log.d(TAG, "initByLua channelName=" + channelName + "  mid=" + mid);
        AdSDKNormalPlugin plugin = AdSDKNormalBridge.getAdSDKNormalPlugin();
        if (plugin != null) {
            plugin.initByLua(channelName, mid);
        }
    }

    /**
     * Both handles go to the plugin, whose setters release any handles they replace.
     */
    public static void setExitCallback(int exitConfirm, int exitCancel) {
        AdSDKNormalPlugin plugin = AdSDKNormalBridge.getAdSDKNormalPlugin();
        if (plugin != null) {
            plugin.setExitConfirmCallback(exitConfirm);
            plugin.setExitCancelCallback(exitCancel);
        }

    }

    /**
     * -1 means no Lua function is held.
     */
    private static int exitDlgFailCallbackMethodId = -1;

    /**
     * The old handle is released before the new one is stored, and passing -1 only clears it. For
     * example, set(5) followed by set(-1) releases 5 and leaves -1.
     */
    public static void setExitDlgFailCallback(final int methodId) {
        if (exitDlgFailCallbackMethodId != -1) {
            Cocos2dxLuaJavaBridge
                    .releaseLuaFunction(exitDlgFailCallbackMethodId);
            exitDlgFailCallbackMethodId = -1;
        }
        if (methodId != -1) {
            exitDlgFailCallbackMethodId = methodId;
        }
    }

    /**
     * The runnable reads the static field when it finally runs, so it calls whatever handle is
     * stored at that moment, not at scheduling time.
     */
    private static void callExitDlgFailCallback() {
        Log.d(TAG, "callExitDlgFailCallback " + exitDlgFailCallbackMethodId);
        if (exitDlgFailCallbackMethodId != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge
                                    .callLuaFunctionWithString(
                                            exitDlgFailCallbackMethodId, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * The plugin is looked up now but shown later on the UI thread, so it is captured as a final
     * local.
     */
    public static void showExitDlg() {
        final AdSDKNormalPlugin plugin = AdSDKNormalBridge.getAdSDKNormalPlugin();
        if (plugin != null) {
            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "plugin show exitDlg");
                    int retTag = plugin.showExitDlg();
                    Log.d(TAG, "plugin show exitDlg  end ret " + retTag);
                    // The plugin returns 0 when showing the dialog throws, so an exception also
                    // triggers the fail callback.
                    if (retTag != 1) {
                        AdSDKNormalBridge.callExitDlgFailCallback();
                    }
                }
            }, 50);
        }
    }

    public static void clearAll() {
        Log.d(TAG, "plugin clear");
        AdSDKNormalPlugin plugin = AdSDKNormalBridge.getAdSDKNormalPlugin();
        if (plugin != null) {
            plugin.clearAll();
        }
    }

    public static void showNineGridEntrance() {
        Log.d(TAG, "plugin show nine grid entrance");
        AdSDKNormalPlugin plugin = AdSDKNormalBridge.getAdSDKNormalPlugin();
        if (plugin != null) {
            plugin.showNineGridEntrance();
        }
    }

    public static void hideNineGridEntrance() {
        Log.d(TAG, "plugin hide nine grid entrance");
        AdSDKNormalPlugin plugin = AdSDKNormalBridge.getAdSDKNormalPlugin();
        if (plugin != null) {
            plugin.hideNineGridEntrance();
        }
    }

    /**
     * This call posts to the UI thread, yet the plugin itself moves the work onto its background
     * executor.
     */
    public static void showNineGridDlg() {
        final AdSDKNormalPlugin plugin = AdSDKNormalBridge.getAdSDKNormalPlugin();
        if (plugin != null) {
            Cocos2dxActivityUtil.runOnUiThreadDelay(new Runnable() {
                @Override
                public void run() {
                    Log.d(TAG, "plugin show 9 grid");
                    plugin.showNineGridDlg();
                    Log.d(TAG, "plugin show 9 grid  end");
                }
            }, 50);
        }
    }
}
