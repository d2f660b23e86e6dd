package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for cocos2d-x's Cocos2dxActivity (the engine is not rebuilt here). There is no GL
 * thread, so work for it is queued on the main looper.
 */
public class Cocos2dxActivity extends Activity {
	/**
	 * Cocos2d-x hands r to its GL surface view's queue instead.
	 */
	public void runOnGLThread(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}
}
