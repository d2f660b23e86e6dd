/*
 * One-shot GET as an AsyncTask: doGet starts it, and doInBackground fetches the body and returns
 * it in a Bundle.
 */
package com.lanveria.godsdk.core.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET off the main thread; onPostExecute gets the body under "http_body" on the main thread, or
 * null when the request fails.
 */
public class HttpTask extends AsyncTask<String, Void, Bundle> {
	private static final String TAG = "HttpTask";
	public HttpTask(Context context) {
	}

	public void doGet(String url) {
		// An AsyncTask runs once; calling doGet a second time on the same task throws
		// IllegalStateException.
		execute(url);
	}

	@Override
	protected Bundle doInBackground(String... urls) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
			try {
				// Any status but 200 yields null without reading the body.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				// Reads until the end of the stream, holding the whole body in memory.
				for (int n; (n = in.read(buffer)) > 0;) {
					body.write(buffer, 0, n);
				}
				Bundle result = new Bundle();
				result.putByteArray("http_body", body.toByteArray());
				return result;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			Log.e(TAG, "GET " + urls[0] + " failed", e);
			return null;
		}
	}
}
