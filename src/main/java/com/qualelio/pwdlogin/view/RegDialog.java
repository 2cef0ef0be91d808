/*
 * Shows a registration dialog that cannot be cancelled. It has two visible tabs: a phone tab
 * (number, SMS verification code, password) and a custom-account tab (username, password,
 * confirmation). A third, code-less phone panel is only ever hidden here, though its fields are
 * read. onCreate binds views by resource name, picks the starting tab from whether a SIM card is
 * present, and builds the countdown Handler. onClick routes the clicks of all ten buttons it
 * registers. Requesting a code starts a Timer whose ticks post to that Handler, which updates the
 * countdown label on the UI thread and re-enables the button at zero; each path that leaves the
 * dialog cancels the Timer first.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.android.pay.Constant;
import com.qualelio.android.stat.StateSubject;
import com.qualelio.pwdlogin.common.CommonResponse;
import com.qualelio.pwdlogin.common.GlobalVars;
import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.PhoneRegManager;
import com.qualelio.pwdlogin.service.PhoneRegNovcManager;
import com.qualelio.pwdlogin.service.RegManager;
import com.qualelio.pwdlogin.service.RegResponse;
import com.qualelio.pwdlogin.service.QualelioLogin;
import com.qualelio.pwdlogin.service.VfcodeManager;

import java.util.Timer;
import java.util.TimerTask;

public class RegDialog extends Dialog implements View.OnClickListener
{

	private ImageView loginBtnImageView, regBtnImageView, vfcodeImageView, customRegImageView, phoneRegImageView,
			phoneloginBtn, phoneregBtn, phoneNovcloginBtn, phoneNovcregBtn, removeImageView;

	private EditText phoneNumberET, vfcodeEditText, confirmPwdEditText, usernameEditText, pwdEditText, phoneRegPwdET,
			phoneNumberNovcET, phoneNovcEditText, pwdNovcEditText;

	private TextView readSecondTextView, customRegTextView, phoneRegTextView;

	private RelativeLayout customRegRelativeLayout, phoneRegRelativeLayout, phoneNovcRegRelativeLayout, titleRl;

	/**
	 * Set to true only after a successful verification-code phone registration, just before login
	 * starts; this class never resets it, and being static it outlives the dialog.
	 */
	public static boolean phoneRegFlag = false;

	/**
	 * Countdown value in seconds, set to 30 when a code is sent and lowered by the timer thread on
	 * each tick.
	 */
	private int vfcodeTimes;

	/**
	 * False while a countdown runs; the code button's click branch returns early until the handler
	 * sets it back at zero.
	 */
	private boolean vfcodeEnable = true;

	private Timer vfcodeTimer;

	private Activity activity;

	/**
	 * Read from the device in onCreate only when a SIM is present, otherwise null. It is refilled
	 * into the phone field on switching to the phone tab and tested for 11 characters on switching
	 * to the custom tab.
	 */
	private String phoneNumber;

	/**
	 * Static, so the register-by-phone or register-by-self-defined statistic is sent at most once
	 * per process for each mode, across all instances of this dialog.
	 */
	private static boolean isFirstPhoneRegister = true;
	private static boolean isFirstCustomRegister = true;

	public RegDialog( Activity context)
	{
		// The theme style is looked up by name at runtime; the Activity is kept because later
		// dialogs and all resource lookups are given it directly.
		super(context, Util.getResId(context, "tm_account_dialog_theme", "style"));
		activity = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(Util.getResId(activity, "tm_account_reg", "layout"));
		// Not cancelable, so back presses and outside touches do not close it; in this class it
		// closes only through the dismiss calls in onClick.
		setCancelable(false);

		// 标题，登录与注册的切换
		titleRl = (RelativeLayout) findViewById(Util.getResId(activity, "tm_account_title_rl", "id"));

		loginBtnImageView = (ImageView) findViewById(Util.getResId(activity, "loginBtn", "id"));
		regBtnImageView = (ImageView) findViewById(Util.getResId(activity, "regBtn", "id"));

		// 验证码
		vfcodeImageView = (ImageView) findViewById(Util.getResId(activity, "vfcodeImageView", "id"));

		// 自定义用户注册
		customRegImageView = (ImageView) findViewById(Util.getResId(activity, "customRegImageView", "id"));
		customRegTextView = (TextView) findViewById(Util.getResId(activity, "customRegTextView", "id"));

		// 手机号注册
		phoneregBtn = (ImageView) findViewById(Util.getResId(activity, "phoneregBtn", "id"));

		// 手机号注册界面的登录按钮
		phoneloginBtn = (ImageView) findViewById(Util.getResId(activity, "phoneloginBtn", "id"));

		// 用户名输入框的删除按钮
		removeImageView = (ImageView) findViewById(Util.getResId(activity, "tm_account_close_input", "id"));

		phoneNovcloginBtn = (ImageView) findViewById(Util.getResId(activity, "phoneNovcloginBtn", "id"));

		phoneNovcregBtn = (ImageView) findViewById(Util.getResId(activity, "phoneNovcregBtn", "id"));

		// 快速注册
		phoneRegImageView = (ImageView) findViewById(Util.getResId(activity, "phoneRegImageView", "id"));
		phoneRegTextView = (TextView) findViewById(Util.getResId(activity, "phoneRegTextView", "id"));

		// 自定义账号注册
		customRegRelativeLayout = (RelativeLayout) findViewById(Util.getResId(activity, "customReg", "id"));

		// 快速注册
		phoneRegRelativeLayout = (RelativeLayout) findViewById(Util.getResId(activity, "phoneReg", "id"));

		phoneNovcRegRelativeLayout = (RelativeLayout) findViewById(Util.getResId(activity, "phoneRegNovc", "id"));

		// 读秒
		readSecondTextView = (TextView) findViewById(Util.getResId(activity, "readSecondTextView", "id"));

		phoneNumberET = (EditText) findViewById(Util.getResId(activity, "phoneNumberET", "id"));
		// 不带验证码
		phoneNumberNovcET = (EditText) findViewById(Util.getResId(activity, "phoneNovcEditText", "id"));

		vfcodeEditText = (EditText) findViewById(Util.getResId(activity, "vfcodeEditText", "id"));

		phoneRegPwdET = (EditText) findViewById(Util.getResId(activity, "phoneRegPwdET", "id"));

		usernameEditText = (EditText) findViewById(Util.getResId(activity, "username", "id"));

		pwdEditText = (EditText) findViewById(Util.getResId(activity, "pwd", "id"));

		confirmPwdEditText = (EditText) findViewById(Util.getResId(activity, "confirmPwd", "id"));

		// 不带验证码
		phoneNovcEditText = (EditText) findViewById(Util.getResId(activity, "phoneNovcEditText", "id"));
		// 不带验证码的密码
		pwdNovcEditText = (EditText) findViewById(Util.getResId(activity, "pwdNovcEditText", "id"));

		phoneNovcloginBtn.setOnClickListener(this);
		phoneregBtn.setOnClickListener(this);
		phoneloginBtn.setOnClickListener(this);
		removeImageView.setOnClickListener(this);
		phoneNovcregBtn.setOnClickListener(this);

		vfcodeImageView.setOnClickListener(this);
		customRegImageView.setOnClickListener(this);
		phoneRegImageView.setOnClickListener(this);

		loginBtnImageView.setOnClickListener(this);
		regBtnImageView.setOnClickListener(this);

		// Giving the title bar focus keeps any input field from starting focused when the dialog
		// opens.
		titleRl.setFocusable(true);
		titleRl.setFocusableInTouchMode(true);
		titleRl.requestFocus();

		TextView accountTextView = (TextView) findViewById(Util.getResId(activity, "accountTextView", "id"));
		// Html.fromHtml turns each &nbsp; into a non-breaking space, pushing the two characters
		// apart within the label.
		accountTextView.setText(Html.fromHtml("<html>帐&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;号</html>"));

		TextView pwdTextView = (TextView) findViewById(Util.getResId(activity, "pwdTextView", "id"));
		pwdTextView.setText(Html.fromHtml("<html>密&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;码</html>"));

		TextView confirmPwdTextView = (TextView) findViewById(Util.getResId(activity, "confirmPwdTextView", "id"));
		confirmPwdTextView.setText(Html.fromHtml("<html>确认密码</html>"));

		// Only the username field is watched, to show or hide its clear button.
		usernameEditText.addTextChangedListener(textWatcher);

		/**
		 * 统计快速注册， 自定义注册的次数
		 */
		if (true == Util.hasSimCard(activity))
		{
			// With a SIM the phone tab starts selected and its number field is prefilled; the
			// selected tab gets #0666BC text and the tm_phone_reg image, the other white text and
			// no image.
			if (isFirstPhoneRegister) // 首次显示
			{
				StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_BY_PHONE, "", QualelioLogin.getInstance()
						.getGameId()
						+ "", "");
				isFirstPhoneRegister = false;
			}

			customRegImageView.setImageDrawable(null);
			customRegTextView.setTextColor(Color.parseColor("#FFFFFF"));

			phoneRegImageView.setImageResource(Util.getResId(activity, "tm_phone_reg", "drawable"));
			phoneRegTextView.setTextColor(Color.parseColor("#0666BC"));

			phoneNumber = Util.getPhoneNumber(activity);

			phoneRegRelativeLayout.setVisibility(View.VISIBLE);
			customRegRelativeLayout.setVisibility(View.GONE);
			phoneNovcRegRelativeLayout.setVisibility(View.GONE);

			// 填入手机号
			phoneNumberET.setText(phoneNumber);

		} else
		{
			// Without a SIM, phoneNumber is never assigned and stays null, so the custom tab
			// starts selected and any later switch to it resets the phone tab.
			if (isFirstCustomRegister) // 首次显示
			{
				StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_BY_SELFDEFINE, "", QualelioLogin.getInstance()
						.getGameId()
						+ "", "");

				isFirstCustomRegister = false;
			}
			phoneNovcRegRelativeLayout.setVisibility(View.GONE);
			phoneRegRelativeLayout.setVisibility(View.GONE);
			customRegRelativeLayout.setVisibility(View.VISIBLE);

			phoneRegImageView.setImageDrawable(null);
			phoneRegTextView.setTextColor(Color.parseColor("#FFFFFF"));

			customRegTextView.setTextColor(Color.parseColor("#0666BC"));
			customRegImageView.setImageResource(Util.getResId(activity, "tm_phone_reg", "drawable"));
		}

		// Created here on the UI thread, so messages posted from the Timer thread run
		// handleMessage on that thread and may touch views. msg.what carries the remaining
		// seconds: positive values show the countdown at 14dip, while zero or less restores the
		// enabled image and label at 16dip.
		vfcodeHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				if (msg.what > 0)
				{
					readSecondTextView.setText(msg.what + "秒后重新获取");
					readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
				} else
				{
					// Zero and below both take this branch, so a tick that arrives after zero only
					// repeats the reset.
					if (vfcodeTimer != null)
					{
						vfcodeTimer.cancel();
					}
					vfcodeImageView.setImageResource(Util.getResId(activity, "tm_account_vfcode", "drawable"));
					vfcodeEnable = true;
					readSecondTextView.setText("获取验证码");
					readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				}
			}

		};
	}

	/**
	 * Initialized as a field before the constructor body runs, so it exists when onCreate attaches
	 * it; it reads the username field directly, which is the same text as s here.
	 */
	private TextWatcher textWatcher = new TextWatcher()
	{

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

			String usernameString = usernameEditText.getText().toString();
			int len = usernameString.length();
			if (len > 0)
			{
				removeImageView.setVisibility(View.VISIBLE);
			} else
			{
				// INVISIBLE rather than GONE keeps the clear button's space in the layout.
				removeImageView.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void afterTextChanged(Editable s)
		{

		}
	};

	/**
	 * Assigned in onCreate; the timer task posts to it, so a countdown can only start after
	 * onCreate has run.
	 */
	private Handler vfcodeHandler;

	/**
	 * Each click is tested against the button ids with separate if statements, not else-if, so
	 * only the branch whose id matches acts; only the code-request branch can return early.
	 */
	@Override
	public void onClick(View v)
	{
		if (regBtnImageView.getId() == v.getId())
		{
			// This dialog does no checks of its own; the three raw values go to RegManager.doReg,
			// which answers through regSuc or regFail.
			String userName = usernameEditText.getText().toString();
			String pwd = pwdEditText.getText().toString();
			String confirmPwd = confirmPwdEditText.getText().toString();

			RegManager regManager = new RegManager(getContext());
			regManager.doReg(userName, pwd, confirmPwd, new RegResponse()
			{
				@Override
				public void regSuc(String userName, String pwd)
				{
					// Dismiss and cancel the countdown first, then report success with the source
					// selfdefine and the new username before offering phone binding with the same
					// credentials.
					RegDialog.this.dismiss();

					if (vfcodeTimer != null)
					{
						vfcodeTimer.cancel();
					}

					StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_SUCCESS, "selfdefine", QualelioLogin
							.getInstance().getGameId()
							+ "", userName);
					isFirstCustomRegister = false;
					BindPhoneAfterRegDialog bindPhoneAfterRegDialog = new BindPhoneAfterRegDialog(activity, userName,pwd);
					bindPhoneAfterRegDialog.show();
					
				}

				@Override
				public void regFail(int errorCode, String errorInfo)
				{
					// Failures only show errorInfo; the dialog and its fields stay as they are so
					// the user can retry.
					Toast.makeText(getContext(), errorInfo, Toast.LENGTH_LONG).show();
				}

			});
		}

		// Clearing the text fires the watcher, which hides this button again.
		if (removeImageView.getId() == v.getId())
		{
			usernameEditText.setText("");
		}

		// 已有账号
		if (loginBtnImageView.getId() == v.getId())
		{
			// 显示登录界面
			RegDialog.this.dismiss();

			// The timer is not tied to the dialog's lifetime, so without this cancel its task
			// would keep posting ticks after dismissal.
			if (vfcodeTimer != null)
			{
				vfcodeTimer.cancel();
			}

			AccountSwitchDialog accountSwitchDialog = new AccountSwitchDialog(activity);
			accountSwitchDialog.show();
		}

		// Switching tabs swaps the highlight to this tab and hides the other two panels, including
		// the code-less one.
		if (customRegImageView.getId() == v.getId()) //自定义注册界面
		{
			phoneRegImageView.setImageDrawable(null);
			phoneRegTextView.setTextColor(Color.parseColor("#FFFFFF"));

			customRegTextView.setTextColor(Color.parseColor("#0666BC"));
			customRegImageView.setImageResource(Util.getResId(activity, "tm_phone_reg", "drawable"));

			phoneRegRelativeLayout.setVisibility(View.GONE);
			customRegRelativeLayout.setVisibility(View.VISIBLE);
			phoneNovcRegRelativeLayout.setVisibility(View.GONE);

			if (isFirstCustomRegister) // 首次点击
			{
				StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_BY_SELFDEFINE, "", QualelioLogin.getInstance()
						.getGameId()
						+ "", "");

				isFirstCustomRegister = false;
			}

			// The phone tab's state is kept only when the stored device number has exactly 11
			// characters. A null number or one of 13 characters cancels any running countdown,
			// re-enables the code button and clears the phone number, code and password fields.
			if (phoneNumber == null || !(phoneNumber.length() == 11))
			{
				if (vfcodeTimer != null)
				{
					vfcodeTimer.cancel();
				}
				vfcodeEnable = true;
				readSecondTextView.setText("获取验证码");
				readSecondTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				vfcodeImageView.setImageResource(Util.getResId(activity, "tm_account_vfcode", "drawable"));
				phoneNumberET.setText("");
				vfcodeEditText.setText("");
				phoneRegPwdET.setText("");
			}
		}

		// Switching to the phone tab always refills the number field from the stored device
		// number, discarding whatever was typed, and clears all three custom-account fields.
		if (phoneRegImageView.getId() == v.getId())
		{
			customRegImageView.setImageDrawable(null);
			customRegTextView.setTextColor(Color.parseColor("#FFFFFF"));

			phoneRegTextView.setTextColor(Color.parseColor("#0666BC"));
			phoneRegImageView.setImageResource(Util.getResId(activity, "tm_phone_reg", "drawable"));

			if (isFirstPhoneRegister) // 首次点击
			{
				StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_BY_PHONE, "", QualelioLogin.getInstance()
						.getGameId()
						+ "", "");
				isFirstPhoneRegister = false;
			}

			phoneRegRelativeLayout.setVisibility(View.VISIBLE);
			customRegRelativeLayout.setVisibility(View.GONE);
			phoneNovcRegRelativeLayout.setVisibility(View.GONE);

			// 填入手机号
			phoneNumberET.setText(phoneNumber);
			usernameEditText.setText("");
			pwdEditText.setText("");
			confirmPwdEditText.setText("");

		}

		/**
		 * 点击获取验证码
		 */
		if (vfcodeImageView.getId() == v.getId())
		{
			// Once a code has been sent, further clicks are ignored until the handler re-enables
			// the button at zero.
			if (!vfcodeEnable)
			{
				return;
			}

			// This local shadows the field and holds whatever is currently typed, not the device
			// number.
			String phoneNumber = phoneNumberET.getText().toString();

			VfcodeManager vfcodeManager = new VfcodeManager();

			vfcodeManager.getVfcode(activity, GlobalVars.VfCodeType.regPhone, phoneNumber, new CommonResponse()
			{
				@Override
				public void onResponse(int errorCode, String errorInfo)
				{
					if (errorCode == 0)
					{
						// In debug mode the test code is filled in and the field locked; the
						// register branch below also substitutes the same test code.
						if (QualelioLogin.getInstance().isDebugMode())
						{
							vfcodeEditText.setText(VfcodeManager.vfcode_test);
							vfcodeEditText.setEnabled(false);
						}

						// An earlier timer is cancelled before the new one is made, so the old
						// task does not keep posting alongside the new one.
						if (vfcodeTimer != null)
						{
							vfcodeTimer.cancel();
						}
						vfcodeTimer = new Timer();
						// Trace: the first tick, 10 ms after scheduling, posts 30, then one posts
						// per second. So 1 is shown about 29 seconds later, and 0 arrives about 30
						// seconds in and resets the button.
						vfcodeTimes = 30;
						vfcodeImageView.setImageResource(Util.getResId(activity, "tm_account_vfcode_unable",
								"drawable"));
						vfcodeEnable = false;
						vfcodeTimer.schedule(new TimerTask()
						{
							@Override
							public void run()
							{
								Message message = new Message();
								// Post-decrement: the message carries the value before it is
								// lowered, so 30 is the first number shown.
								message.what = vfcodeTimes--;
								vfcodeHandler.sendMessage(message);
							}

						}, 10, 1000);

					} else
					{
						Toast.makeText(activity, errorInfo, Toast.LENGTH_SHORT).show();
					}

				}
			});
		}

		// 带验证码
		if (phoneloginBtn.getId() == v.getId())
		{
			// 显示登录界面
			RegDialog.this.dismiss();

			if (vfcodeTimer != null)
			{
				vfcodeTimer.cancel();
			}

			AccountSwitchDialog accountSwitchDialog = new AccountSwitchDialog(activity);
			// Unlike the plain login button, both phone-panel login buttons call
			// setmIsAccountManager(true) before showing the switch dialog.
			accountSwitchDialog.setmIsAccountManager(true);
			accountSwitchDialog.show();
		}

		if (phoneNovcloginBtn.getId() == v.getId())
		{
			// 显示登录界面
			RegDialog.this.dismiss();

			if (vfcodeTimer != null)
			{
				vfcodeTimer.cancel();
			}

			AccountSwitchDialog accountSwitchDialog = new AccountSwitchDialog(activity);
			accountSwitchDialog.setmIsAccountManager(true);
			accountSwitchDialog.show();
		}

		// 带验证码
		if (phoneregBtn.getId() == v.getId())
		{
			PhoneRegManager phoneRegManager = new PhoneRegManager();

			String phoneNumber = phoneNumberET.getText().toString();

			String vfcode = vfcodeEditText.getText().toString();
			// In debug mode the typed code is ignored and VfcodeManager.vfcode_test is sent
			// instead.
			if (QualelioLogin.getInstance().isDebugMode())
			{
				vfcode = VfcodeManager.vfcode_test;
			}

			String pwd = phoneRegPwdET.getText().toString();

			phoneRegManager.onPhoneReg(activity, phoneNumber, vfcode, pwd, new RegResponse()
			{
				@Override
				public void regSuc(String userName, String pwd)
				{
					RegDialog.this.dismiss();
					StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_SUCCESS, "phone", QualelioLogin.getInstance()
							.getGameId()
							+ "", userName);
					if (vfcodeTimer != null)
					{
						vfcodeTimer.cancel();
					}

					// The static phoneRegFlag is raised only on this path; the code-less
					// registration below does not set it.
					phoneRegFlag = true;

					LoginDialog loginDialog = new LoginDialog(activity);
					// The LoginDialog is not shown here; its onLogin is called directly with the
					// new credentials and the literal yes.
					loginDialog.onLogin(userName, pwd, "yes");
				}

				@Override
				public void regFail(int errorCode, String errorInfo)
				{
					Toast.makeText(getContext(), errorInfo, Toast.LENGTH_LONG).show();
				}
			});
		}

		// 不带验证码
		if (phoneNovcregBtn.getId() == v.getId())
		{
			// The code-less panel stays hidden throughout this class, so its fields are read as
			// they stand; PhoneRegNovcManager receives only the number and password.
			PhoneRegNovcManager phoneRegNovcManager = new PhoneRegNovcManager(activity);

			String phoneNumber = phoneNovcEditText.getText().toString();

			String pwd = pwdNovcEditText.getText().toString();

			phoneRegNovcManager.doRegNovc(phoneNumber, pwd, new RegResponse()
			{
				@Override
				public void regSuc(String userName, String pwd)
				{
					RegDialog.this.dismiss();

					if (vfcodeTimer != null)
					{
						vfcodeTimer.cancel();
					}

					StateSubject.setRegisterState(Constant.QUALELIO_REGISTER_SUCCESS, "phone", QualelioLogin.getInstance()
							.getGameId()
							+ "", userName);

					// Same hand-off as the verification-code path: login starts straight away with
					// the returned username and password.
					LoginDialog loginDialog = new LoginDialog(activity);
					loginDialog.onLogin(userName, pwd, "yes");
				}

				@Override
				public void regFail(int errorCode, String errorInfo)
				{
					Toast.makeText(getContext(), errorInfo, Toast.LENGTH_LONG).show();
				}
			});
		}

	}
}
