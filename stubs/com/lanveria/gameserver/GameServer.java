package com.lanveria.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Plain stand-in for the game's HTTP servers (the push server and the pay centre), which are not
 * rebuilt. It listens on loopback and is set as the JVM's HTTP proxy, so the code's own addresses
 * reach it. It records each request; push register, unregister and notify get 200; the pay
 * centre's order request gets an order made from its parameters, or ret 1 when one is missing.
 */
public class GameServer implements HttpHandler {
	private final HttpServer mServer;
	private final List<String> mRequests = new CopyOnWriteArrayList<String>();
	private int mOrders = 0;

	private GameServer() throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/", this);
		mServer.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(mServer.getAddress().getPort()));
	}

	public static GameServer start() throws IOException {
		return new GameServer();
	}

	public void stop() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		mServer.stop(0);
	}

	/**
	 * Each request as "METHOD url body".
	 */
	public List<String> requests() {
		return mRequests;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		mRequests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
		String path = exchange.getRequestURI().getPath();
		String reply = "";
		int code = 200;
		if (path.endsWith("/godpay/pay")) {
			reply = order(parse(exchange.getRequestURI().getRawQuery()));
		} else if (!path.matches("/gcm/(register|unregister|notify)")) {
			code = 404;
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private synchronized String order(Map<String, String> params) {
		try {
			for (String need : new String[] { "pmode", "amount" }) {
				if (!params.containsKey(need)) {
					return new JSONObject().put("ret", "1").put("retmsg", "missing " + need).toString();
				}
			}
			int id = ++mOrders;
			return new JSONObject().put("ret", "0").put("retmsg", "ok")
					.put("sms", "PAY " + id + " " + params.get("amount"))
					.put("url", "http://paycenter.example/godpay/order/" + id)
					.put("paytype", "1").put("receiver", "").put("pmode", params.get("pmode"))
					.put("ext", params.containsKey("ext") ? params.get("ext") : "").toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parse(String query) {
		Map<String, String> params = new HashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				String[] kv = pair.split("=", 2);
				params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
						kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
			}
		}
		return params;
	}
}
