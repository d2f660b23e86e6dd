/*
 * Holds the push server's base address and the broadcast contract used to show a push message,
 * plus a fire-and-forget report to the server.
 */
package com.lanveria.domino;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Push constants and helpers shared by Domino and GCMIntentService.
 */
public final class CommonUtilities {

	/**
	 * The game's push server.
	 */
	static final String SERVER_URL = "http://push.example/gcm";

	/**
	 * Intent action that Domino's receiver listens for, with the text under EXTRA_MESSAGE.
	 */
	static final String DISPLAY_MESSAGE_ACTION = "com.lanveria.domino.DISPLAY_MESSAGE";
	static final String EXTRA_MESSAGE = "message";

	/**
	 * The receiver reads the text back from EXTRA_MESSAGE on a DISPLAY_MESSAGE_ACTION intent.
	 */
	static void displayMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(EXTRA_MESSAGE, message);
		context.sendBroadcast(intent);
	}

	/**
	 * Tells the server that message msgid of mid arrived or was opened. It posts off the calling
	 * thread.
	 */
	static void notifyServer(String mid, String msgid) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("mid", mid);
		params.put("msgid", msgid);
		// A new thread per call; post's result is dropped, so a failed report is only logged
		// inside post.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ServerUtilities.post(SERVER_URL + "/notify", params);
			}
		}).start();
	}
}
