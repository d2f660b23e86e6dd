/*
 * Talks to the push server over form-encoded POSTs. register and unregister send the device's
 * registration id to their endpoints and record the outcome with GCMRegistrar;
 * CommonUtilities.notifyServer reuses post. post does network work on the calling thread, so
 * callers must stay off the main thread.
 */
package com.lanveria.domino;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Registers and unregisters the device's GCM id with the game's push server.
 */
public final class ServerUtilities {
	private static final String TAG = "ServerUtilities";

	/**
	 * Once the server takes the id, the next launch finds the device registered on the server.
	 */
	static void register(Context context, String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		// Recorded only on a 200 answer; on any failure the flag is left unchanged.
		if (post(CommonUtilities.SERVER_URL + "/register", params)) {
			GCMRegistrar.setRegisteredOnServer(context, true);
		}
	}

	static void unregister(Context context, String regId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("regId", regId);
		post(CommonUtilities.SERVER_URL + "/unregister", params);
		// Marked unregistered whatever the server answered, since post's result is ignored here.
		GCMRegistrar.setRegisteredOnServer(context, false);
	}

	/**
	 * Posts the parameters form-encoded; true when the server answers 200.
	 */
	static boolean post(String endpoint, Map<String, String> params) {
		try {
			StringBuilder body = new StringBuilder();
			// Example: {regId=ab c} encodes to regId=ab+c; keys are appended unencoded, and with
			// several entries the order follows HashMap iteration and is not fixed.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(param.getKey()).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			byte[] bytes = body.toString().getBytes("UTF-8");
			HttpURLConnection conn = (HttpURLConnection) new URL(endpoint).openConnection();
			try {
				conn.setDoOutput(true);
				// Fixed-length mode sends the byte count as Content-Length and streams the body
				// without buffering it.
				conn.setFixedLengthStreamingMode(bytes.length);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
				// Any status other than 200, including other 2xx codes, counts as failure.
				return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "post to " + endpoint + " failed", e);
			return false;
		}
	}
}
