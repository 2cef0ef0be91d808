package org.cocos2dx.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.EditText;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.qualelio.stub.IapService;
import com.qualelio.stub.StubHttpServer;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The pay plugins Alipay, MMcard and Yeepay started by the game on their own; results reach IAPWrapper. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "org.cocos2dx.plugin.IAPWrapper", "org.cocos2dx.plugin.LoginWrapper" },
		shadows = { PluginShadows.Pay.class, PluginShadows.Login.class, PluginShadows.Context.class })
public class PayPlugins2Test {
	private StubHttpServer server;
	private Activity game;

	@Before
	public void setUp() throws Exception {
		server = StubHttpServer.start();
		IapService.paid = false;
		PluginShadows.results.clear();
		game = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(game);
	}

	static Hashtable<String, String> product() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		String[] pairs = { "pd", "p6", "ud", "u1", "gn", "mole", "sd", "s1", "gd", "87", "cd", "4399", "ut", "1700000000", "m", "6" };
		for (int i = 0; i < pairs.length; i += 2) {
			info.put(pairs[i], pairs[i + 1]);
		}
		return info;
	}

	@Test
	public void alipayPaysThroughTheInstalledService() throws Exception {
		PackageInfo alipayApp = new PackageInfo();
		alipayApp.packageName = "com.alipay.android.app";
		shadowOf(game.getPackageManager()).installPackage(alipayApp);
		AlixPayService alipay = new AlixPayService();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IAlixPay.class.getName()), new ComponentName(alipayApp.packageName, "Service"), alipay);
		InterfaceIAP plugin = new IAPAlipay(game);
		plugin.payForProduct(product());
		assertEquals("IAPAlipay 1", PluginShadows.next());
		assertEquals("alitrade", server.requests("/iap/index.php").get(0).param("a"));
		alipay.paid = true;
		plugin.payForProduct(product());
		assertEquals("IAPAlipay 0", PluginShadows.next());
	}

	@Test
	public void alipayNotInstalledAndNotBundledFails() throws Exception {
		new IAPAlipay(game).payForProduct(product());
		AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("IAPAlipay 1", PluginShadows.next());
		assertTrue(server.requests("/iap/index.php").isEmpty());
	}

	private static void fillCard(String number, String password) {
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(1001)).setText(number);
		((EditText) form.findViewById(1002)).setText(password);
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void mmcardPaysWithTheCardTyped() throws Exception {
		InterfaceIAP plugin = new IAPMMcard(game);
		plugin.payForProduct(product());
		fillCard("1234567", "999");
		assertEquals("IAPMMcard 1", PluginShadows.next());
		StubHttpServer.Request order = server.requests("/iap/index.php").get(0);
		assertEquals("1234567", order.param("card_id"));
		assertEquals("1234567", server.requests("/pay.php").get(0).param("card_id"));
		IapService.paid = true;
		plugin.payForProduct(product());
		fillCard("1234567", "999");
		assertEquals("IAPMMcard 0", PluginShadows.next());
	}

	@Test
	public void yeepayPaysWithTheCardTyped() throws Exception {
		InterfaceIAP plugin = new IAPYeepay(game);
		plugin.payForProduct(product());
		shadowOf(game.getMainLooper()).idle();
		fillCard("7654321", "888");
		assertEquals("IAPYeepay 1", PluginShadows.next());
		StubHttpServer.Request pay = server.requests("/req.php").get(0);
		assertEquals("SZX", pay.param("pd_FrpId"));
		assertEquals("10", pay.param("pa7_cardAmt"));
		IapService.paid = true;
		plugin.payForProduct(product());
		shadowOf(game.getMainLooper()).idle();
		fillCard("7654321", "888");
		assertEquals("IAPYeepay 0", PluginShadows.next());
	}

	@Test
	public void cardFormsRefuseAnEmptyCardNumber() throws Exception {
		IapService.paid = true;
		new IAPMMcard(game).payForProduct(product());
		fillCard("", "999");
		assertEquals("IAPMMcard 1", PluginShadows.next());
		new IAPYeepay(game).payForProduct(product());
		shadowOf(game.getMainLooper()).idle();
		fillCard("", "888");
		assertEquals("IAPYeepay 1", PluginShadows.next());
		assertTrue(server.received.isEmpty());
	}
}
