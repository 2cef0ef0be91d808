/*
 * Drives the LoginQualelio account dialogs as a user would, against the account service behind the
 * stub HTTP server, and checks what the game then reads from the plugin. The view helpers always
 * act on the topmost showing dialog that is not a progress dialog. Each click or type therefore
 * hits whatever dialog the previous step opened, and a step run before that dialog shows fails.
 * Passwords are compared as a double MD5 hash, the form the account service and the login records
 * hold.
 */
package org.cocos2dx.plugin;

import static com.qualelio.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.qualelio.amole.a4399.GameLauncher;
import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.data.LoginRecordsData;
import com.qualelio.pwdlogin.service.LoginRecordsManager;
import com.qualelio.pwdlogin.view.AccountSwitchDialog;
import com.qualelio.pwdlogin.view.BindPhoneAfterRegDialog;
import com.qualelio.pwdlogin.view.BindPhoneDialog;
import com.qualelio.pwdlogin.view.BindPhoneOtherDialog;
import com.qualelio.pwdlogin.view.ChangePwdCustomDialog;
import com.qualelio.pwdlogin.view.ChangePwdPhoneDialog;
import com.qualelio.pwdlogin.view.LoadingDialog;
import com.qualelio.pwdlogin.view.LoginDialog;
import com.qualelio.stub.AccountService;
import com.qualelio.stub.StubHttpServer;

import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account system as the game drives it through the LoginQualelio plugin, against the account stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "org.cocos2dx.plugin.LoginWrapper", shadows = PluginShadows.Login.class)
public class LoginQualelioTest {
	private StubHttpServer server;
	private Activity activity;
	private LoginQualelio plugin;

	@Before
	public void setUp() throws Exception {
		server = StubHttpServer.start();
		activity = GameLauncher.start().get();
		PluginShadows.results.clear();
		plugin = (LoginQualelio) PluginWrapper.initPlugin("org/cocos2dx/plugin/LoginQualelio");
		Hashtable<String, String> info = new Hashtable<String, String>();
		info.put("gameId", "7");
		info.put("channel", "4399");
		plugin.configDeveloperInfo(info);
		// Debug mode is off by default; the phone registration test turns it on to get the code
		// filled in.
		plugin.setDebugMode(false);
	}

	@Test
	public void firstLoginThroughTheDialogReachesTheGame() throws Exception {
		login("mole_first", "secret1", null);
		// The saved record holds the hashed password, not the typed one.
		assertEquals(hash("secret1"), new LoginRecordsManager(activity).getAllLoginRecords2Map().get(0).get("pwd"));
	}

	@Test
	public void rememberedAccountSignsInBehindTheLoadingDialog() throws Exception {
		AccountService.add("mole_auto", "secret2", null);
		// A record flagged yes signs in without the login dialog: only the loading dialog shows,
		// and it is gone once the login has arrived.
		new LoginRecordsData(activity).addLoginRecord("mole_auto", hash("secret2"), "yes");
		plugin.doLogin();
		assertTrue(dialog() instanceof LoadingDialog);
		awaitLogin("mole_auto");
		assertEquals(null, dialog());
	}

	@Test
	public void otherwiseTheLoginDialogOpensWithTheLastName() throws Exception {
		// Flagged no, the record only prefills the account name in the login dialog.
		new LoginRecordsData(activity).addLoginRecord("mole_gone", hash("secret0"), "no");
		plugin.doLogin();
		assertEquals("mole_gone", text("tm_account_edittext"));
		dialog().dismiss();
		// Remembered, but the server doesn't know it: the auto-login fails into the dialog.
		new LoginRecordsData(activity).addLoginRecord("mole_gone", hash("secret0"), "yes");
		plugin.doLogin();
		awaitToast("帐号或密码错误");
		assertTrue(dialog() instanceof LoginDialog);
		assertTrue(PluginShadows.results.isEmpty());
	}

	@Test
	public void wrongPasswordKeepsTheDialogOpen() throws Exception {
		AccountService.add("mole_wrong", "secret3", null);
		plugin.doLogin();
		type("tm_account_edittext", "mole_wrong");
		type("tm_account_pwd_edittext", "secret4");
		// A wrong password shows the error toast, keeps the login dialog on top and sends the game
		// no result.
		click("tm_account_login");
		awaitToast("帐号或密码错误");
		assertTrue(dialog() instanceof LoginDialog);
		assertTrue(PluginShadows.results.isEmpty());
	}

	@Test
	public void customRegistrationThenBindingAPhone() throws Exception {
		plugin.doLogin();
		click("tm_account_reg");
		click("customRegImageView");
		type("username", "mole_new");
		type("pwd", "secret5");
		type("confirmPwd", "secret5");
		click("regBtn");
		// Registration opens the bind-phone dialog before the login reaches the game; binding
		// completes it.
		awaitDialog(BindPhoneAfterRegDialog.class);
		requestCode("13800000001");
		click("bindPhoneBtn");
		awaitLogin("mole_new");
		assertEquals("13800000001", AccountService.accounts.get("mole_new").phone);
	}

	@Test
	public void phoneRegistrationWithTheCodeOfTheDebugAnswer() throws Exception {
		// With debug mode on, the code request fills the code field itself with the code the
		// account service issued for the number.
		plugin.setDebugMode(true);
		plugin.doLogin();
		click("tm_account_reg");
		click("phoneRegImageView");
		type("phoneNumberET", "13800000002");
		click("vfcodeImageView");
		awaitCountdown();
		assertEquals(AccountService.codes.get("13800000002"), text("vfcodeEditText"));
		type("phoneRegPwdET", "secret6");
		click("phoneregBtn");
		awaitLogin("13800000002");
	}

	@Test
	public void registrationWithoutACode() throws Exception {
		plugin.doLogin();
		click("tm_account_reg");
		// The registration dialog opens on the no-code form, so its fields are typed without
		// choosing a registration type first.
		type("phoneNovcEditText", "13800000003");
		type("pwdNovcEditText", "secret7");
		click("phoneNovcregBtn");
		awaitLogin("13800000003");
	}

	@Test
	public void passwordChangeByPhoneCode() throws Exception {
		// Account name and bound phone are the same number, and requestCode is passed null, so the
		// change dialog's phone field must already hold it.
		login("13800000004", "secret8", "13800000004");
		plugin.doAccountManager();
		click("changePwdRL");
		assertTrue(dialog() instanceof ChangePwdPhoneDialog);
		requestCode(null);
		type("pwdET", "secret9");
		click("changepwdAndLogin");
		awaitToast("密码修改成功");
		assertEquals(hash("secret9"), AccountService.accounts.get("13800000004").hash);
	}

	@Test
	public void passwordChangeThroughTheCustomForm() throws Exception {
		login("mole_change", "secret10", null);
		plugin.doAccountManager();
		click("changePwdRL");
		awaitDialog(ChangePwdCustomDialog.class);
		type("oldPwdEditText", "secret10");
		type("newPwdEditText", "secret11");
		type("confirmPwdEditText", "secret11");
		click("changepwdAndLogin");
		awaitToast("修改成功");
		assertEquals(hash("secret11"), AccountService.accounts.get("mole_change").hash);
		// The custom change updates both the account service and the saved login record.
		assertEquals(hash("secret11"), new LoginRecordsManager(activity).getAllLoginRecords2Map().get(0).get("pwd"));
	}

	@Test
	public void accountManagerSwitchesAndBindsOnce() throws Exception {
		login("mole_mgr", "secret12", null);
		plugin.doAccountManager();
		click("switchAccountRL");
		assertTrue(dialog() instanceof AccountSwitchDialog);
		// Back returns from the switch dialog to the account manager, whose bind entry is clicked
		// next.
		click("back");
		click("bindPhoneRL");
		awaitDialog(BindPhoneDialog.class);
		// The bind dialog is prefilled with the signed-in account name.
		assertEquals("mole_mgr", text("userNameET"));
		requestCode("13800000005");
		click("bindPhoneBtn");
		awaitToast("绑定成功");
		assertEquals("13800000005", AccountService.accounts.get("mole_mgr").phone);
		plugin.doAccountManager();
		click("bindPhoneRL");
		// A second bind for an account that already has a phone is refused with a toast.
		awaitToast("您已经绑定了手机，不能重复绑定");
	}

	@Test
	public void aProtectedAccountWithoutAPhoneBindsThroughItsProtection() throws Exception {
		// The extra true argument marks the account protected; without a phone, its bind entry
		// opens the bind-other dialog instead of the plain one.
		AccountService.add("mole_safe", "secret15", null, true);
		plugin.doLogin();
		type("tm_account_edittext", "mole_safe");
		type("tm_account_pwd_edittext", "secret15");
		click("tm_account_login");
		awaitLogin("mole_safe");
		plugin.doAccountManager();
		click("bindPhoneRL");
		awaitDialog(BindPhoneOtherDialog.class);
	}

	@Test
	public void switchDialogLogsInFromTheHistoryList() throws Exception {
		AccountService.add("mole_kept", "secret13", null);
		LoginRecordsData records = new LoginRecordsData(activity);
		records.addLoginRecord("mole_typed", hash("secret14"), "no");
		records.addLoginRecord("mole_kept", hash("secret13"), "yes");
		// Logout opens the login dialog with its back button visible, the way into the account
		// switch dialog.
		plugin.doLogout();
		assertEquals(View.VISIBLE, view("loginBack").getVisibility());
		click("loginBack");
		click("switchAccountRL");
		ListView history = (ListView) view("historyLV");
		// Both records are listed, the one added last at position 0.
		assertEquals(2, history.getAdapter().getCount());
		// Picking the record not flagged to be remembered fills the account name and locks that
		// field instead of logging in.
		history.performItemClick(null, 1, 1);
		assertEquals("mole_typed", text("tm_account_edittext"));
		assertFalse(view("tm_account_edittext").isEnabled());
		// Picking the remembered record logs in straight away.
		history.performItemClick(null, 0, 0);
		awaitLogin("mole_kept");
	}

	@Test
	public void aSecondTapBeforeTheCodeArrivesLeavesOneCountdown() throws Exception {
		plugin.doLogin();
		click("tm_account_reg");
		click("phoneRegImageView");
		type("phoneNumberET", "13800000006");
		// Checked once in the phone registration dialog and again in the password change dialog.
		tapTwiceForACode();
		dialog().dismiss();
		login("13800000007", "secret16", "13800000007");
		plugin.doAccountManager();
		click("changePwdRL");
		tapTwiceForACode();
	}

	@Test
	public void emptyPhoneNumberIsRefusedWithoutARequest() throws Exception {
		plugin.doLogin();
		click("tm_account_reg");
		click("phoneRegImageView");
		type("phoneNumberET", "");
		click("vfcodeImageView");
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// An empty number is refused with a toast before any request goes out.
		assertTrue(server.requests("index.php").isEmpty());
	}

	private void login(String name, String pwd, String phone) throws Exception {
		AccountService.add(name, pwd, phone);
		plugin.doLogin();
		type("tm_account_edittext", name);
		type("tm_account_pwd_edittext", pwd);
		click("tm_account_login");
		awaitLogin(name);
	}

	/** The game heard of the login and reads the account from the plugin. */
	private void awaitLogin(final String name) throws Exception {
		// The next recorded LoginWrapper result must be a success from this plugin.
		assertEquals("LoginQualelio 0", PluginShadows.next());
		assertEquals(name, plugin.getNickName());
		// The user id must be the one the account service assigned to that name.
		assertEquals(AccountService.accounts.get(name).userid, plugin.getUserId());
		assertFalse(plugin.getSession().isEmpty());
	}

	/** Asks for a code for the phone (null: the one filled in) and types the code the phone got. */
	private void requestCode(String phone) throws Exception {
		// With null, the number already in the field is used; the code is looked up under whatever
		// number the field holds once the countdown shows.
		if (phone != null) {
			type("phoneNumberET", phone);
		}
		click("vfcodeImageView");
		awaitCountdown();
		type("vfcodeEditText", AccountService.codes.get(text("phoneNumberET")));
	}

	/** Taps for a code twice before the first answer: once both answers are in, one countdown timer runs. */
	private void tapTwiceForACode() throws Exception {
		// Threads alive before the taps, so only timer threads started by these taps are counted.
		final Set<Thread> before = Thread.getAllStackTraces().keySet();
		click("vfcodeImageView");
		click("vfcodeImageView");
		await(new Callable<Boolean>() {
			public Boolean call() {
				int timers = 0;
				for (Thread thread : Thread.getAllStackTraces().keySet()) {
					// Each new thread whose name starts with Timer- counts as one started
					// countdown.
					timers += thread.getName().startsWith("Timer-") && !before.contains(thread) ? 1 : 0;
				}
				for (Dialog shown : ShadowDialog.getShownDialogs()) {
					// A showing progress dialog means an answer is still pending, so the check
					// keeps waiting.
					if (shown instanceof ProgressDialog && shown.isShowing()) {
						return false;
					}
				}
				// Two taps must have left exactly one new timer thread.
				return timers == 1;
			}
		});
	}

	private void awaitCountdown() throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				// Done once the label ends with the countdown wording.
				return text("readSecondTextView").endsWith("秒后重新获取");
			}
		});
	}

	private void awaitDialog(final Class<?> type) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return type.isInstance(dialog());
			}
		});
	}

	private void awaitToast(final String text) throws Exception {
		await(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	/** The account dialog on top (loading progress aside). */
	private Dialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Scans from the newest dialog down, skipping hidden and progress dialogs; null when none
		// shows.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && !(shown.get(i) instanceof ProgressDialog)) {
				return shown.get(i);
			}
		}
		return null;
	}

	private View view(String id) {
		// Looks the id up by resource name in the top dialog only, so a view that dialog lacks
		// comes back null and the caller fails on it.
		return dialog().findViewById(Util.getResId(activity, id, "id"));
	}

	private String text(String id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void type(String id, String text) {
		((EditText) view(id)).setText(text);
	}

	private void click(String id) {
		view(id).performClick();
	}

	private static String hash(String pwd) {
		return Util.MD5(Util.MD5(pwd));
	}
}
