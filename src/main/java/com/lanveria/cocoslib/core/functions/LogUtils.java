/*
 * Forwards a tag and message to Android's debug-level log.
 */
package com.lanveria.cocoslib.core.functions;

import android.util.Log;

public class LogUtils {
	public static void log(String tag, String content) {
		Log.d(tag, content);
	}
}
