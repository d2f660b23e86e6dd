/*
 * Exercises the static bridges that Lua calls into: plugin registration and teardown, the activity
 * centre, the ad SDK's exit and nine-grid UI, and the rewarded-video ad. Answers to Lua are read
 * from the engine log as "call <handler> <payload>" and "release <handler>" lines through
 * Game.lua. Work finished off the main thread is waited for with Game.await.
 */
package com.lanveria.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.lanveria.cocoslib.active.ActiveBridge;
import com.lanveria.cocoslib.active.ActivePlugin;
import com.lanveria.cocoslib.adSDKNormal.AdSDKNormalBridge;
import com.lanveria.cocoslib.adSDKNormal.AdSDKNormalPlugin;
import com.lanveria.cocoslib.adsdk.AdSdkPlugin;
import com.lanveria.cocoslib.core.PluginManager;
import com.lanveria.cocoslib.facebook.FacebookPlugin;
import com.lanveria.cocoslib.godsdk.GodsdkBridge;
import com.lanveria.cocoslib.godsdk.GodsdkPlugin;
import com.lanveria.cocoslib.iab.InAppBillingPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LuaBridgesTest {
	/**
	 * Waits for a dialog, then resets the shadow so that the next call waits for a new dialog
	 * instead of returning this one again.
	 */
	private static AlertDialog nextDialog() throws InterruptedException {
		Game.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return dialog;
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void pluginsAreRegisteredInitialisedAndSeeTheDestroy() {
		ActivityController<Domino> game = Game.launch();
		PluginManager plugins = game.get().getPluginManager();
		// Each plugin class must be registered exactly once.
		for (Class<?> cls : new Class<?>[] { InAppBillingPlugin.class, FacebookPlugin.class, AdSdkPlugin.class,
				AdSDKNormalPlugin.class, GodsdkPlugin.class, ActivePlugin.class }) {
			assertEquals(1, plugins.findPluginByClass(cls).size());
		}
		assertEquals("ACTIVE", ((ActivePlugin) plugins.findPluginByClass(ActivePlugin.class).get(0)).getId());
		assertEquals("1001", GodsdkBridge.getChannelId());

		// Ad data is initialised first so that destroy has something to clear. The destroy must
		// reach AdDataManagement, whose log ends with clearAll, and ActivePlugin, which logs
		// exactly one line.
		AdSDKNormalBridge.initByLua("google", "42");
		game.pause().stop().destroy();
		assertTrue(Game.log("AdDataManagement").endsWith("clearAll"));
		assertEquals("plugin destroy", Game.log("ActivePlugin"));
	}

	@Test
	public void activityCentreReportsToLuaAndCallsBackOnClose() throws Exception {
		Game.launch();
		ShadowAlertDialog.reset();
		ActiveBridge.setActiveCallback(7);
		// Both answers go to handler 7. Valid JSON gives ret 0 with the appid, the mid and the
		// online server, while "not json" gives failed.
		ActiveBridge.initActiveByLua("{\"appid\":\"app1\",\"mid\":\"42\"}");
		ActiveBridge.initActiveByLua("not json");
		idle();
		assertTrue(Game.lua().contains("call 7 {\"ret\":0,\"appid\":\"app1\",\"mid\":\"42\",\"server\":\"online\"}"));
		assertTrue(Game.lua().contains("call 7 failed"));

		ActiveBridge.switchServer(false);
		// Closing the centre through its positive button calls close handler 8, which is reported
		// from a later looper turn, hence the await.
		ActiveBridge.setCloseCallback(8);
		ActiveBridge.openActiveByLua();
		AlertDialog centre = nextDialog();
		assertEquals("test", shadowOf(centre).getMessage());
		Game.click(centre, AlertDialog.BUTTON_POSITIVE);
		Game.await(() -> Game.lua().contains("call 8 "));

		// Setting a new active callback releases the previous handler 7, and that release is the
		// last line Lua receives.
		ActiveBridge.setActiveCallback(9);
		assertTrue(Game.lua().endsWith("release 7"));
	}

	@Test
	public void exitDialogAnswersLuaAndFailsWithoutAdData() throws Exception {
		Game.launch();
		ShadowAlertDialog.reset();
		// Handler 1 answers the Exit (positive) button, handler 2 the negative button and handler
		// 3 any failure. With no ad data loaded yet, showExitDlg fails to handler 3.
		AdSDKNormalBridge.setExitCallback(1, 2);
		AdSDKNormalBridge.setExitDlgFailCallback(3);
		AdSDKNormalBridge.showExitDlg();
		Game.await(() -> Game.lua().contains("call 3 "));

		AdSDKNormalBridge.initByLua("google", "42");
		AdSDKNormalBridge.showExitDlg();
		AlertDialog exit = nextDialog();
		assertEquals("Exit", exit.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		Game.click(exit, AlertDialog.BUTTON_POSITIVE);
		// Clicking Exit closes the dialog before handler 1 is called.
		assertFalse(exit.isShowing());
		Game.await(() -> Game.lua().contains("call 1 "));
		AdSDKNormalBridge.showExitDlg();
		Game.click(nextDialog(), AlertDialog.BUTTON_NEGATIVE);
		Game.await(() -> Game.lua().contains("call 2 "));

		AdSDKNormalBridge.clearAll();
		AdSDKNormalBridge.showExitDlg();
		// After clearAll the dialog fails again. Splitting the log around "call 3 " gives 3 parts
		// only once it appears twice.
		Game.await(() -> Game.lua().split("call 3 ", -1).length == 3);
	}

	@Test
	public void nineGridEntranceShowsAndHidesAndItsDialogOpens() throws Exception {
		Domino game = Game.launch().get();
		ShadowAlertDialog.reset();
		ViewGroup content = game.findViewById(android.R.id.content);
		// The entrance is a single view added to the activity's content frame and removed again on
		// hide.
		AdSDKNormalBridge.showNineGridEntrance();
		assertEquals(1, content.getChildCount());
		AdSDKNormalBridge.hideNineGridEntrance();
		assertEquals(0, content.getChildCount());
		AdSDKNormalBridge.showNineGridDlg();
		assertTrue(nextDialog().isShowing());
	}

	@Test
	public void rewardedVideoShowsOnlyWhenReadyAndReportsOnce() throws Exception {
		Game.launch();
		// 0 means no ad is ready, so show(4) does nothing and handler 4 is never called.
		// registerAdReady(5) then reports readiness with an empty payload.
		assertEquals(0, DominoUnityAd.isReady());
		DominoUnityAd.show(4);
		DominoUnityAd.registerAdReady(5);
		idle();
		assertEquals("call 5 ", Game.lua());
		assertEquals(1, DominoUnityAd.isReady());
		// Lua calls from the GL thread, from which the show is posted to the UI thread.
		Thread glThread = new Thread(() -> DominoUnityAd.show(6));
		glThread.start();
		glThread.join();
		idle();
		// After the show reported completed to handler 6, registering handler 7 adds no line, so
		// readiness is not reported again.
		DominoUnityAd.registerAdReady(7);
		idle();
		assertEquals("call 5 \ncall 6 completed", Game.lua());
	}
}
