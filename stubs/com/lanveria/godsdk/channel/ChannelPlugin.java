package com.lanveria.godsdk.channel;

import android.app.Activity;

import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.core.PluginType;
import com.lanveria.godsdk.protocol.AccountPluginProtocol;
import com.lanveria.godsdk.protocol.IAPPluginProtocol;
import com.lanveria.godsdk.protocol.SDKPluginProtocol;

import java.util.Map;

import org.json.JSONObject;

/**
 * Plain stand-in for the pay channel behind GodSDK (a billing and sign-in service, not rebuilt).
 * It answers unpaid and not logged in; only a test's own call sets it paid or makes paying need
 * a login.
 */
public class ChannelPlugin implements SDKPluginProtocol, IAPPluginProtocol, AccountPluginProtocol {
	private static final String LOGIN_TAG = "channel";
	private static boolean sPaid = false;
	private static boolean sLoginRequired = false;

	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	public static void setLoginRequired(boolean loginRequired) {
		sLoginRequired = loginRequired;
	}

	@Override
	public Object getPluginByType(PluginType type) {
		return type == PluginType.IAP || type == PluginType.ACCOUNT ? this : null;
	}

	@Override
	public void pay(Activity activity, String params, IAPListener listener) {
		String pmode = null;
		try {
			pmode = new JSONObject(params).optString("pmode");
		} catch (Exception e) {
		}
		CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(20100);
		if (sPaid) {
			status.setSubStatus(0);
			status.setMsg("paid");
			listener.onPaySuccess(status, pmode);
		} else {
			status.setSubStatus(-1);
			status.setMsg("not paid");
			listener.onPayFailed(status, pmode);
		}
	}

	@Override
	public String isLoginRequired() {
		return sLoginRequired ? LOGIN_TAG : null;
	}

	@Override
	public String getPmode() {
		return "12,218";
	}

	@Override
	public String getLoginTag() {
		return LOGIN_TAG;
	}

	@Override
	public boolean isLogined(Activity activity) {
		return false;
	}

	/**
	 * A special method: answers whether pays go through.
	 */
	public Object queryPaid(Map params, SpecialMethodListener listener) {
		CallbackStatus status = CallbackStatus.obtain();
		status.setMainStatus(30100);
		listener.onCallSuccess(status, sPaid);
		return sPaid;
	}
}
