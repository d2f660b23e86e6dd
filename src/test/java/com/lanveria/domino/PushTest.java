/*
 * Tests GCM push handling under Robolectric. It covers a new device registering with GCM and then
 * with the push server, messages turned into stacked or replacing notifications, and the deleted,
 * error and unregistered intents. Intents are delivered by building GCMIntentService directly, and
 * server traffic is checked as text in GameServer's request log.
 */
package com.lanveria.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.google.android.gcm.GCMRegistrar;
import com.lanveria.gameserver.GameServer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private GameServer server;

	@Before
	public void startServer() throws Exception {
		server = GameServer.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Runs the service's handler for one intent, synchronously on the test thread.
	 */
	private void deliver(Intent intent) {
		Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
	}

	/**
	 * Builds a RECEIVE intent whose msg JSON has a timeStamp ageSeconds in the past and an
	 * effectiveTime of 600. Its msgid is "m" + age + isReplace, so an age of 20 with "0" gives
	 * m200.
	 */
	private Intent message(String isReplace, long ageSeconds) {
		long now = System.currentTimeMillis() / 1000;
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("msg",
				"{\"title\":\"Daily bonus\",\"content\":\"Come back\",\"jump\":\"bonus\",\"mid\":\"77\",\"msgid\":\"m"
						+ ageSeconds + isReplace + "\",\"isReplace\":\"" + isReplace + "\",\"timeStamp\":"
						+ (now - ageSeconds) + ",\"effectiveTime\":600}");
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	private boolean serverGot(String text) {
		return server.requests().toString().contains(text);
	}

	@Test
	public void newDeviceRegistersWithGcmThenTheServer() throws Exception {
		Game.launch();
		// The launch queued the registration service intent. Delivering it stores the id, which
		// Domino also exposes, and posts it to /gcm/register.
		deliver(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		String regId = GCMRegistrar.getRegistrationId(app);
		assertTrue(regId.length() > 0);
		assertEquals(regId, Domino.getRegId());
		assertTrue(serverGot("POST http://push.example/gcm/register regId=" + regId));

		// With the server flag cleared, the next launch registers with the server again, making 2
		// requests in all.
		GCMRegistrar.setRegisteredOnServer(app, false);
		Game.launch();
		Game.await(() -> GCMRegistrar.isRegisteredOnServer(app));
		assertEquals(2, server.requests().size());
	}

	@Test
	public void messagesBecomeStackedOrReplacingNotificationsAndExpiredOnesAreDropped() throws Exception {
		Game.launch();
		// With isReplace "0" the messages stack as 2 separate notifications, neither of them
		// ongoing. Each is reported to /gcm/notify, as m200 shows.
		deliver(message("0", 10));
		deliver(message("0", 20));
		assertEquals(2, notifications().size());
		assertEquals("Daily bonus", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
		assertEquals(0, notifications().get(0).flags & Notification.FLAG_ONGOING_EVENT);
		Game.await(() -> serverGot("POST http://push.example/gcm/notify ") && serverGot("msgid=m200"));

		// With isReplace "1" only one notification is left. A message 3600 s old is past its 600 s
		// effectiveTime, so it is neither shown nor reported (no m36000).
		deliver(message("1", 30));
		assertEquals(1, notifications().size());
		deliver(message("0", 3600));
		assertEquals(1, notifications().size());
		Game.await(() -> serverGot("msgid=m301"));
		assertFalse(serverGot("msgid=m36000"));
	}

	@Test
	public void deletedErrorAndUnregisteredMessagesWakeTheScreen() throws Exception {
		Game.launch();
		// Each intent here is broadcast as DISPLAY_MESSAGE with text from the gcm_* strings.
		// SERVICE_NOT_AVAILABLE uses the recoverable-error text, and any other error the plain
		// error text.
		deliver(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message_type", "deleted_messages")
				.putExtra("total_deleted", "3"));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "SERVICE_NOT_AVAILABLE"));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("error", "ACCOUNT_MISSING"));
		deliver(new Intent("com.google.android.c2dm.intent.REGISTRATION").putExtra("unregistered", "com.lanveria.domino"));
		StringBuilder shown = new StringBuilder();
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.lanveria.domino.DISPLAY_MESSAGE".equals(intent.getAction())) {
				shown.append(intent.getStringExtra("message")).append('\n');
			}
		}
		assertEquals(app.getString(R.string.gcm_deleted, 3) + "\n"
				+ app.getString(R.string.gcm_recoverable_error, "SERVICE_NOT_AVAILABLE") + "\n"
				+ app.getString(R.string.gcm_error, "ACCOUNT_MISSING") + "\n"
				+ app.getString(R.string.gcm_unregistered) + "\n", shown.toString());
		// The unregistered intent also reaches the server at /gcm/unregister.
		Game.await(() -> serverGot("/gcm/unregister"));

		PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
		// A wake lock was taken and has been released again.
		assertTrue(wakeLock != null && !wakeLock.isHeld());
	}

	@Test
	public void openingTheNotificationGivesLuaTheJumpAndReportsIt() throws Exception {
		Game.launch();
		deliver(message("0", 10));
		// Opening the notification starts Domino with its intent, which hands "bonus" to Lua and
		// adds a second /gcm/notify report. Both reports carry mid 77 and msgid m100.
		Intent opened = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		Robolectric.buildActivity(Domino.class, opened).setup();
		assertEquals("bonus", Domino.getJumpContent());
		Game.await(() -> server.requests().size() == 2);
		for (String request : server.requests()) {
			assertTrue(request.contains("/gcm/notify") && request.contains("mid=77") && request.contains("msgid=m100"));
		}
	}
}
