/*
 * Checks the records the game hands its two analytics libraries, as read back from Robolectric's
 * log. Umeng, under the tag MobclickAgent, records session pauses and resumes, counted events,
 * sign-in, errors and sign-off. Google Analytics records one session per launch, and its queued
 * events are dispatched. Both tests launch through Game.launch and read the records with Game.log.
 */
package com.lanveria.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Test
	public void umengCountsSessionsEventsProfileAndErrors() {
		ActivityController<Domino> game = Game.launch();
		game.pause();
		// After a 30 s pause the resume is recorded as "null continued"; after the 61 s pause
		// below it is recorded as "null started". The length of the gap decides between continuing
		// the session and starting a new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		game.resume().pause();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		game.resume();
		HashMap<String, String> attributes = new HashMap<String, String>();
		UmengBridge.onEventCount("win", attributes);
		attributes.put("table", "3");
		UmengBridge.onEventCount("bet", attributes);
		UmengBridge.onEventCountValue("pay", attributes, 6);
		UmengBridge.signInCount("facebook", "u1");
		UmengBridge.reportError("boom");
		UmengBridge.signOffCount();

		// Record 0 starts with the key/channel token, the user (null before sign-in) and the word
		// session.
		String[] records = Game.log("MobclickAgent").split("\n");
		assertTrue(records[0].startsWith("YOUR_UMENG_APPKEY/1001 null session "));
		String[] ends = new String[records.length - 1];
		for (int i = 1; i < records.length; i++) {
			// Each later record loses its first space-separated token and any "session <digits> "
			// part, so the comparison ignores those. For example, "YOUR_UMENG_APPKEY/1001 null
			// session 5 paused" becomes "null paused".
			ends[i - 1] = records[i].substring(records[i].indexOf(' ') + 1).replaceFirst("session \\d+ ", "");
		}
		// The user is null until signInCount, then facebook:u1. An event with empty attributes
		// prints no braces, and a value is appended after them.
		assertEquals(Arrays.asList("null paused", "null continued", "null paused", "null started", "null event win",
				"null event bet {table=3}", "null event pay {table=3} value 6", "facebook:u1 sign in",
				"facebook:u1 error boom", "facebook:u1 sign off"), Arrays.asList(ends));
	}

	@Test
	public void googleAnalyticsSessionRunsFromLaunchToDestroy() {
		// The first game runs through destroy, so its session stops before the second launch
		// starts another. Both launches' events, lauchGame and destroyGame with label lifetime and
		// value 1, are dispatched after that second start.
		Game.launch().pause().stop().destroy();
		Game.launch();
		String log = Game.log("GoogleAnalyticsTracker");
		assertTrue(log.startsWith("session started UA-XXXXXXXX-X\n"));
		assertTrue(log.endsWith("session stopped UA-XXXXXXXX-X\nsession started UA-XXXXXXXX-X\n"
				+ "dispatched UA-XXXXXXXX-X clicks/lauchGame/lifetime/1\n"
				+ "dispatched UA-XXXXXXXX-X clicks/destroyGame/lifetime/1"));
	}
}
