/*
 * Routes Lua calls for the activity centre to the first ActivePlugin registered with the live
 * Cocos2dxActivityWrapper, and holds one Lua function handle that results go back to. The plugin
 * is looked up again on every call, so calls made before any activity has set the context, or when
 * no ActivePlugin was added, are dropped. setActiveCallback must run before callLuaActiveResult,
 * which otherwise only logs; the handle lives in static state that both share.
 */
package com.lanveria.cocoslib.active;

import android.util.Log;

import com.lanveria.cocoslib.core.Cocos2dxActivityUtil;
import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Static entry points called from Lua for the activity centre. Each one looks up the registered
 * ActivePlugin and does nothing if none is found.
 */
public class ActiveBridge {

    private static final String TAG = ActiveBridge.class.getSimpleName();

    /**
     * -1 means no Lua function is held.
     */
    private static int activeCallbackMethodId = -1;

    /**
     * With several ActivePlugins added, the first in insertion order wins, since findPluginByClass
     * keeps PluginManager's order; a null context gives null without logging.
     */
    private static ActivePlugin getActivePlugin() {
        ActivePlugin plugin = null;
        if (Cocos2dxActivityWrapper.getContext() != null) {
            List<IPlugin> plugins = Cocos2dxActivityWrapper.getContext()
                    .getPluginManager()
                    .findPluginByClass(ActivePlugin.class);
            if (plugins != null && plugins.size() > 0) {
                plugin = (ActivePlugin) plugins.get(0);
            } else {
                Log.d(TAG, "ActivePlugin not found");
            }
        }
        return plugin;
    }

    public static void initActiveByLua(String param) {
        ActivePlugin plugin = ActiveBridge.getActivePlugin();
        if (plugin != null) {
            plugin.initActiveByLua(param);
        }
    }

    public static void switchServer(boolean isOnline) {
        ActivePlugin plugin = ActiveBridge.getActivePlugin();
        if (plugin != null) {
            plugin.switchServer(isOnline);
        }
    }

    public static void openActiveByLua() {
        ActivePlugin plugin = ActiveBridge.getActivePlugin();
        if (plugin != null) {
            plugin.openActiveByLua();
        }
    }

    public static void setCloseCallback(int callback) {
        ActivePlugin plugin = ActiveBridge.getActivePlugin();
        if (plugin != null) {
            plugin.setCloseCallback(callback);
        }
    }

    /**
     * Releases the previous Lua handle before storing the new one. Passing -1 only clears it.
     */
    public static void setActiveCallback(final int methodId) {
        if (activeCallbackMethodId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(activeCallbackMethodId);
            activeCallbackMethodId = -1;
        }
        if (methodId != -1) {
            activeCallbackMethodId = methodId;
        }
    }

    /**
     * Passes result to the held handle once the activity is resumed, on the GL thread. keep false
     * releases the handle after this call.
     */
    public static void callLuaActiveResult(final String result, final boolean keep) {
        Log.d(TAG, "callLuaActiveResult " + result);
        // Tested when the result arrives, so a result with no handle set is dropped rather than
        // queued for a later setActiveCallback.
        if (activeCallbackMethodId != -1) {
            // Tasks wait while the activity is paused, so a result delivered in the background
            // reaches Lua only after the next onResume.
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the GL thread because the handle may be cleared
                            // between posting and running, for example by an earlier result sent
                            // with keep false.
                            if (activeCallbackMethodId == -1) {
                                return;
                            }
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                    activeCallbackMethodId, result);
                            if (!keep) {
                                // Going through setActiveCallback releases the Lua reference as
                                // well as resetting the id to -1.
                                setActiveCallback(-1);
                            }
                        }
                    });
                }
            });
        }
    }
}
