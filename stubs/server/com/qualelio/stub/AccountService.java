/*
 * Stand-in for the account server (index.php on the account hosts, release and debug): accounts live in memory,
 * made by the app's registrations or handed in by a test (add). It signs in by name and the double MD5 of the
 * password, sends codes to phone numbers (kept in codes, as the player's SMS; the debug hosts also put the code
 * in the answer), keeps the session of each code request as a cookie, and binds phones and changes passwords. An
 * account has password protection (1306) when it is handed in with it or has a phone bound (1311).
 */
package com.qualelio.stub;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountService {
	public static class Account {
		public String userid;
		public String name;
		public String hash;
		public String phone;
		public boolean protection;
	}

	/** Accounts by name. */
	public static final Map<String, Account> accounts = new ConcurrentHashMap<String, Account>();
	/** The last code sent to each phone number. */
	public static final Map<String, String> codes = new ConcurrentHashMap<String, String>();
	/** Code sessions by cookie: phone number and code. */
	private static final Map<String, String[]> sessions = new ConcurrentHashMap<String, String[]>();
	private static final SecureRandom random = new SecureRandom();
	private static int lastUserId = 10000;

	static void register(StubHttpServer server) {
		StubHttpServer.Handler handler = AccountService::handle;
		server.route("account.example", "/index.php", handler);
		server.route("203.0.113.10", "/httpd/index.php", handler);
		server.route("account-httpd.portal.example", "/index.php", handler);
		server.route("10.1.1.27", "/ammy_project/httpd/index.php", handler);
	}

	/** Makes an account as a run or test hands it, protected if it has a phone; answers its user id. */
	public static String add(String name, String pwd, String phone) {
		return add(name, pwd, phone, phone != null);
	}

	/** Makes an account as a run or test hands it, with or without password protection; answers its user id. */
	public static synchronized String add(String name, String pwd, String phone, boolean protection) {
		Account account = new Account();
		account.userid = String.valueOf(++lastUserId);
		account.name = name;
		account.hash = md5(md5(pwd));
		account.phone = phone;
		account.protection = protection;
		accounts.put(name, account);
		return account.userid;
	}

	private static StubHttpServer.Response handle(StubHttpServer.Request request) throws Exception {
		String cmd = request.param("cmd");
		String phone = request.param("phone");
		Account user = byUserId(request.param("userid"));
		Account account;
		switch (cmd == null ? "" : cmd) {
		case "1301":
			account = accounts.get(request.param("username"));
			if (account == null || !account.hash.equals(request.param("pwd"))) {
				return result(4006);
			}
			byte[] session = new byte[16];
			random.nextBytes(session);
			return json("{\"result\":0,\"userid\":\"" + account.userid + "\",\"session\":\""
					+ Base64.getEncoder().encodeToString(session) + "\"}");
		case "1302":
			return create(request.param("username"), request.param("pwd"), null);
		case "1303":
		case "1308":
		case "1307":
			if (phone == null || !phone.matches("1[0-9]{10}")) {
				return result(4049);
			}
			if (!"1307".equals(cmd) && byPhone(phone) != null) {
				return result(4048);
			}
			if ("1307".equals(cmd) && (user == null || !phone.equals(user.phone))) {
				return result(4049);
			}
			String code = String.format("%06d", random.nextInt(1000000));
			String cookie = new BigInteger(64, random).toString(16);
			sessions.put(cookie, new String[] { phone, code });
			codes.put(phone, code);
			StubHttpServer.Response answer = json(debug(request) ? "{\"result\":0,\"code\":\"" + code + "\"}" : "{\"result\":0}");
			answer.headers.put("Set-Cookie", "PHPSESSID=" + cookie + "; path=/");
			return answer;
		case "1304":
			return codeMatches(request) ? create(phone, request.param("pwd"), phone) : result(10009);
		case "1312":
			return phone == null || !phone.matches("1[0-9]{10}") ? result(4049) : create(phone, request.param("pwd"), phone);
		case "1309":
			if (user == null) {
				return result(2001);
			} else if (!codeMatches(request)) {
				return result(10009);
			} else if (byPhone(phone) != null) {
				return result(4048);
			}
			user.phone = phone;
			user.protection = true;
			return result(0);
		case "1310":
			if (user == null || !phone.equals(user.phone)) {
				return result(2001);
			}
			return codeMatches(request) ? setPassword(user, request.param("newpwd")) : result(10009);
		case "1305":
			if (user == null || !user.hash.equals(request.param("oldpwd"))) {
				return result(4006);
			}
			return setPassword(user, request.param("newpwd"));
		case "1306":
		case "1311":
			if (user == null) {
				return result(2001);
			}
			boolean isPro = "1306".equals(cmd) ? user.protection : user.phone != null;
			return json("{\"result\":0,\"is_pro\":\"" + (isPro ? 1 : 0) + "\"}");
		default:
			return result(2001);
		}
	}

	private static synchronized StubHttpServer.Response create(String name, String pwd, String phone) throws Exception {
		if (name == null || accounts.containsKey(name) || (phone != null && byPhone(phone) != null)) {
			return result(phone == null ? 4010 : 4048);
		}
		if (weak(pwd)) {
			return result(4011);
		}
		return json("{\"result\":0,\"userid\":\"" + add(name, pwd, phone) + "\"}");
	}

	private static StubHttpServer.Response setPassword(Account account, String pwd) throws Exception {
		if (weak(pwd)) {
			return result(4011);
		}
		account.hash = md5(md5(pwd));
		return result(0);
	}

	/** Whether the session cookie is of a code sent to this phone, and the code is the one sent. */
	private static boolean codeMatches(StubHttpServer.Request request) {
		String cookie = request.header("Cookie");
		String[] session = cookie == null ? null : sessions.get(cookie.replaceFirst("^PHPSESSID=", ""));
		return session != null && session[0].equals(request.param("phone")) && session[1].equals(request.param("sesscode"));
	}

	private static boolean weak(String pwd) {
		return pwd == null || pwd.length() < 6 || pwd.chars().distinct().count() == 1;
	}

	private static boolean debug(StubHttpServer.Request request) {
		return request.host.equals("203.0.113.10") || request.host.equals("10.1.1.27");
	}

	private static Account byUserId(String userid) {
		for (Account account : accounts.values()) {
			if (account.userid.equals(userid)) {
				return account;
			}
		}
		return null;
	}

	private static Account byPhone(String phone) {
		for (Account account : accounts.values()) {
			if (phone.equals(account.phone) || phone.equals(account.name)) {
				return account;
			}
		}
		return null;
	}

	private static StubHttpServer.Response result(int code) {
		return json("{\"result\":" + code + "}");
	}

	private static StubHttpServer.Response json(String json) {
		return StubHttpServer.Response.json(json);
	}

	static String md5(String text) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
