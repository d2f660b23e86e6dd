/*
 * Declares the pay side of a channel plugin: pay, its pay modes, and the login tag that paying
 * needs.
 */
package com.lanveria.godsdk.protocol;

import android.app.Activity;

import com.lanveria.godsdk.callback.IAPListener;

/**
 * The pay side of a channel plugin. getPmode gives its pay modes, split by , _ - or ;.
 * isLoginRequired gives the login tag that paying needs, or null or "" for none.
 */
public interface IAPPluginProtocol {
	void pay(Activity activity, String params, IAPListener listener);

	String isLoginRequired();

	String getPmode();
}
