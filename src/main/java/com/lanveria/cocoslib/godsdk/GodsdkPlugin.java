/*
 * Bridges GodSDK's in-app payment to Lua. initialize reads GodSDK's config with the live activity
 * and registers this object as the IAP listener, so pay requests sent from Lua through
 * GodsdkBridge come back to onPaySuccess or onPayFailed. Each answer is packed into one JSON
 * string and handed to the Lua function set with setPayCallback, after the activity is resumed and
 * on the GL thread. Unlike ActiveBridge, the handle is kept after each answer, so one callback
 * serves every purchase.
 */
package com.lanveria.cocoslib.godsdk;

import android.util.Log;

import com.lanveria.cocoslib.core.Cocos2dxActivityUtil;
import com.lanveria.cocoslib.core.Cocos2dxActivityWrapper;
import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.cocoslib.core.LifecycleObserverAdapter;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKIAP;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Starts GodSDK and passes every pay answer to the Lua handle that it holds.
 */
public class GodsdkPlugin extends LifecycleObserverAdapter implements IPlugin, IAPListener {
    private static final String TAG = GodsdkPlugin.class.getSimpleName();
    private String pluginId;

    /**
     * -1 means no Lua function is held. The handle is released when replaced.
     */
    private int payCallbackMethodId = -1;

    @Override
    public void initialize() {
        // Reads the config before the listener is set; if the read fails GodSDK only logs, and
        // getChannelId then answers null.
        GodSDK.getInstance().initSDK(Cocos2dxActivityWrapper.getContext());
        GodSDKIAP.getInstance().setIAPListener(this);
    }

    @Override
    public void setId(final String id) {
        this.pluginId = id;
    }

    public void setPayCallback(final int methodId) {
        // Passing -1 releases the current handle and leaves none held.
        if (payCallbackMethodId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallbackMethodId);
            payCallbackMethodId = -1;
        }
        if (methodId != -1) {
            payCallbackMethodId = methodId;
        }
    }

    public void requestPay(String params) {
        GodSDKIAP.getInstance().requestPay(Cocos2dxActivityWrapper.getContext(), params);
    }

    public void requestPayDirectly(String params) {
        GodSDKIAP.getInstance().requestPayDirectly(Cocos2dxActivityWrapper.getContext(), params);
    }

    @Override
    public void onPaySuccess(CallbackStatus status, String pmode) {
        callPayCallback("success", status, pmode);
    }

    @Override
    public void onPayFailed(CallbackStatus status, String pmode) {
        callPayCallback("failed", status, pmode);
    }

    /**
     * Runs once the activity is resumed, then on the GL thread. The handle is read at run time.
     */
    private void callPayCallback(String result, CallbackStatus status, String pmode) {
        final String json;
        try {
            // Example: a success answer gives
            // {"result":"success","mainStatus":…,"subStatus":…,"msg":…,"pmode":…} with the status
            // fields copied as they are; a null msg or pmode leaves that key out, since
            // JSONObject.put removes the key for a null value.
            json = new JSONObject().put("result", result)
                    .put("mainStatus", status.getMainStatus())
                    .put("subStatus", status.getSubStatus())
                    .put("msg", status.getMsg())
                    .put("pmode", pmode).toString();
        } catch (JSONException e) {
            // When the JSON can't be built, the answer is dropped without reaching Lua.
            Log.d(TAG, "pay result error");
            return;
        }
        Log.d(TAG, "callPayCallback " + json);
        // Tested when the answer arrives, so an answer with no handle set is dropped rather than
        // queued for a later setPayCallback.
        if (payCallbackMethodId != -1) {
            Cocos2dxActivityUtil.runOnResumed(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxActivityUtil.runOnGLThread(new Runnable() {
                        @Override
                        public void run() {
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
                                    payCallbackMethodId, json);
                        }
                    });
                }
            });
        }
    }
}
