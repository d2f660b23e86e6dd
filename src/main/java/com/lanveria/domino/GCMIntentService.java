/*
 * Background service for cloud-messaging callbacks. Registration results update Domino.regId and
 * are reported to the app server, status changes are broadcast through
 * CommonUtilities.displayMessage, and each incoming payload becomes a system notification.
 * Notifications reopen Domino with the jump, mid and msgid extras that Domino.onCreate reads. The
 * static counters notifyId and requestId are shared by all notifications posted from this process.
 */
package com.lanveria.domino;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends GCMBaseIntentService {

	private static final String TAG = "GCMIntentService";
	/**
	 * Next notification id; it is reset to 0 when a message asks to replace earlier notifications.
	 */
	private static int notifyId = 0;
	/**
	 * Grows with each notification, so every PendingIntent has its own request code and
	 * FLAG_CANCEL_CURRENT does not replace an earlier notification's intent.
	 */
	private static int requestId = 0;
	
	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.i(TAG, "Device registered: regId = " + registrationId);
		Log.d("NAME", "lanveria");
		// Updates the id that Domino exposes through getRegId.
		Domino.regId = registrationId;
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.i(TAG, "Device unregistered");
		CommonUtilities.displayMessage(context, getString(R.string.gcm_unregistered));
		ServerUtilities.unregister(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		// The payload arrives as a JSON string under the msg extra.
		String message = intent.getExtras().getString("msg");
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.e(TAG, "Received deleted messages notification");
		String message = getString(R.string.gcm_deleted, total);
		CommonUtilities.displayMessage(context, message);
		// notifies user
		generateNotification(context, message);
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.i(TAG, "Received error: " + errorId);
		CommonUtilities.displayMessage(context, getString(R.string.gcm_error, errorId));
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.i(TAG, "Received recoverable error: " + errorId);
		CommonUtilities.displayMessage(context,
				getString(R.string.gcm_recoverable_error, errorId));
		return super.onRecoverableError(context, errorId);
	}

	/**
	 * The defaults below survive a JSON error, and fields read before the failing key keep their
	 * parsed values.
	 */
	private static void generateNotification(Context context, String msg) {
		String title = "domino99";
		String content = "content";
		String jump = "";
		String isReplace = "0";
		String mid = "";
        String msgid = "";
        long timeStamp = 0;
        int effectiveTime = 0;
		int icon = R.drawable.ic_stat_gcm;
		long when = System.currentTimeMillis();

		Log.e(TAG, "Received message" + msg);
		
		try {                                
            JSONObject jsonObject = new JSONObject(msg);                     
            title = jsonObject.getString("title");
            content = jsonObject.getString("content");
            jump = jsonObject.getString("jump");
            mid = jsonObject.getString("mid");
            msgid = jsonObject.getString("msgid");
            isReplace = jsonObject.getString("isReplace");
            timeStamp = jsonObject.getLong("timeStamp");
            effectiveTime = jsonObject.getInt("effectiveTime");
        } catch (JSONException e) {
             e.printStackTrace();
        }
		
		// Drops expired messages: e.g. timeStamp 1000, effectiveTime 60 and a current time of 1100
		// seconds give 100 > 60, so nothing is shown. If parsing stopped before these fields, both
		// are 0 and the message is dropped.
		if ((when / 1000 - timeStamp) > effectiveTime) {
			return;
		}
		
		Log.e(TAG, "Received content" + content);
		Log.e(TAG, "Received mid" + mid);
		Log.e(TAG, "Received msgid" + msgid);
		
		// The receipt is sent only for messages that pass the expiry check.
		CommonUtilities.notifyServer(mid, msgid);
		
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent notificationIntent = new Intent(context, Domino.class);
		Bundle bundle = new Bundle();
        bundle.putString("jump", jump);
        bundle.putString("mid", mid);
        bundle.putString("msgid", msgid);
        notificationIntent.putExtras(bundle);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, requestId++, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// An empty title falls back to the app name.
		title = "".equals(title) ? context.getString(R.string.app_name) : title;
		
		Notification notification = new Notification.Builder(context)
				.setAutoCancel(true)
		        .setContentTitle(title)
		        .setContentText(content)
		        .setContentIntent(contentIntent)
		        .setSmallIcon(icon)
		        .setWhen(when)
		        .setOngoing(false)
		        .build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		
		// An isReplace of "0" adds a notification beside the earlier ones; any other number clears
		// them all and reuses id 0; a non-numeric value throws NumberFormatException.
		if (Integer.parseInt(isReplace) == 0) {
			notificationManager.notify(notifyId++, notification); 
		} else {
			notificationManager.cancelAll();
			notifyId = 0;
			notificationManager.notify(notifyId, notification); 
		}
	}

}
