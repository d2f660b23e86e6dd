/*
 * Mutable status holder; obtain always builds a new instance, and unset fields stay 0 and null.
 */
package com.lanveria.godsdk.callback;

/**
 * The status of an answer: main status (the kind of call), sub status (its outcome) and message.
 */
public class CallbackStatus {
	private int mMainStatus;
	private int mSubStatus;
	private String mMsg;

	public static CallbackStatus obtain() {
		return new CallbackStatus();
	}

	public int getMainStatus() {
		return mMainStatus;
	}

	public void setMainStatus(int mainStatus) {
		mMainStatus = mainStatus;
	}

	public int getSubStatus() {
		return mSubStatus;
	}

	public void setSubStatus(int subStatus) {
		mSubStatus = subStatus;
	}

	public String getMsg() {
		return mMsg;
	}

	public void setMsg(String msg) {
		mMsg = msg;
	}
}
