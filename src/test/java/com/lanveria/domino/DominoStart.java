/*
 * Runs one scripted start of the game under Robolectric and prints what came out instead of
 * asserting it. It prints the consent dialog's text and buttons, every registered IPlugin, the GCM
 * registration id, and each request GameServer received. The entry activity is built from a
 * launcher intent, and Domino is built from the intent that entry started.
 */
package com.lanveria.domino;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.lanveria.cocoslib.core.IPlugin;
import com.lanveria.gameserver.GameServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Starts the game as Android's launcher does, with Robolectric as the host and the game servers'
 * stand-in as the HTTP proxy, and prints what a player and the server see. Run it with
 * mvn -q test -Dtest=DominoStart
 */
@RunWith(RobolectricTestRunner.class)
public class DominoStart {
	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start();
		try {
			Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			EmptyActivity entry = Robolectric.buildActivity(EmptyActivity.class, launcher).setup().get();
			// getNextStartedActivity gives the intent the entry activity started, so Domino gets
			// exactly the extras and flags the entry set.
			Domino game = Robolectric.buildActivity(Domino.class,
					shadowOf(entry).getNextStartedActivity()).setup().get();

			AlertDialog consent = ShadowAlertDialog.getLatestAlertDialog();
			System.out.println("Dialog: " + shadowOf(consent).getMessage());
			System.out.println("Buttons: " + consent.getButton(AlertDialog.BUTTON_NEGATIVE).getText()
					+ " | " + consent.getButton(AlertDialog.BUTTON_POSITIVE).getText());
			for (IPlugin plugin : game.getPluginManager().findPluginByClass(IPlugin.class)) {
				System.out.println("Plugin: " + plugin.getClass().getName());
			}

			// Domino's launch queued a service intent. Running it by hand through GCMIntentService
			// sets the registration id printed next and sends the server its registration.
			Intent registration = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			Robolectric.buildIntentService(GCMIntentService.class, registration).create().handleIntent();
			System.out.println("GCM registration id: " + Domino.getRegId());
			for (String request : server.requests()) {
				System.out.println("Server received: " + request);
			}
		} finally {
			// Stopping in finally keeps the server from outliving the test when any step throws.
			server.stop();
		}
	}
}
