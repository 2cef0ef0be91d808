/*
 * Starts the 4399 login plugin through PluginWrapper and reads its results from PluginShadows, in
 * the order they reached LoginWrapper. The signed-in user comes from the sj4399 system properties:
 * signIn sets id, name and token. tearDown clears them, so a test that sets none starts with no
 * user.
 */
package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qualelio.amole.a4399.GameLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 4399 login plugin started by the game; results reach LoginWrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "org.cocos2dx.plugin.IAPWrapper", "org.cocos2dx.plugin.LoginWrapper" },
		shadows = { PluginShadows.Pay.class, PluginShadows.Login.class })
public class Login4399Test {
	private InterfaceLogin login;

	@Before
	public void setUp() throws Exception {
		GameLauncher.start();
		PluginShadows.results.clear();
		login = (InterfaceLogin) PluginWrapper.initPlugin("org/cocos2dx/plugin/Login4399");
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
		// A result reads as the plugin class name then the code; 0 is a successful login.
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
		// Logout triggers a fresh login, which picks up the user set just before it.
		login.doLogout();
		assertEquals("Login4399 0", PluginShadows.next());
		assertEquals("u2", login.getUserId());
	}

	@Test
	public void anAntiAddictionResultReachesItsOwnCallback() throws Exception {
		LoginWrapper.onAntiAddictionResult(login, 0, "ok");
		// Anti-addiction results are recorded under their own label, apart from login results.
		assertEquals("Login4399 anti-addiction 0", PluginShadows.next());
	}

	@Test
	public void theWrapperTellsAPluginsKindAndCreatesNoUnknownOne() {
		assertEquals(InterfaceLogin.PluginType, PluginWrapper.getPluginType(login));
		// initPlugin accepts the dotted class name as well as the slashed one, and gives null for
		// a class it cannot find.
		assertEquals(InterfaceIAP.PluginType, PluginWrapper.getPluginType(PluginWrapper.initPlugin("org.cocos2dx.plugin.IAPMo9pay")));
		assertNull(PluginWrapper.initPlugin("org/cocos2dx/plugin/LoginNone"));
	}
}
