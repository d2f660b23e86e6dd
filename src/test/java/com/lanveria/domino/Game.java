/*
 * Test helpers shared by the Domino tests. launch builds the game through the launcher entry
 * activity, and click and await drive the main looper. log and lua join the lines Robolectric
 * captured for a tag. await lets time pass both for real background threads and on the looper's
 * clock.
 */
package com.lanveria.domino;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Launches the game as Android's launcher does, and reads what Lua and the logs receive.
 */
final class Game {
	static ActivityController<Domino> launch() {
		EmptyActivity entry = Robolectric.buildActivity(EmptyActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The controller comes back already through setup (create, start, resume), so callers can
		// go on to pause, stop or destroy it.
		return Robolectric.buildActivity(Domino.class, shadowOf(entry).getNextStartedActivity()).setup();
	}

	/**
	 * Clicks a dialog button as a player does and lets its handler run.
	 */
	static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		// Lines are joined with \n and no trailing newline; a tag with nothing logged gives "".
		return String.join("\n", lines);
	}

	/**
	 * What Lua received, through the engine stand-in's log.
	 */
	static String lua() {
		return log("Cocos2dxLuaJavaBridge");
	}

	/**
	 * Runs the main looper, its clock going on, until done holds (5 s at most).
	 */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Each round sleeps 10 ms of real time, for work on other threads, and advances the looper
		// clock by 60 ms. The 500 rounds bound the wait to about 5 s of real time and 30 s of
		// looper time.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
		// This last check makes a condition that never held fail the test instead of returning
		// quietly.
		assertTrue(done.getAsBoolean());
	}
}
