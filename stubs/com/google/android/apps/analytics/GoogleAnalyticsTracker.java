package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Analytics v1's tracker: events queue while a session runs and stay queued
 * after it stops; dispatch hands the queue on (to the log, in place of the upload) and empties it.
 */
public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static GoogleAnalyticsTracker sInstance;
	private String mAccountId;
	private final List<String> mQueue = new ArrayList<String>();

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (sInstance == null) {
			sInstance = new GoogleAnalyticsTracker();
		}
		return sInstance;
	}

	/**
	 * The Context is ignored and events stay only in memory, whereas the real tracker keeps its
	 * queue in a local database.
	 */
	public void startNewSession(String accountId, Context context) {
		mAccountId = accountId;
		Log.i(TAG, "session started " + accountId);
	}

	public void trackEvent(String category, String action, String label, int value) {
		if (mAccountId != null) {
			mQueue.add(mAccountId + " " + category + "/" + action + "/" + label + "/" + value);
		}
	}

	public boolean dispatch() {
		for (String event : mQueue) {
			Log.i(TAG, "dispatched " + event);
		}
		boolean sent = !mQueue.isEmpty();
		mQueue.clear();
		return sent;
	}

	public void stopSession() {
		Log.i(TAG, "session stopped " + mAccountId);
		mAccountId = null;
	}
}
