package com.lanveria_sdk.base;

/**
 * Stand-in for the activity-centre SDK's close callback.
 */
public interface CloseCallBack {
	void close();
}
