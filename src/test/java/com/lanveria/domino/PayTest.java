/*
 * Drives GodSDK payment from Lua's side. requestPay goes straight to the channel plugin, while
 * requestPayDirectly first fetches an order from the pay centre through GameServer. Every answer
 * reaches Lua handler 9 as JSON with result, mainStatus, subStatus, msg and pmode. ChannelPlugin's
 * static paid and login-required switches steer the channel's answer.
 */
package com.lanveria.domino;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanveria.cocoslib.godsdk.GodsdkBridge;
import com.lanveria.gameserver.GameServer;
import com.lanveria.godsdk.callback.CallbackStatus;
import com.lanveria.godsdk.callback.SpecialMethodListener;
import com.lanveria.godsdk.channel.ChannelPlugin;
import com.lanveria.godsdk.core.GodSDK;
import com.lanveria.godsdk.core.GodSDKIAP;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	private GameServer server;

	@Before
	public void launch() throws Exception {
		server = GameServer.start();
		Game.launch();
		// Handler 9 receives every pay answer in these tests.
		GodsdkBridge.setPayCallback(9);
	}

	@After
	public void stop() {
		server.stop();
		// The switches are static, so they are reset here to keep one test's settings from
		// reaching the next.
		ChannelPlugin.setPaid(false);
		ChannelPlugin.setLoginRequired(false);
	}

	/**
	 * Runs the posted work, then returns only the newest Lua line, which is the latest answer.
	 */
	private static String answer() {
		shadowOf(Looper.getMainLooper()).idle();
		String lua = Game.lua();
		return lua.substring(lua.lastIndexOf('\n') + 1);
	}

	@Test
	public void payReachesTheChannelAndItsAnswerReachesLua() {
		GodsdkBridge.requestPay("{\"pmode\":\"12\",\"amount\":\"6\"}");
		// When unpaid, the answer has result failed, mainStatus 20100, subStatus -1 and msg "not
		// paid", and the requested pmode is echoed back.
		assertEquals("call 9 {\"result\":\"failed\",\"mainStatus\":20100,\"subStatus\":-1,\"msg\":\"not paid\",\"pmode\":\"12\"}",
				answer());
		ChannelPlugin.setPaid(true);
		GodsdkBridge.requestPay("{\"pmode\":\"218\",\"amount\":\"6\"}");
		assertEquals("call 9 {\"result\":\"success\",\"mainStatus\":20100,\"subStatus\":0,\"msg\":\"paid\",\"pmode\":\"218\"}",
				answer());
	}

	@Test
	public void payWithoutPmodeLoginOrInitIsRefused() throws Exception {
		// These refusals happen before the channel or the server is reached: no pmode gives -2, a
		// required login gives -3, and no GodSDK instance gives -4. The -3 case is a direct pay,
		// yet the server still got no request.
		GodsdkBridge.requestPay("{\"amount\":\"6\"}");
		assertTrue(answer().contains("\"subStatus\":-2"));
		ChannelPlugin.setLoginRequired(true);
		GodsdkBridge.requestPayDirectly("{\"pmode\":\"12\",\"amount\":\"6\"}");
		assertTrue(answer().contains("\"subStatus\":-3"));
		assertEquals(0, server.requests().size());

		// Clearing GodSDK's static instance by reflection makes the bridge see the SDK as not
		// initialised.
		Field instance = GodSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		GodsdkBridge.requestPay("{\"pmode\":\"12\",\"amount\":\"6\"}");
		assertTrue(answer().contains("\"subStatus\":-4"));
		// Three Lua lines, one per refused request, and nothing more.
		assertEquals(3, Game.lua().split("\n").length);
	}

	@Test
	public void payDirectlyPaysWithTheOrderFromThePayCentre() throws Exception {
		GodsdkBridge.requestPayDirectly("{\"pmode\":\"218\",\"amount\":\"6\"}");
		Game.await(() -> Game.lua().contains("call 9 "));
		// The order is fetched with a GET to the pay centre's /godpay/pay before the channel is
		// asked to pay.
		assertTrue(server.requests().get(0).startsWith("GET http://paycenter.example/godpay/pay?"));
		assertTrue(answer().contains("\"msg\":\"not paid\",\"pmode\":\"218\""));

		// A direct pay without an amount answers subStatus -2 with msg "missing amount", after the
		// same asynchronous path, hence the await.
		GodsdkBridge.requestPayDirectly("{\"pmode\":\"218\"}");
		Game.await(() -> Game.lua().contains("missing amount"));
		assertTrue(answer().contains("\"subStatus\":-2,\"msg\":\"missing amount\""));
	}

	@Test
	public void payModesAndSpecialMethodsComeFromTheChannel() {
		GodSDKIAP iap = GodSDKIAP.getInstance();
		// The channel offers pay modes 12 and 218, and 12 is the default.
		assertEquals("12", iap.getDefaultPmode());
		assertEquals(Set.of("12", "218"), iap.getSupportingPmodes());
		assertTrue(iap.isSupportMethod("queryPaid"));
		assertFalse(iap.isSupportMethod("refund"));

		final List<String> answers = new ArrayList<String>();
		SpecialMethodListener listener = new SpecialMethodListener() {
			@Override
			public void onCallSuccess(CallbackStatus status, Object result) {
				answers.add("success " + result);
			}

			@Override
			public void onCallFailed(CallbackStatus status, Object result) {
				answers.add("failed " + status.getSubStatus());
			}
		};
		// queryPaid returns false at once and also reports "success false" to the listener. The
		// unsupported refund returns null and fails with subStatus -2. Both listener calls run
		// only once the looper idles.
		assertEquals(false, iap.callSpecialMethod("queryPaid", new HashMap<String, String>(), listener));
		assertNull(iap.callSpecialMethod("refund", new HashMap<String, String>(), listener));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("success false", "failed -2"), answers);
	}
}
