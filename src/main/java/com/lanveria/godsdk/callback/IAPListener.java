/*
 * Receives each pay answer with its status and its pmode.
 */
package com.lanveria.godsdk.callback;

public interface IAPListener {
	void onPaySuccess(CallbackStatus status, String pmode);

	void onPayFailed(CallbackStatus status, String pmode);
}
