/*
 * setUp clears every static recorder of the stub services and SDKs, since they outlive a test, and
 * starts a game activity. chooser sets the SIM operator and channel config, and pay builds
 * PurchaseActivity from the intent the game launched. Orders, statistics logs and results to
 * native code arrive from other threads, so the helpers poll for them with await.
 */
package org.cocos2dx.plugin;

import static com.qualelio.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.estore.ui.CTEStoreSDKActivity;
import com.qualelio.amole.a4399.GameLauncher;
import com.qualelio.android.pay.Constant;
import com.qualelio.stub.OrderService;
import com.qualelio.stub.StatsService;
import com.qualelio.stub.StubHttpServer;
import com.unicom.dcLoader.Utils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import mm.purchasesdk.Purchase;

import org.cocos2dx.plugin.IAPQualelio.PurchaseActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/** The pay chooser and the carrier SMS plugins, started as the engine starts a pay plugin. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = IAPQualelioTest.ShadowIAPWrapper.class, instrumentedPackages = "org.cocos2dx.plugin.IAPWrapper")
public class IAPQualelioTest {

	/** Records what reaches native code through IAPWrapper. */
	@Implements(IAPWrapper.class)
	public static class ShadowIAPWrapper {
		/**
		 * A thread-safe list, since results are added off the test thread while the test polls it.
		 */
		static final List<String> RESULTS = new CopyOnWriteArrayList<String>();

		@Implementation
		protected static void nativeOnPayResult(String className, int ret, String msg) {
			// Keeps only the simple class name: org/cocos2dx/plugin/IAPCUNsms with 1 and a message
			// is recorded as IAPCUNsms 1 followed by the message.
			RESULTS.add(className.substring(className.lastIndexOf('/') + 1) + " " + ret + " " + msg);
		}
	}

	private Activity game;
	private StubHttpServer server;

	@Before
	public void setUp() throws Exception {
		server = StubHttpServer.start();
		StatsService.logs.clear();
		OrderService.ORDERS.clear();
		// Registers product p6 with the order service; every test pays for it.
		OrderService.PRODUCTS.put("p6", new String[] { "60 gems", "600" });
		Purchase.PAID.clear();
		Utils.PAID.clear();
		CTEStoreSDKActivity.PAID.clear();
		ShadowIAPWrapper.RESULTS.clear();
		// The manager is a singleton, so plugins registered by an earlier test are dropped first.
		IAPQualelio.IAPManager.getInstance().unregisterAll();
		game = GameLauncher.start().get();
	}

	private IAPQualelio chooser(String simOperator, String channels) {
		// The SIM operator set here, together with the price, decides which plugin the chooser
		// uses, as the tests' expectations show.
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(simOperator);
		IAPQualelio iap = (IAPQualelio) PluginWrapper.initPlugin("org/cocos2dx/plugin/IAPQualelio");
		Hashtable<String, String> config = new Hashtable<String, String>();
		// The value is either inline JSON or the name of a channel file; both forms are used
		// below.
		config.put("iap_channels", channels);
		iap.configDeveloperInfo(config);
		return iap;
	}

	private static Hashtable<String, String> product(String price) {
		Hashtable<String, String> product = new Hashtable<String, String>();
		// Key-value pairs in turn; m carries the price passed in.
		String[] fields = { "pd", "p6", "ud", "u1", "gn", "mole", "sd", "s1", "gd", "87", "cd", "4399", "ut", "1700000000", "m", price };
		for (int i = 0; i < fields.length; i += 2) {
			product.put(fields[i], fields[i + 1]);
		}
		return product;
	}

	private PurchaseActivity pay(IAPQualelio iap, String price) {
		iap.payForProduct(product(price));
		// payForProduct launches the pay screen from the game activity; its intent is taken and
		// run through setup so the screen is created and resumed.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(PurchaseActivity.class, intent).setup().get();
	}

	/** Waits for the pay statistics log with this sstid and item (null when the log has none). */
	private static void awaitStat(final String sstid, final String item) throws Exception {
		await(() -> {
			// Locks the log list while reading it, as the stats service may append to it
			// meanwhile.
			synchronized (StatsService.logs) {
				for (Map<String, String> log : StatsService.logs) {
					// Objects.equals lets a null item match a log that has none.
					if (sstid.equals(log.get("sstid")) && Objects.equals(item, log.get("item"))) {
						return true;
					}
				}
			}
			return false;
		});
	}

	private static Map<String, String> awaitOrder(final int count) throws Exception {
		// count is 1-based: yields the count-th order once that many exist, and null before.
		return await(() -> OrderService.ORDERS.size() >= count ? OrderService.ORDERS.get(count - 1) : null);
	}

	private static List<Object> channels(PurchaseActivity activity) {
		List<Object> names = new ArrayList<Object>();
		// Names in grid order, so an index here is the grid position choose clicks.
		for (Hashtable<String, Object> item : activity.mGridItems) {
			names.add(item.get("name"));
		}
		return names;
	}

	private static void click(Activity activity, String id) {
		activity.findViewById(IAPQualelio.get(activity, "id", id)).performClick();
	}

	private static void choose(PurchaseActivity activity, String channel) {
		int item = channels(activity).indexOf(channel);
		GridView grid = activity.findViewById(IAPQualelio.get(activity, "id", "qualelio_iap_main_grid_list_view"));
		grid.performItemClick(null, item, item);
	}

	private static void confirmSuccess() throws Exception {
		// The success dialog appears asynchronously; pressing its positive button must hand code 0
		// to native code.
		AlertDialog dialog = await(() -> (AlertDialog) ShadowAlertDialog.getLatestAlertDialog());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> ShadowIAPWrapper.RESULTS.contains("IAPQualelio 0 支付成功"));
	}

	/** Runs the telecom payment screen that the activity started and hands its result back. */
	private static void telecomScreen(PurchaseActivity activity) throws Exception {
		// Skips the chooser's own start, which the started-activity list also holds.
		ShadowActivity.IntentForResult started = await(() -> {
			ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
			return next != null && next.requestCode == Constant.QUALELIO_CTESMS_RQUEST_CODE ? next : null;
		});
		// create alone is run before the screen's result is read; that result is fed back to the
		// chooser the way onActivityResult would deliver it.
		Activity screen = Robolectric.buildActivity(CTEStoreSDKActivity.class, started.intent).create().get();
		shadowOf(activity).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void theGridShowsTheChannelsForThePriceAndStartsTheChosenOne() throws Exception {
		IAPQualelio iap = chooser("46000", "{\"iap_channels\":["
				+ "{\"name\":\"IAPCMMsms\",\"class\":\"org.cocos2dx.plugin.IAPCMMsms\",\"title\":\"CMM\",\"icon\":\"qualelio_iap_icon_cmm\","
				+ "\"config\":{\"appId\":\"a\",\"appKey\":\"k\"}},"
				+ "{\"name\":\"IAPCUNsms\",\"class\":\"org.cocos2dx.plugin.IAPCUNsms\",\"title\":\"CUN\",\"icon\":\"qualelio_iap_icon_cun\"}]}");
		// At 68, of the two configured channels only IAPCMMsms shows in the grid.
		PurchaseActivity activity = pay(iap, "68");
		assertEquals(View.VISIBLE, activity.mMainLayout.getVisibility());
		assertEquals("[IAPCMMsms]", channels(activity).toString());
		// Opening the grid logs its own statistic before any channel is chosen.
		awaitStat("使用官方支付", null);

		choose(activity, "IAPCMMsms");
		awaitStat("移动短信支付数据", "开始支付");
		Map<String, String> order = awaitOrder(1);
		assertEquals("mm", order.get("channel"));
		// The order's exdata carries the product extras as JSON.
		assertTrue(order.get("exdata").contains("\"ut\":\"1700000000\""));
		// Purchase.PAID holds no mm_p6 entry, so this pay ends in failure.
		awaitStat("移动短信支付数据", "支付失败");
	}

	@Test
	public void helpListThenCloseAndBackCancel() throws Exception {
		PurchaseActivity activity = pay(chooser("46000", "iap_channels.json"), "68");
		assertEquals(View.VISIBLE, activity.mMainLayout.getVisibility());
		assertTrue(!channels(activity).contains("IAPCMMsms"));
		click(activity, "qualelio_iap_main_hint_help_button");
		// The help list has one group per channel in the grid.
		assertEquals(channels(activity).size(), activity.mHelpView.getExpandableListAdapter().getGroupCount());
		// The first close only shuts the help view; the second finishes the screen and reports
		// code 2 as a cancel.
		click(activity, "qualelio_iap_main_title_close_button");
		assertNull(activity.mHelpLayout);
		assertTrue(!activity.isFinishing());
		click(activity, "qualelio_iap_main_title_close_button");
		assertTrue(activity.isFinishing());
		await(() -> ShadowIAPWrapper.RESULTS.contains("IAPQualelio 2 取消支付"));

		ShadowIAPWrapper.RESULTS.clear();
		// With no SIM operator, the back key cancels the same way.
		pay(chooser("", "iap_channels.json"), "6").onBackPressed();
		await(() -> ShadowIAPWrapper.RESULTS.contains("IAPQualelio 2 取消支付"));
	}

	@Test
	public void aMobileTierPriceGoesToTheSmsPluginAndFallsBackToTheGridWhereItIsPaid() throws Exception {
		// At price 6 with this operator, pay goes straight to the SMS plugin, and an order exists
		// before any grid choice.
		PurchaseActivity activity = pay(chooser("46000", "iap_channels.json"), "6");
		Map<String, String> order = awaitOrder(1);
		assertEquals("msgagent mm p6 u1 mole", order.get("a") + " " + order.get("channel") + " "
				+ order.get("product_id") + " " + order.get("userid") + " " + order.get("m"));
		// The plugin then falls back to the grid, which now lists IAPCMMsms but not IAPCUNsms.
		awaitStat("关闭短代使用官方支付", "使用官方支付");
		assertEquals(View.VISIBLE, activity.mMainLayout.getVisibility());
		assertTrue(channels(activity).contains("IAPCMMsms"));
		assertTrue(!channels(activity).contains("IAPCUNsms"));

		// An entry of channel and product id marks the purchase paid in the SDK, so the second
		// order succeeds.
		Purchase.PAID.add("mm_p6");
		choose(activity, "IAPCMMsms");
		awaitOrder(2);
		awaitStat("移动短信支付数据", "支付成功");
		confirmSuccess();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void unicomPaysFromTheChooserAndAnUnpaidOrderReachesIAPWrapper() throws Exception {
		// Marking uwoshop_p6 paid beforehand lets the chooser's direct unicom pay succeed.
		Utils.PAID.add("uwoshop_p6");
		pay(chooser("46001", "iap_channels.json"), "6");
		Map<String, String> order = awaitOrder(1);
		assertEquals("uwoshop 0", order.get("channel") + " " + order.get("unichannel"));
		awaitStat("支付成功", null);
		confirmSuccess();

		Utils.PAID.clear();
		// Started directly with nothing marked paid, the plugin still creates an order and then
		// reports code 1.
		InterfaceIAP plugin = (InterfaceIAP) PluginWrapper.initPlugin("org/cocos2dx/plugin/IAPCUNsms");
		plugin.configDeveloperInfo(new Hashtable<String, String>(Map.of("appId", "a")));
		plugin.payForProduct(product("6"));
		awaitOrder(2);
		await(() -> ShadowIAPWrapper.RESULTS.contains("IAPCUNsms 1 支付失败"));
	}

	@Test
	public void telecomResultsAreLoggedAsCancelAndSuccess() throws Exception {
		PurchaseActivity activity = pay(chooser("46003", "iap_channels.json"), "6");
		telecomScreen(activity);
		// The first run has no paid entry, so the screen's result is logged as a cancel.
		assertEquals("tesurf", awaitOrder(1).get("channel"));
		awaitStat("电信天翼空间短信支付数据", "支付取消");

		CTEStoreSDKActivity.PAID.add("tesurf_p6");
		telecomScreen(pay(chooser("46003", "iap_channels.json"), "6"));
		awaitStat("电信天翼空间短信支付数据", "支付成功");
		confirmSuccess();
	}

	@Test
	public void aMo9SuccessIsLoggedAsSuccess() throws Exception {
		PurchaseActivity activity = pay(chooser("", "iap_channels.json"), "68");
		// Result code 10 for the Mo9 request code is logged as a success.
		activity.onActivityResult(Constant.QUALELIO_MO9PAY_RQUEST_CODE, 10, null);
		awaitStat("Mo9支付数据", "支付成功");
		confirmSuccess();
	}

	@Test
	public void aProductLackingARequiredFieldFailsBeforeAnyRequest() throws Exception {
		Hashtable<String, String> product = product("6");
		product.remove("ut");
		for (String name : new String[] { "IAPCMMsms", "IAPCUNsms", "IAPCTEsms" }) {
			InterfaceIAP plugin = (InterfaceIAP) PluginWrapper.initPlugin("org/cocos2dx/plugin/" + name);
			plugin.configDeveloperInfo(new Hashtable<String, String>(Map.of("appId", "a", "appKey", "k")));
			// With ut removed, each plugin reports code 5 by itself.
			plugin.payForProduct(product);
			await(() -> ShadowIAPWrapper.RESULTS.contains(name + " 5 创建订单失败"));
		}
		// No order request reached the server for any of them.
		assertEquals(0, server.requests("/index.php").size());
	}
}
