/*
 * Connects Lua to a single rewarded-video placement of Unity Ads. registerAdReady stores a Lua
 * handler and, on the first registration only, initializes the SDK with a listener. That listener
 * forwards readiness and finish results back to Lua on the GL thread. show stores a one-shot
 * result handler, which is cleared after its call or on an SDK error.
 */
package com.lanveria.domino;

import android.widget.Toast;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class DominoUnityAd {

    public static final String placementId = "rewardedVideo";

    /**
     * -1 means no Lua handler is waiting; both handler fields use the same sentinel.
     */
    private static int s_luaCallbackId = -1;
    private static int s_luaOnReadyCallbackId = -1;

    public static void init() {
        // Set up an IUnityAdsListener to receive callbacks from Unity Ads
        IUnityAdsListener unityAdsListener = new IUnityAdsListener() {

            private void toast(String callback, String msg) {
                Toast.makeText(Domino.getContext(), callback + ": " + msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnityAdsReady(String placementId) {
                if (s_luaOnReadyCallbackId != -1) {
                    Domino.getContext().runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_luaOnReadyCallbackId, "");
                        }
                    });
                }
            }

            @Override
            public void onUnityAdsStart(String placementId) {
            }

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState result) {
                // report to Lua whether the video was watched to the end
                if (placementId.equals(DominoUnityAd.placementId)) {
                    String ret;
                    // Any other finish state, such as skipped or error, is reported as failed.
                    if (result == UnityAds.FinishState.COMPLETED) {
                        ret = "completed";
                    } else {
                        ret = "failed";
                    }
                    if (s_luaCallbackId != -1) {
                        final String resultText = ret;
                        Domino.getContext().runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                // The field is read when the runnable runs and then cleared, so
                                // one show gives at most one result callback.
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_luaCallbackId, resultText);
                                s_luaCallbackId = -1;
                            }
                        });
                    }
                }
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError error, String message) {
                // Drops the pending result handler, so Lua gets no callback for that show.
                s_luaCallbackId = -1;
            }
        };

        // Initialize Unity Ads
        UnityAds.initialize(Domino.getContext(), "YOUR_UNITY_GAME_ID", unityAdsListener);
    }


    public static void registerAdReady(int handler) {
        // Later registrations only swap the handler; init runs just once, while the field is still
        // -1.
        if (s_luaOnReadyCallbackId != -1) {
            s_luaOnReadyCallbackId = handler;
        } else {
            s_luaOnReadyCallbackId = handler;
            Domino.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Initialize Unity Ads
                    init();
                }
            });
        }
    }
    
    public static void show(int handler) {
        // When no ad is ready, nothing is shown and any earlier handler is kept.
        if(UnityAds.isReady(placementId)) {
            Domino.getContext().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityAds.show(Domino.getContext(), placementId);
                }
            });
            s_luaCallbackId = handler;
        }
    }

    public static int isReady() {
    	// Returns 1 or 0 rather than a boolean for the Lua bridge.
    	return UnityAds.isReady(placementId) ? 1 : 0;
    }
}
