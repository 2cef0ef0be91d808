/*
 * Runs each pay plugin under Robolectric as the engine creates it, against a local HTTP server and
 * in-process payment services, and checks the result code that reaches the IAPWrapper callback.
 * That code is read back in arrival order through PluginShadows.next(). Most scenarios pay once
 * while unpaid and expect 1, then set a static paid flag, pay again and expect 0. setUp gives
 * every scenario a fresh server, cleared flags and results, and a newly launched game activity.
 * Card channels answer through the dialog that fillCard fills, and chooser scenarios go through
 * payFromChooser, which drives IAPQualelio's PurchaseActivity.
 */
package org.cocos2dx.plugin;

import static com.qualelio.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;

import com.alipay.android.app.AlixPayService;
import com.alipay.android.app.IAlixPay;
import com.mokredit.payment.MktPayment;
import com.qualelio.amole.a4399.GameLauncher;
import com.qualelio.android.pay.Constant;
import com.qualelio.stub.IapService;
import com.qualelio.stub.StubHttpServer;

import java.util.Hashtable;
import java.util.concurrent.Callable;

import org.cocos2dx.plugin.IAPQualelio.PurchaseActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The pay plugins Alipay, MMcard, Yeepay and Mo9, started by the game on their own (results reach IAPWrapper) and from the chooser. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "org.cocos2dx.plugin.IAPWrapper", "org.cocos2dx.plugin.LoginWrapper" },
		shadows = { PluginShadows.Pay.class, PluginShadows.Login.class })
public class PayPluginsTest {
	// Started anew in setUp; requests(path) lists what the plugins sent to that path, and the
	// assertions read parameters from it.
	private StubHttpServer server;
	private Activity game;
	// The binder that installAlipay hands to service binding; its paid flag decides what Pay
	// answers, and one scenario replaces it to act as a restarted service.
	private AlixPayService alipay = new AlixPayService();
	// A field rather than a local because the Mo9 completion lambda is built before payFromChooser
	// creates the activity, and it reads the activity from here when it runs.
	private PurchaseActivity chooser;

	@Before
	public void setUp() throws Exception {
		server = StubHttpServer.start();
		// IapService.paid and the recorded results are static and outlive a test, so a leftover
		// true or an unread result would let one scenario pass or fail on another's state.
		IapService.paid = false;
		PluginShadows.results.clear();
		// The activity whose package manager installAlipay changes and whose next started activity
		// payFromChooser opens as the chooser.
		game = GameLauncher.start().get();
	}

	/** The pay plugin created as the engine creates it. */
	private static InterfaceIAP plugin(String name) {
		// The result strings keep only the part of the class name after the last '/', so a plugin
		// made here reports as, for example, "IAPAlipay 1".
		return (InterfaceIAP) PluginWrapper.initPlugin("org/cocos2dx/plugin/" + name);
	}

	private static Hashtable<String, String> product() {
		Hashtable<String, String> info = new Hashtable<String, String>();
		// Keys and values alternate, and the loop reads pairs[i] and pairs[i + 1], so the array
		// must stay of even length; its 16 entries give 8 keys.
		String[] pairs = { "pd", "p6", "ud", "u1", "gn", "mole", "sd", "s1", "gd", "87", "cd", "4399", "ut", "1700000000", "m", "6" };
		for (int i = 0; i < pairs.length; i += 2) {
			info.put(pairs[i], pairs[i + 1]);
		}
		return info;
	}

	private void installAlipay() {
		PackageInfo app = new PackageInfo();
		app.packageName = "com.alipay.android.app";
		// Registers the package so the plugin finds the app installed; without this call the
		// plugin takes the not-installed path that alipayNotInstalledAndNotBundledFails covers.
		shadowOf(game.getPackageManager()).installPackage(app);
		// Maps an explicit IAlixPay intent aimed at that package to the current alipay binder;
		// calling this again after alipay is replaced makes later binds reach the new binder.
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(IAlixPay.class.getName()).setPackage(app.packageName), new ComponentName(app.packageName, "Service"), alipay);
	}

	private static void fillCard(String number, String password) {
		// Runs the main thread's posted work so that the form the plugin posts is showing before
		// getLatestDialog reads it.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog form = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) form.findViewById(1001)).setText(number);
		((EditText) form.findViewById(1002)).setText(password);
		// Pressing the positive button submits the form; with an empty number the plugin reports 1
		// and sends no payment request, as cardFormsRefuseAnEmptyCardNumber shows.
		form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void alipayPaysThroughTheInstalledService() throws Exception {
		installAlipay();
		InterfaceIAP plugin = plugin("IAPAlipay");
		plugin.payForProduct(product());
		// With paid false the service's Pay answers status 6001, so the first result is 1 even
		// though the trade was already sent to the server.
		assertEquals("IAPAlipay 1", PluginShadows.next());
		assertEquals("alitrade", server.requests("/iap/index.php").get(0).param("a"));
		// Pay now answers 9000 with the order info, and the same plugin instance reports 0.
		alipay.paid = true;
		plugin.payForProduct(product());
		assertEquals("IAPAlipay 0", PluginShadows.next());
	}

	/** App targeting Android 5 (explicit service intents), service restarted between payments, then unbindable. */
	@Test
	public void alipayBindsItsServiceAnewForEachPayment() throws Exception {
		installAlipay();
		// Targeting API 21 requires explicit service intents, so binding works only through the
		// package-scoped intent that installAlipay registered.
		RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion = 21;
		// Unbinding then no longer calls onServiceDisconnected, so the plugin cannot learn that
		// its old connection ended.
		shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
		InterfaceIAP plugin = plugin("IAPAlipay");
		plugin.payForProduct(product());
		assertEquals("IAPAlipay 1", PluginShadows.next());
		// A new binder stands for the restarted service; a plugin that kept its first binding
		// would still reach the unpaid binder and report 1, so the 0 below shows it bound again.
		alipay = new AlixPayService();
		alipay.paid = true;
		installAlipay();
		plugin.payForProduct(product());
		assertEquals("IAPAlipay 0", PluginShadows.next());
		// Binding now fails, so the payment reports 1 although the new binder is paid.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(IAlixPay.class.getName());
		plugin.payForProduct(product());
		assertEquals("IAPAlipay 1", PluginShadows.next());
	}

	@Test
	public void alipayNotInstalledAndNotBundledFails() throws Exception {
		plugin("IAPAlipay").payForProduct(product());
		// Without installAlipay the plugin shows a dialog, and pressing its positive button still
		// ends in 1.
		AlertDialog install = (AlertDialog) ShadowDialog.getLatestDialog();
		install.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("IAPAlipay 1", PluginShadows.next());
		// An empty request list shows that no trade was sent to the server before the failure.
		assertTrue(server.requests("/iap/index.php").isEmpty());
	}

	@Test
	public void mmcardPaysWithTheCardTyped() throws Exception {
		InterfaceIAP plugin = plugin("IAPMMcard");
		plugin.payForProduct(product());
		fillCard("1234567", "999");
		assertEquals("IAPMMcard 1", PluginShadows.next());
		// The typed card number reaches both the game server and the payment endpoint.
		assertEquals("1234567", server.requests("/iap/index.php").get(0).param("card_id"));
		assertEquals("1234567", server.requests("/pay.php").get(0).param("card_id"));
		IapService.paid = true;
		plugin.payForProduct(product());
		fillCard("1234567", "999");
		assertEquals("IAPMMcard 0", PluginShadows.next());
	}

	@Test
	public void yeepayPaysWithTheCardTyped() throws Exception {
		InterfaceIAP plugin = plugin("IAPYeepay");
		plugin.payForProduct(product());
		fillCard("7654321", "888");
		assertEquals("IAPYeepay 1", PluginShadows.next());
		StubHttpServer.Request pay = server.requests("/req.php").get(0);
		// Three parameters are joined into one string so that a single assertion shows them all
		// when it fails.
		assertEquals("SZX 10 7654321", pay.param("pd_FrpId") + " " + pay.param("pa7_cardAmt") + " " + pay.param("pa8_cardNo"));
		IapService.paid = true;
		plugin.payForProduct(product());
		fillCard("7654321", "888");
		assertEquals("IAPYeepay 0", PluginShadows.next());
	}

	@Test
	public void cardFormsRefuseAnEmptyCardNumber() throws Exception {
		// paid is set first, so a result of 1 can come only from the empty card number.
		IapService.paid = true;
		plugin("IAPMMcard").payForProduct(product());
		fillCard("", "999");
		assertEquals("IAPMMcard 1", PluginShadows.next());
		plugin("IAPYeepay").payForProduct(product());
		fillCard("", "888");
		assertEquals("IAPYeepay 1", PluginShadows.next());
		// Every request the server got was a log request, so neither plugin sent a payment
		// request.
		assertTrue(server.requests("/weblogger.php").size() == server.received.size());
	}

	/** Pays with the channel from the chooser: unpaid, the chooser shows a failure; paid, its success reaches IAPWrapper. */
	private void payFromChooser(String channel, Callable<?> complete, Runnable makePaid) throws Exception {
		// The manager is a singleton that outlives this call, and cardFormsFromTheChooser calls
		// this method twice, so the manager is emptied first.
		IAPQualelio.IAPManager.getInstance().unregisterAll();
		IAPQualelio iap = (IAPQualelio) plugin("IAPQualelio");
		Hashtable<String, String> config = new Hashtable<String, String>();
		config.put("iap_channels", "iap_channels.json");
		iap.configDeveloperInfo(config);
		iap.payForProduct(product());
		// The plugin starts the chooser from the game activity, and the chooser is built from that
		// started intent.
		PurchaseActivity activity = Robolectric.buildActivity(PurchaseActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		chooser = activity;
		GridView grid = activity.findViewById(IAPQualelio.get(activity, "id", "qualelio_iap_main_grid_list_view"));
		int item = 0;
		// Linear search by the grid item's "name"; a channel the chooser does not list runs off
		// the end, and get throws IndexOutOfBoundsException.
		while (!channel.equals(activity.mGridItems.get(item).get("name"))) {
			item++;
		}
		// The view is null, and position and id are both the item index.
		grid.performItemClick(null, item, item);
		// Runs the channel's own step (the card form, the Mo9 screen, or nothing), which must
		// finish before the chooser can show its result.
		complete.call();
		// While unpaid, the chooser reports the failure as a toast; the count must be exactly 1,
		// which is why cardFormsFromTheChooser resets ShadowToast between channels.
		await(() -> ShadowToast.shownToastCount() == 1);
		makePaid.run();
		grid.performItemClick(null, item, item);
		complete.call();
		String title = IAPQualelio.getString(activity, "qualelio_iap_pay_success_title");
		// Polls until the latest alert dialog carries the success title and returns that dialog; a
		// returned null keeps the poll going.
		AlertDialog success = await(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())
				? ShadowAlertDialog.getLatestAlertDialog() : null);
		success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Pressing OK is what passes the success to IAPWrapper, as 0 under IAPQualelio's own name,
		// and it also finishes the chooser.
		assertEquals("IAPQualelio 0", PluginShadows.next());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void alipayFromTheChooser() throws Exception {
		installAlipay();
		// Alipay needs no step of its own because the bound service answers Pay at once.
		payFromChooser("IAPAlipay", () -> null, () -> alipay.paid = true);
	}

	@Test
	public void cardFormsFromTheChooser() throws Exception {
		payFromChooser("IAPMMcard", () -> { fillCard("1234567", "999"); return null; }, () -> IapService.paid = true);
		// The second channel must start unpaid and with no toasts counted, or its first round
		// would not fail as payFromChooser expects.
		IapService.paid = false;
		ShadowToast.reset();
		payFromChooser("IAPYeepay", () -> { fillCard("7654321", "888"); return null; }, () -> IapService.paid = true);
	}

	@Test
	public void mo9FromTheChooserHandsItsResultCodeBack() throws Exception {
		payFromChooser("IAPMo9pay", () -> {
			// Skips the chooser's own start, which the started-activity list also holds.
			ShadowActivity.IntentForResult started = await(() -> {
				// The chooser's started-for-result list is polled until an entry carries the Mo9
				// request code.
				ShadowActivity.IntentForResult next = shadowOf(chooser).getNextStartedActivityForResult();
				return next != null && next.requestCode == Constant.QUALELIO_MO9PAY_RQUEST_CODE ? next : null;
			});
			// MktPayment reads its pay page on a thread and finishes on the main thread, so its
			// result is ready only after the await below.
			Activity mo9 = Robolectric.buildActivity(MktPayment.class, started.intent).setup().get();
			await(() -> mo9.isFinishing());
			// Robolectric does not pass a finished activity's result back by itself, so Mo9's
			// result code is handed to the chooser by hand.
			shadowOf(chooser).receiveResult(started.intent, shadowOf(mo9).getResultCode(), null);
			return null;
		}, () -> IapService.paid = true);
	}
}
