/*
 * Wraps an ad library for the Cocos activity. initByLua sets up ad data with the app id and secret
 * from the constructor plus the channel and mid from Lua. The show, hide and clear methods call
 * the ad managers with the activity context, logging and swallowing any exception. showExitDlg
 * shows a banner dialog whose confirm and cancel buttons close it and then run stored Lua
 * callbacks on the GL thread once the activity is resumed. After initialize() the plugin observes
 * the activity lifecycle, and it clears ad data in onDestroy.
 */
package com.lanveria.cocoslib.adSDKNormal;

import android.app.Activity;
import android.util.Log;

import com.lanveria.boyaaad.admanager.AdDataManagement;
import com.lanveria.boyaaad.admanager.AdWallManager;
import com.lanveria.boyaaad.admanager.BannerAdManager;
import com.lanveria.boyaaad.widget.BannerAdView;
import com.lanveria.cocoslib.core.Cocos2dxActivityUtil;
import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.cocoslib.core.LifecycleObserverAdapter;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AdSDKNormalPlugin extends LifecycleObserverAdapter implements IPlugin {
    private static final String TAG = AdSDKNormalPlugin.class.getSimpleName();

    /**
     * Static, so all instances share it. A cached pool creates threads on demand and reuses idle
     * ones.
     */
    protected static ExecutorService executorService = Executors
            .newCachedThreadPool();

    private String pluginId;

    /**
     * Lua function handles; -1 means none is held.
     */
    private int exitConfirmCallbackMethodId = -1;
    private int exitCancelCallbackMethodId = -1;
    /**
     * String resource ids passed to the exit dialog; they stay -1 unless a setter runs.
     */
    private int exitConfirmStrResId = -1;
    private int exitCancelStrResId = -1;
    /**
     * _appid and _appSec are always replaced by the constructor, and _channel is replaced in
     * initByLua before its only use.
     */
    private String _appid = "YOUR_AD_APP_ID";
    private String _appSec = "YOUR_AD_APP_SECRET";
    private String _channel = "1";

    public AdSDKNormalPlugin(String appid, String appsec) {
        _appid = appid;
        _appSec = appsec;
    }

    @Override
    public void initialize() {
        Cocos2dxActivityWrapper.getContext().addObserver(this);
    }

    @Override
    public void onDestroy(Activity activity) {
        Log.d(TAG, "plugin destroy");
        // Ad data is cleared on activity destroy; a failure there is only logged.
        clearAll();
    }

    public void initByLua(String channelName, String mid) {
        // The field is set before init so that the call receives the channel from Lua.
        _channel = channelName;
        AdDataManagement.getInstance().init(Cocos2dxActivityWrapper.getContext(), _appid, _appSec, _channel, mid);
        Log.d(TAG, "plugin init");
    }

    @Override
    public void setId(final String pId) {
        this.pluginId = pId;
    }

    public String getId() {
        return this.pluginId;
    }

    public void setExitConfirmStrId(int strId) {
        exitConfirmStrResId = strId;
    }

    public void setExitCancelStrId(int strId) {
        exitCancelStrResId = strId;
    }

    /**
     * Releases the handle being replaced before storing the new one; -1 only clears it.
     */
    public void setExitConfirmCallback(final int methodId) {
        if (exitConfirmCallbackMethodId != -1) {
            Cocos2dxLuaJavaBridge
                    .releaseLuaFunction(exitConfirmCallbackMethodId);
            exitConfirmCallbackMethodId = -1;
        }
        if (methodId != -1) {
            exitConfirmCallbackMethodId = methodId;
        }
    }

    public void setExitCancelCallback(final int methodId) {
        if (exitCancelCallbackMethodId != -1) {
            Cocos2dxLuaJavaBridge
                    .releaseLuaFunction(exitCancelCallbackMethodId);
            exitCancelCallbackMethodId = -1;
        }
        if (methodId != -1) {
            exitCancelCallbackMethodId = methodId;
        }
    }

    /**
     * Waits for the resumed state, then calls Lua on the GL thread. The handle is read when the
     * inner runnable runs.
     */
    private void callExitConfirmCallback() {
        Log.d(TAG, "callExitConfirmCallback ");
        if (exitConfirmCallbackMethodId != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge
                                    .callLuaFunctionWithString(
                                            exitConfirmCallbackMethodId, "");
                        }
                    });
                }
            });
        }
    }

    private void callExitCancelCallback() {
        Log.d(TAG, "callExitCancelCallback ");
        if (exitCancelCallbackMethodId != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge
                                    .callLuaFunctionWithString(
                                            exitCancelCallbackMethodId, "");
                        }
                    });
                }
            });
        }
    }

    /**
     * Returns showBannerAdDialog's value, or 0 if anything throws; the bridge treats any value but
     * 1 as failure. A new manager is made per call, and the listener holds it to cancel its own
     * dialog.
     */
    public int showExitDlg() {
        int ret = 0;
        try {
            Log.d(TAG, "show exitDlg");
            final BannerAdManager bannerAdManager = new BannerAdManager();
            ret = bannerAdManager.showBannerAdDialog(Cocos2dxActivityWrapper.getContext(),
                    new BannerAdView.OnBannerListener() {
                        @Override
                        public void onSureListener() {
                            // The dialog is dismissed before Lua is notified, on both buttons.
                            bannerAdManager.cancelBannerAdDialog();
                            callExitConfirmCallback();
                        }

                        @Override
                        public void onCancelListener() {
                            bannerAdManager.cancelBannerAdDialog();
                            callExitCancelCallback();
                        }
                    }, exitCancelStrResId, exitConfirmStrResId);
        } catch (Exception e) {
            Log.d(TAG, "show exitDlg error");
        }
        return ret;
    }

    public void showNineGridEntrance() {
        try {
            Log.d(TAG, "showNineGridEntrance ");
            AdWallManager.getInstance().showRecommendBar(
                    Cocos2dxActivityWrapper.getContext());
        } catch (Exception e) {
            Log.d(TAG, "showNineGridEntrance error");
        }
    }

    public void hideNineGridEntrance() {
        try {
            Log.d(TAG, "hideNineGridEntrance ");
            AdWallManager.getInstance().removeRecommendBar(
                    Cocos2dxActivityWrapper.getContext());
        } catch (Exception e) {
            Log.d(TAG, "hideNineGridEntrance error");
        }
    }

    public void clearAll() {
        try {
            Log.d(TAG, "clearAll ");
            AdDataManagement.getInstance().clearAll(
                    Cocos2dxActivityWrapper.getContext());
        } catch (Exception e) {
            Log.d(TAG, "clearAll error ");
        }
    }

    /**
     * Returns at once; the dialog call runs on an executor thread, and any exception there is only
     * logged.
     */
    public void showNineGridDlg() {
        executorService.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.d(TAG, "AdSDKNormalPlugin show 9 grid");
                    AdWallManager.getInstance().showSudokuDialog(
                            Cocos2dxActivityWrapper.getContext(), true, true);
                } catch (Exception e) {
                    Log.d(TAG, "AdSDKNormalPlugin show 9 grid error");
                }
            }

        });
    }

}
