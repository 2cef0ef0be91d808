/*
 * Registers the StateSubject observers, sets a login, register or pay state, and polls the stub
 * server for the statistics request it causes. assertLogged accepts only a request to
 * stats.example whose parameters equal the expected map exactly. A missing or extra parameter
 * therefore keeps it waiting until the ten second limit fails the test.
 */
package com.qualelio.android.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qualelio.android.pay.Constant;
import com.qualelio.stub.StubHttpServer;

/** Each state set as the login dialogs and the pay screen set it reaches the statistics server. */
@RunWith(RobolectricTestRunner.class)
public class StateSubjectTest {
	private StubHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = StubHttpServer.start();
	}

	/**
	 * The stid carries a game and SDK version suffix; item is left out of the map when null, since
	 * the exact map match would otherwise demand it.
	 */
	private void assertLogged(String stid, String sstid, String item) throws InterruptedException {
		Map<String, String> expected = new HashMap<String, String>();
		expected.put("gameid", "87");
		expected.put("stid", stid + "(Game[1.4.0]Sdk[1.0])");
		expected.put("sstid", sstid);
		expected.put("uid", "u1");
		if (item != null) {
			expected.put("item", item);
		}
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			for (StubHttpServer.Request log : server.requests("/weblogger.php")) {
				if ("stats.example".equals(log.host) && expected.equals(log.params)) {
					return;
				}
			}
			Thread.sleep(20);
		}
		List<StubHttpServer.Request> logs = server.requests("/weblogger.php");
		// Shows the first logged request, if any, to tell a wrong host or parameter from no
		// request at all.
		fail("not logged: " + expected + (logs.isEmpty() ? "" : ", got " + logs.get(0).host + " " + logs.get(0).params));
	}

	@Test
	public void loginStateIsLogged() throws Exception {
		StateSubject.registerRegisterObserver();
		StateSubject.registerLoginObserver();
		StateSubject.setLoginState(Constant.QUALELIO_LOGIN_SUCCESS, "", "87", "u1");
		assertLogged("登陆数据测试", "登陆成功", null);
	}

	@Test
	public void registerStateIsLogged() throws Exception {
		StateSubject.registerRegisterObserver();
		StateSubject.registerLoginObserver();
		StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_SUCCESS, "phone", "87", "u1");
		assertLogged("注册数据测试", "使用手机注册", "注册成功");
	}

	@Test
	public void payStateIsLogged() throws Exception {
		StateSubject.registerPayObserver();
		StateSubject.setPayState(Constant.QUALELIO_SUCCESS_PAY_STATE, "IAPAlipay", "87", "u1");
		assertLogged("支付数据测试", "支付宝支付数据", "支付成功");
	}

	@Test
	public void aStateWithNoObserverIsNotLogged() throws Exception {
		StateSubject.registerPayObserver();
		StateSubject.registerLoginObserver();
		StateSubject.registerRegisterObserver();
		StateSubject.setPayState(Constant.QUALELIO_USE_CTE_PAY_STATE, "", "87", "u1");
		StateSubject.setLoginState(0, "", "87", "u1");
		StateSubject.setRegisterState(0, "", "87", "u1");
		// With all three observers registered, none of the states set here is one that gets
		// logged, so no logger request is expected.
		assertTrue(server.requests("/weblogger.php").isEmpty());
	}
}
