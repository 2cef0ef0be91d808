/*
 * Stand-in for the billing servers of the pay plugins Alipay, MMcard, Mo9 and Yeepay: the game's order servers
 * (MMcard's order is an action of OrderService), the MMcard card server, the Mo9 pay page and the Yeepay card
 * gateway. Each order gets the next number. No payment can be made here: the card server, the pay page and the
 * gateway answer unpaid unless a test has set paid.
 */
package com.qualelio.stub;

import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;

public class IapService {
	/** Set only by a test: the payments asked for from now on are made. */
	public static volatile boolean paid;

	private static final AtomicInteger orders = new AtomicInteger();

	static void register(StubHttpServer server) {
		server.route("billing.example", "/iap/index.php", request -> {
			if (!"alitrade".equals(request.param("a")) || request.param("product_id") == null) {
				return OrderService.fail("bad order");
			}
			return StubHttpServer.Response.text("partner=\"stand-in\"&out_trade_no=\"" + orders.incrementAndGet()
					+ "\"&subject=\"" + request.param("product_id") + "\"&sign_type=\"RSA\"");
		});
		OrderService.ACTIONS.put("mmcardpay", request -> {
			String card = request.param("card_id");
			if (card == null || card.isEmpty()) {
				return OrderService.fail("no card");
			}
			String url = URLEncoder.encode("http://mmcard.example/pay.php", "UTF-8");
			return StubHttpServer.Response.json("{\"result\":0,\"data\":{\"url\":\"" + url + "\",\"user_id\":\""
					+ request.param("userid") + "\",\"card_id\":\"" + card + "\",\"password\":\"" + request.param("card_pwd")
					+ "\",\"extend\":\"" + orders.incrementAndGet() + "\"}}");
		});
		server.route("mmcard.example", "/pay.php", request -> StubHttpServer.Response.json(paid
				? "{\"errcode\":1000}" : "{\"errcode\":1001}"));
		server.route("wlpay.example", "/iap/index.php", request -> {
			if (!"mo9pay".equals(request.param("a"))) {
				return OrderService.fail("bad order");
			}
			String url = URLEncoder.encode("http://mo9.example/pay?order=" + orders.incrementAndGet(), "UTF-8");
			return StubHttpServer.Response.json("{\"result\":0,\"url\":\"" + url + "\"}");
		});
		server.route("mo9.example", "/pay", request -> StubHttpServer.Response.json("{\"paid\":" + paid + "}"));
		server.route("mpay.example", "/mpay/yeepay/req.php", request -> StubHttpServer.Response.text(
				"r0_Cmd=ChargeCardDirect\nr1_Code=" + (paid ? "1" : "-1") + "\n"));
	}
}
