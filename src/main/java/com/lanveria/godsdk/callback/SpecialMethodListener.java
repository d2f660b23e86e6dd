/*
 * Receives the outcome of callSpecialMethod, with its status and a result of any type.
 */
package com.lanveria.godsdk.callback;

public interface SpecialMethodListener {
	void onCallSuccess(CallbackStatus status, Object result);

	void onCallFailed(CallbackStatus status, Object result);
}
