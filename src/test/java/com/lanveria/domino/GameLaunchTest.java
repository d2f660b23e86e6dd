/*
 * Covers the launch path and the game's device-facing helpers. The entry activity adds one
 * home-screen shortcut and forwards to Domino, and the consent dialog stores its answer and
 * requests the permissions still denied. The test also covers orientation that persists across
 * launches, volume keys that move the music stream, and the IP, free memory and install referrer
 * handed to Lua. Robolectric shadows record the broadcasts, dialogs and permission requests that
 * are checked.
 */
package com.lanveria.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;

import com.lanveria.cocoslib.core.functions.LogUtils;

import java.net.InetAddress;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class GameLaunchTest {
	/**
	 * Application context whose shared preferences and system services both the game and these
	 * checks use.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Counts the INSTALL_SHORTCUT broadcasts the application has sent so far in this test.
	 */
	private int shortcutBroadcasts() {
		int count = 0;
		for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(intent.getAction())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void launchAddsTheShortcutOnceAndStartsTheGame() {
		EmptyActivity entry = Robolectric.buildActivity(EmptyActivity.class).setup().get();
		assertEquals(Domino.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
		assertTrue(entry.isFinishing());
		// The first broadcast is the shortcut, named domino99.
		Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("domino99", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

		// A second launch must not add another shortcut, so the count stays at 1.
		Robolectric.buildActivity(EmptyActivity.class).setup();
		assertEquals(1, shortcutBroadcasts());
	}

	@Test
	public void launchOverARunningGameOnlyFinishes() {
		ActivityController<EmptyActivity> controller = Robolectric.buildActivity(EmptyActivity.class);
		// Marking the entry as not the task root imitates opening it over a running game. It is
		// set before create so that onCreate already sees it.
		shadowOf(controller.get()).setIsTaskRoot(false);
		EmptyActivity entry = controller.create().get();
		assertTrue(entry.isFinishing());
		// In that case the entry neither starts Domino nor sends a shortcut broadcast.
		assertNull(shadowOf(entry).getNextStartedActivity());
		assertEquals(0, shortcutBroadcasts());
	}

	@Test
	public void agreeingStoresConsentAndRequestsTheDeniedPermissions() {
		Domino game = Game.launch().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(game.getString(R.string.permission_explain), shadowOf(dialog).getMessage());
		// No permission is requested before the player answers the dialog.
		assertNull(shadowOf(game).getLastRequestedPermission());

		// The negative button is the one that agrees. It stores isApprove in the "permission"
		// preferences and requests 4 permissions, whereas the positive button refuses (see the
		// next test).
		Game.click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertTrue(app.getSharedPreferences("permission", 0).getBoolean("isApprove", false));
		assertEquals(4, shadowOf(game).getLastRequestedPermission().requestedPermissions.length);

		// With consent stored, the next launch shows no dialog, and a permission already granted
		// (READ_CONTACTS) is left out of the request.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_CONTACTS");
		ShadowAlertDialog.reset();
		Domino again = Game.launch().get();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(Arrays.asList(shadowOf(again).getLastRequestedPermission().requestedPermissions)
				.contains("android.permission.READ_CONTACTS"));
	}

	@Test
	public void refusingClosesTheGameAndAsksAgainNextLaunch() {
		Domino game = Game.launch().get();
		Game.click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
		// Resetting clears the shadow's latest dialog, so the check below can only see a dialog
		// from the new launch.
		ShadowAlertDialog.reset();
		Game.launch();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void orientationIsAppliedSavedAndRestored() {
		Domino game = Game.launch().get();
		// The default is SENSOR_LANDSCAPE. setOrientation(false) switches to LANDSCAPE at once,
		// and the next launch also starts in LANDSCAPE, so the choice is stored until
		// setOrientation(true) undoes it.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
		Domino.setOrientation(false);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, Game.launch().get().getRequestedOrientation());
		Domino.setOrientation(true);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, Game.launch().get().getRequestedOrientation());
	}

	@Test
	public void volumeKeysDriveTheMusicStream() {
		Domino game = Game.launch().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		// Starting from volume 5, volume up gives 6 and volume down gives 5 again. Both keys are
		// consumed (true), while any other key returns false.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertFalse(game.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
	}

	@Test
	public void deviceFactsForLua() throws Exception {
		// The Wi-Fi address and 2097152 bytes of available memory are set before launch, so the
		// game reads them when it starts.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setInetAddress(InetAddress.getByName("192.0.2.7"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 2097152;
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);

		Game.launch();
		assertEquals("192.0.2.7", Domino.getLocalIpAddress());
		// Memory is reported in KiB as a string: 2097152 / 1024 = 2048.
		assertEquals("2048", Domino.getSystemMemoryInfo());
	}

	@Test
	public void referrerIsReadWhileUnusedThenInvalidated() {
		Game.launch();
		// The referrer is read from the preferences named after the package only while
		// referrer_not_used_domino99 is true. After invalidateReferrer it reads as "".
		app.getSharedPreferences(app.getPackageName(), 0).edit().putString("referrer", "utm_source=friend")
				.putBoolean("referrer_not_used_domino99", true).commit();
		assertEquals("utm_source=friend", DominoUtil.getReferrer());
		DominoUtil.invalidateReferrer();
		assertEquals("", DominoUtil.getReferrer());
	}

	@Test
	public void luaLinesReachTheLog() {
		// LogUtils.log writes under the tag it is given, here "lua".
		LogUtils.log("lua", "table loaded");
		assertEquals("table loaded", Game.log("lua"));
	}
}
