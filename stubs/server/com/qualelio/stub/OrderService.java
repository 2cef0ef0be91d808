/*
 * Stand-in for the game's billing server (iap/index.php on the pay host, its test path, and the development
 * address), which can't be had here. It answers by the "a" parameter: "msgagent" makes a carrier SMS order from
 * the request's query for a product of its catalogue and keeps it; other actions can be added to ACTIONS. It
 * never marks an order paid.
 */
package com.qualelio.stub;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class OrderService {
	/** The products the server sells: id to {name, fee}. */
	public static final Map<String, String[]> PRODUCTS = new ConcurrentHashMap<String, String[]>();
	/** The orders made: the request's fields with "tradeNo" and "macode". */
	public static final List<Map<String, String>> ORDERS = Collections.synchronizedList(new ArrayList<Map<String, String>>());
	/** Handlers by the "a" parameter. */
	public static final Map<String, StubHttpServer.Handler> ACTIONS = new ConcurrentHashMap<String, StubHttpServer.Handler>();

	private static int sNextOrder = 1;

	static void register(StubHttpServer server) {
		ACTIONS.put("msgagent", OrderService::smsOrder);
		StubHttpServer.Handler handler = request -> {
			StubHttpServer.Handler action = ACTIONS.get(String.valueOf(request.param("a")));
			return action != null ? action.handle(request) : fail("unknown action");
		};
		server.route("pay.example", "/iap/index.php", handler);
		server.route("pay.example", "/iap_test/index.php", handler);
		server.route("10.1.1.101", "/iap/index.php", handler);
	}

	/** A carrier SMS order: the carrier's pay code for the product, the order number and the notify URL. */
	static StubHttpServer.Response smsOrder(StubHttpServer.Request request) throws Exception {
		String channel = request.param("channel");
		String[] product = PRODUCTS.get(String.valueOf(request.param("product_id")));
		if (channel == null || product == null || request.param("userid") == null || request.param("m") == null) {
			return fail("bad order");
		}
		JSONObject exdata = new JSONObject(request.param("exdata"));
		Map<String, String> order = new LinkedHashMap<String, String>(request.params);
		synchronized (OrderService.class) {
			order.put("tradeNo", "T" + exdata.getString("gd") + "-" + sNextOrder++);
		}
		order.put("macode", channel + "_" + request.param("product_id"));
		ORDERS.add(order);
		JSONObject answer = new JSONObject();
		answer.put("result", 0);
		answer.put("macode", order.get("macode"));
		answer.put("tradeNo", order.get("tradeNo"));
		answer.put("name", product[0]);
		answer.put("fee", product[1]);
		answer.put("url", URLEncoder.encode("http://" + request.host + request.path + "?a=" + channel + "notify", "UTF-8"));
		return StubHttpServer.Response.json(answer.toString());
	}

	static StubHttpServer.Response fail(String msg) {
		return StubHttpServer.Response.json("{\"result\":1,\"msg\":\"" + msg + "\"}");
	}
}
