/*
 * Base with empty lifecycle hooks; the wrapper calls onDestroy on each added observer after its
 * own onDestroy.
 */
package com.lanveria.cocoslib.core;

import android.app.Activity;

/**
 * Activity lifecycle callbacks that observers added to Cocos2dxActivityWrapper override as needed.
 */
public class LifecycleObserverAdapter {
	public void onDestroy(Activity activity) {
	}
}
