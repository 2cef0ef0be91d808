/*
 * Stand-in for the app's HTTP servers (statistics, account, billing, upload, images), which can't be had here.
 * One server on a free loopback port; the JVM's http.proxyHost/http.proxyPort point at it, so every request
 * the app makes with HttpURLConnection (or through a proxy-aware client) arrives here with its full URL and is
 * answered by host and path. What each request sent is kept in memory for the tests to read.
 */
package com.qualelio.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class StubHttpServer {

	/** One request as the server received it. */
	public static class Request {
		public String host;
		public String path;
		public String query;
		public Map<String, String> headers = new LinkedHashMap<String, String>();
		public byte[] body;
		/** Query and url-encoded form fields together, form fields last. */
		public Map<String, String> params = new LinkedHashMap<String, String>();
		/** Parts of a multipart body by field name: text or file bytes. */
		public Map<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		/** File names of the multipart file parts by field name. */
		public Map<String, String> fileNames = new LinkedHashMap<String, String>();

		public String param(String name) {
			return params.get(name);
		}

		public String header(String name) {
			return headers.get(name.toLowerCase());
		}
	}

	/** One answer: status, content type and body; headers are optional. */
	public static class Response {
		public int status = 200;
		public String contentType = "text/plain; charset=utf-8";
		public byte[] body = new byte[0];
		public Map<String, String> headers = new LinkedHashMap<String, String>();

		public static Response text(String text) {
			Response response = new Response();
			response.body = text.getBytes(StandardCharsets.UTF_8);
			return response;
		}

		public static Response json(String json) {
			Response response = text(json);
			response.contentType = "application/json; charset=utf-8";
			return response;
		}

		public static Response status(int status) {
			Response response = text("");
			response.status = status;
			return response;
		}
	}

	public interface Handler {
		Response handle(Request request) throws Exception;
	}

	private static StubHttpServer running;

	private final HttpServer server;
	private final Map<String, Handler> routes = new LinkedHashMap<String, Handler>();
	public final List<Request> received = Collections.synchronizedList(new ArrayList<Request>());

	private StubHttpServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::serve);
		server.setExecutor(Executors.newCachedThreadPool());
		// Each service of the app registers its routes here.
		StatsService.register(this);
		OrderService.register(this);
		CrashService.register(this);
		FeedbackUploadService.register(this);
		IapService.register(this);
		AccountService.register(this);
	}

	/** Starts the server once per JVM, points the proxy properties at it, and clears what it kept. */
	public static synchronized StubHttpServer start() throws IOException {
		if (running == null) {
			running = new StubHttpServer();
			running.server.start();
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(running.port()));
		System.setProperty("http.nonProxyHosts", "");
		// HTTPS goes to the server too, which opens no tunnel: no request leaves this machine.
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(running.port()));
		running.received.clear();
		return running;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** A direct loopback URL to this server, for URLs that a test hands to the app. */
	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	/** Answers requests to host and path. */
	public void route(String host, String path, Handler handler) {
		routes.put(host + path, handler);
	}

	/** The requests received so far whose path ends with the given text. */
	public List<Request> requests(String pathEnd) {
		List<Request> found = new ArrayList<Request>();
		synchronized (received) {
			for (Request request : received) {
				if (request.path.endsWith(pathEnd)) {
					found.add(request);
				}
			}
		}
		return found;
	}

	private void serve(HttpExchange exchange) throws IOException {
		Response response;
		try {
			Request request = read(exchange);
			received.add(request);
			Handler handler = routes.get(request.host + request.path);
			response = handler == null ? Response.status(404) : handler.handle(request);
		} catch (Exception e) {
			e.printStackTrace();
			response = Response.status(500);
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		for (Map.Entry<String, String> header : response.headers.entrySet()) {
			exchange.getResponseHeaders().add(header.getKey(), header.getValue());
		}
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(response.body);
		out.close();
	}

	private static Request read(HttpExchange exchange) throws IOException {
		Request request = new Request();
		URI uri = exchange.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
		request.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		request.path = uri.getRawPath();
		request.query = uri.getRawQuery();
		for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
			request.headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
		}
		request.body = readAll(exchange.getRequestBody());
		parseForm(request.query, request.params);
		String type = request.header("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			parseForm(new String(request.body, StandardCharsets.UTF_8), request.params);
		} else if (type != null && type.startsWith("multipart/form-data")) {
			parseMultipart(request, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
		}
		return request;
	}

	static void parseForm(String form, Map<String, String> into) {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(decode(name), decode(value));
		}
	}

	private static String decode(String text) {
		try {
			return URLDecoder.decode(text, "UTF-8");
		} catch (Exception e) {
			return text;
		}
	}

	private static void parseMultipart(Request request, String boundary) {
		byte[] body = request.body;
		byte[] marker = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int start = indexOf(body, marker, 0);
		while (start >= 0) {
			int headersStart = start + marker.length + 2;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			int next = indexOf(body, marker, headersStart);
			if (headersEnd < 0 || next < 0) {
				break;
			}
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
			String name = attribute(headers, "name");
			String fileName = attribute(headers, "filename");
			int dataEnd = next - 2;
			byte[] data = new byte[Math.max(0, dataEnd - (headersEnd + 4))];
			System.arraycopy(body, headersEnd + 4, data, 0, data.length);
			if (name != null) {
				request.parts.put(name, data);
				if (fileName != null) {
					request.fileNames.put(name, fileName);
				} else {
					request.params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			start = next;
		}
	}

	private static String attribute(String headers, String name) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
