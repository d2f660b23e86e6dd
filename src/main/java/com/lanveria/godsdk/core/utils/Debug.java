/*
 * The plugin's debug mode and tag are read on every call, so a change takes effect at once; e
 * always logs.
 */
package com.lanveria.godsdk.core.utils;

import android.util.Log;

import com.lanveria.godsdk.core.IIAPPlugin;

/**
 * Logs under the plugin's debug tag; i and d only in the plugin's debug mode.
 */
public class Debug {
	private final IIAPPlugin mPlugin;

	public Debug(IIAPPlugin plugin) {
		mPlugin = plugin;
	}

	public void i(String msg) {
		if (mPlugin.getDebugMode()) {
			Log.i(mPlugin.getDebugTag(), msg);
		}
	}

	public void d(String msg) {
		if (mPlugin.getDebugMode()) {
			Log.d(mPlugin.getDebugTag(), msg);
		}
	}

	public void e(String msg, Throwable tr) {
		Log.e(mPlugin.getDebugTag(), msg, tr);
	}
}
