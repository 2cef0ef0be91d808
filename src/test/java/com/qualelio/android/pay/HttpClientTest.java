/*
 * Sends one URL through HttpClient.get to three handlers at once: one overriding all three JSON
 * failures, one overriding only the object failure, and a plain handler. Each test then compares
 * the callbacks each handler got. fetch pumps the main looper until three calls are in or ten
 * seconds pass, and returns the calls sorted, so the order the replies land in doesn't matter.
 */
package com.qualelio.android.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.qualelio.stub.StubHttpServer;
import com.qualelio.stub.StubHttpServer.Response;

/**
 * Failures reach the callbacks that the plugins override, once and on the main thread: all three
 * JSON failures (IAPCUNsms, IAPCTEsms, IAPCMMsms, IAPMMcard), the JSON object failure alone
 * (IAPMo9pay, IAPAlipay, the statistics logs) and the plain failure (IAPYeepay).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpClientTest {
	/**
	 * Shared by the handlers of one fetch and cleared at its start, so each fetch reports only its
	 * own calls.
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() throws Exception {
		StubHttpServer server = StubHttpServer.start();
		// A JSON object body with status 403, a failure that still carries a parseable object.
		server.route("pay.example", "/denied", request -> {
			Response response = Response.json("{\"error\":1}");
			response.status = 403;
			return response;
		});
		server.route("pay.example", "/text", request -> Response.text("not json"));
		server.route("pay.example", "/list", request -> Response.json("[1]"));
	}

	private void record(String call) {
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		calls.add(call);
	}

	/** Sends the URL to the three kinds of handler and returns what each was called with. */
	private List<String> fetch(String url) throws InterruptedException {
		calls.clear();
		HttpClient.get(url, new HttpClient.JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				record("text " + content);
			}

			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				record("object " + errorResponse);
			}

			@Override
			public void onFailure(Throwable error, JSONArray errorResponse) {
				record("array " + errorResponse);
			}
		});
		HttpClient.get(url, new HttpClient.JsonHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, JSONObject errorResponse) {
				record("only object " + errorResponse);
			}
		});
		HttpClient.get(url, new HttpClient.HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				record("content " + content);
			}

			@Override
			public void onFailure(Throwable error) {
				record("plain");
			}
		});
		// Each pass sleeps so the network threads can answer, then idles the main looper so the
		// callbacks they posted actually run.
		long end = System.currentTimeMillis() + 10000;
		while (calls.size() < 3 && System.currentTimeMillis() < end) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		List<String> sorted = new ArrayList<String>(calls);
		Collections.sort(sorted);
		return sorted;
	}

	@Test
	public void httpErrorsReachTheFailureCallbacks() throws Exception {
		assertEquals(Arrays.asList("object {\"error\":1}", "only object {\"error\":1}", "plain"),
				fetch("http://pay.example/denied"));
		// An unrouted path fails too: the object failure gets null and the text failure gets an
		// empty body.
		assertEquals(Arrays.asList("only object null", "plain", "text "), fetch("http://pay.example/missing"));
	}

	@Test
	public void anUnreachableHostReachesTheFailureCallbacks() throws Exception {
		// Binding to port 0 and closing at once leaves a port with nothing listening; pointing
		// http.proxyPort at it makes the request fail to connect, so the text failure gets null
		// content.
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		socket.close();
		System.setProperty("http.proxyPort", String.valueOf(socket.getLocalPort()));
		try {
			assertEquals(Arrays.asList("only object null", "plain", "text null"), fetch("http://pay.example/order"));
		} finally {
			StubHttpServer.start();
		}
	}

	@Test
	public void aBodyThatIsNoJsonObjectReachesTheFailureCallbacks() throws Exception {
		// A 200 body that is no object is a success for the plain handler. The full JSON handler
		// gets the raw text, or the array for [1], and the object-only handler gets null.
		assertEquals(Arrays.asList("content not json", "only object null", "text not json"), fetch("http://pay.example/text"));
		assertEquals(Arrays.asList("array [1]", "content [1]", "only object null"), fetch("http://pay.example/list"));
	}
}
