/*
 * Static shortcuts to the activity returned by Cocos2dxActivityWrapper.getContext(); runOnResumed
 * and runOnGLThread need that context to be set.
 */
package com.lanveria.cocoslib.core;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the live Cocos2dxActivityWrapper: once resumed, on the GL thread, or on the UI
 * thread after a delay.
 */
public class Cocos2dxActivityUtil {
	public static void runOnResumed(Runnable r) {
		Cocos2dxActivityWrapper.getContext().runOnResumed(r);
	}

	public static void runOnGLThread(Runnable r) {
		Cocos2dxActivityWrapper.getContext().runOnGLThread(r);
	}

	/**
	 * The delay is counted on the main looper and only then is r handed to the GL thread, so the
	 * total wait is the delay plus the GL queue.
	 */
	public static void runOnGLThreadDelay(final Runnable r, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				runOnGLThread(r);
			}
		}, delayMillis);
	}

	public static void runOnUiThreadDelay(Runnable r, long delayMillis) {
		new Handler(Looper.getMainLooper()).postDelayed(r, delayMillis);
	}
}
