/*
 * Pay interface of GodSDK. Each request and special-method call comes in two forms, one that names
 * a pmode and one that does not; getSupportingPmodes, getDefaultPmode and isSupportMethod describe
 * what an implementation can take, and getPluginType gives the type bits that
 * GodSDK.getPluginListByType matches against the config.
 */
package com.lanveria.godsdk.core;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;
import com.lanveria.godsdk.callback.SpecialMethodListener;

import java.util.Map;
import java.util.Set;

/**
 * The pay front of GodSDK: pay requests go to the channel plugin that serves the pmode.
 */
public interface IIAPPlugin {
	void requestPay(Activity activity, String params);

	void requestPay(Activity activity, String params, String pmode);

	void requestPayDirectly(Activity activity, String params);

	void requestPayDirectly(Activity activity, String params, String pmode);

	void setIAPListener(IAPListener listener);

	void setDebugMode(boolean debug);

	boolean getDebugMode();

	String getDebugTag();

	PluginType getPluginType();

	Set<String> getSupportingPmodes();

	String getDefaultPmode();

	boolean isSupportMethod(String methodName);

	boolean isSupportMethod(String pmode, String methodName);

	Object callSpecialMethod(String methodName, Map params, SpecialMethodListener listener);

	Object callSpecialMethod(String pmode, String methodName, Map params, SpecialMethodListener listener);
}
