package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 4399 login plugin started by the game; results reach LoginWrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "org.cocos2dx.plugin.IAPWrapper", "org.cocos2dx.plugin.LoginWrapper" },
		shadows = { PluginShadows.Pay.class, PluginShadows.Login.class, PluginShadows.Context.class })
public class Login4399Test {
	private InterfaceLogin login;

	@Before
	public void setUp() {
		PluginShadows.results.clear();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(game);
		login = new Login4399(game);
	}

	@After
	public void tearDown() {
		System.clearProperty("sj4399.uid");
		System.clearProperty("sj4399.user_name");
		System.clearProperty("sj4399.access_token");
	}

	private static void signIn(String uid) {
		System.setProperty("sj4399.uid", uid);
		System.setProperty("sj4399.user_name", "name-" + uid);
		System.setProperty("sj4399.access_token", "token-" + uid);
	}

	@Test
	public void logsInWithTheUserHanded() throws Exception {
		signIn("u1");
		login.doLogin();
		assertEquals("Login4399 0", PluginShadows.next());
		assertEquals("u1", login.getUserId());
		assertEquals("name-u1", login.getNickName());
		assertEquals("token-u1", login.getSession());
	}

	@Test
	public void cancelsWithNoUser() throws Exception {
		login.doLogin();
		assertEquals("Login4399 " + LoginWrapper.LOGIN_CANCEL, PluginShadows.next());
	}

	@Test
	public void logoutLogsInAgain() throws Exception {
		signIn("u1");
		login.doLogin();
		assertEquals("Login4399 0", PluginShadows.next());
		signIn("u2");
		login.doLogout();
		assertEquals("Login4399 0", PluginShadows.next());
		assertEquals("u2", login.getUserId());
	}
}
