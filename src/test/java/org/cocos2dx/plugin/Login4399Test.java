package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.sj4399.pay.YjPaymentApi;
import com.sj4399.pay.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The 4399 login plugin started by the game; results reach LoginWrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "org.cocos2dx.plugin.IAPWrapper", "org.cocos2dx.plugin.LoginWrapper" },
		shadows = { PluginShadows.Pay.class, PluginShadows.Login.class })
public class Login4399Test {
	private InterfaceLogin login;

	@Before
	public void setUp() {
		PluginShadows.results.clear();
		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(game);
		login = new Login4399(game);
	}

	@Test
	public void logsInWithTheUserHanded() throws Exception {
		YjPaymentApi.getInstance().signInWith(new User("u1", "mole", "t1"));
		login.doLogin();
		assertEquals("Login4399 0", PluginShadows.next());
		assertEquals("u1", login.getUserId());
		assertEquals("mole", login.getNickName());
		assertEquals("t1", login.getSession());
	}

	@Test
	public void cancelsWithNoUser() throws Exception {
		login.doLogin();
		assertEquals("Login4399 " + LoginWrapper.LOGIN_CANCEL, PluginShadows.next());
	}

	@Test
	public void logoutLogsInAgain() throws Exception {
		YjPaymentApi.getInstance().signInWith(new User("u1", "mole", "t1"));
		login.doLogin();
		assertEquals("Login4399 0", PluginShadows.next());
		YjPaymentApi.getInstance().signInWith(new User("u2", "hill", "t2"));
		login.doLogout();
		assertEquals("Login4399 0", PluginShadows.next());
		assertEquals("u2", login.getUserId());
	}
}
