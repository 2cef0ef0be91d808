/*
 * Shows a dialog for switching accounts. It has two modes: a list of past logins read from
 * LoginRecordsManager, and a username and password form. onCreate finds each view by resource name
 * through Util.getResId, sets this class as the click listener for most controls, and fills the
 * list from the stored records. Tapping a history row whose password was remembered logs in at
 * once; any other row opens the form with that username locked. Both login paths store the user,
 * id and session on QualelioLogin before they call its registered login response.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.AccountManager;
import com.qualelio.pwdlogin.service.LoginManager;
import com.qualelio.pwdlogin.service.LoginRecordsManager;
import com.qualelio.pwdlogin.service.LoginResponse;
import com.qualelio.pwdlogin.service.QualelioLogin;

import java.util.List;
import java.util.Map;

public class AccountSwitchDialog extends Dialog implements android.view.View.OnClickListener{

	private ImageView back;
	private TextView oldAccountLoginTV;
	private TextView otherAccountLoginTV;
	private RelativeLayout oldAccountLoginRT;
	private RelativeLayout otherAccountLoginRT;
	private RelativeLayout accountInputRL;
	private RelativeLayout pwdInputRL;
	private RelativeLayout pwdManagerRL;
	private RelativeLayout loginRegBtnRL;
	private ListView historyLV;
    private EditText accountEditText; 
    private EditText pwdEditText;
    private ImageView selectImageView;
    private ImageView removeImageView;
    private TextView selectTextView;
    private TextView forgetPwdTextView;
    private ImageView regImageView;
    private ImageView loginImageView;
    /**
     * Starts checked. The remember image and its label both flip it, and pressing the login button
     * turns it into "yes" or "no".
     */
    private boolean rememberPwdFlag=true;
    /**
     * Read only once, inside onCreate, which runs when the dialog is first shown. So
     * setmIsAccountManager must be called before show() for the back arrow to appear.
     */
    private boolean mIsAccountManager = false;
	private Activity activity;
	/**
	 * Backs the history list, and onItemClick reads rows from it by index. It must stay the same
	 * list object that is handed to simpleAdapter.
	 */
	private List<Map<String,String>> list;
	private SimpleAdapter simpleAdapter;
	public AccountSwitchDialog(Activity pactivity){
		// The theme, like every layout, id and drawable here, is looked up by name at runtime
		// instead of through generated R constants.
		super(pactivity,Util.getResId(pactivity, "tm_account_dialog_theme", "style"));
		this.activity = pactivity;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(Util.getResId(activity, "tm_account_account_switch", "layout"));
		// The back key cannot cancel the dialog, so it closes only through the dismiss() calls in
		// the handlers below.
		this.setCancelable(false);
		oldAccountLoginTV = (TextView) findViewById(Util.getResId(activity, "oldAccountLoginTV", "id"));
		otherAccountLoginTV = (TextView) findViewById(Util.getResId(activity, "otherAccountLoginTV", "id"));
		oldAccountLoginRT = (RelativeLayout) findViewById(Util.getResId(activity, "oldAccountLoginRT", "id"));
		otherAccountLoginRT = (RelativeLayout) findViewById(Util.getResId(activity, "otherAccountLoginRT", "id"));
		historyLV = (ListView) findViewById(Util.getResId(activity, "historyLV", "id"));
		accountEditText = (EditText) findViewById(Util.getResId(activity, "tm_account_edittext", "id"));
		pwdEditText = (EditText) findViewById(Util.getResId(activity, "tm_account_pwd_edittext", "id"));
        removeImageView=(ImageView) findViewById(Util.getResId(activity, "tm_account_close_input", "id"));
        selectImageView=(ImageView) findViewById(Util.getResId(activity, "tm_account_selected", "id"));
        selectTextView=(TextView) findViewById(Util.getResId(activity,"tm_account_selected_text","id"));
        forgetPwdTextView=(TextView) findViewById(Util.getResId(activity, "tm_account_forget_pwd", "id")); 
        regImageView=(ImageView) findViewById(Util.getResId(activity, "tm_account_reg", "id"));
        loginImageView=(ImageView) findViewById(Util.getResId(activity, "tm_account_login", "id"));
        oldAccountLoginRT.setOnClickListener(this);
        accountInputRL = (RelativeLayout) findViewById(Util.getResId(activity, "accountInputRL", "id"));
        pwdInputRL = (RelativeLayout) findViewById(Util.getResId(activity, "pwdInputRL", "id"));
        pwdManagerRL = (RelativeLayout) findViewById(Util.getResId(activity, "pwdManagerRL", "id"));
        loginRegBtnRL = (RelativeLayout) findViewById(Util.getResId(activity, "loginRegBtnRL", "id"));
        back=(ImageView)findViewById(Util.getResId(activity, "back", "id"));
        back.setOnClickListener(this);
        // The flag is consumed here: after it shows the arrow, it goes back to false.
        if (mIsAccountManager) {
        	back.setVisibility(View.VISIBLE);
        	mIsAccountManager = false;
        }else {
        	back.setVisibility(View.GONE);
		}
        historyLV.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// SimpleAdapter reports a row's position as its item id, so id indexes list
				// directly. For example, the third row gives id 2, which is list.get(2).
				int index = (int)id;
				String isRemember = list.get(index).get("isRemember");
				String userName = list.get(index).get("userName");
				String pwd = list.get(index).get("pwd");
				// The password was remembered, so this dialog closes and the stored pwd is sent
				// straight to doLogin. This call passes true as the fourth argument, where onLogin
				// passes false.
				if ("yes".equals(isRemember)) {
					dismiss();
		       		LoginManager loginManager = new LoginManager(activity);
		       		loginManager.doLogin(userName, pwd, "yes", true,  new LoginResponse() {
		       			@Override
		       			public void loginSuc(String userName, String userId, String session) {
		       				QualelioLogin.getInstance().setUserId(userId);
		       				QualelioLogin.getInstance().setUserName(userName);
		       				QualelioLogin.getInstance().setSession(session);
		       				Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show();
		       				// The session is stored on QualelioLogin before the app's registered
		       				// response is told of the login.
		       				QualelioLogin.getInstance().getmLoginResponse().loginSuc(userName, userId, session);
		       			}
		       			public void loginFail(int errorCode, String errorInfo) {
		       				Toast.makeText(activity, errorInfo, Toast.LENGTH_LONG).show();
		       				// This dialog was already dismissed, so a failure opens a fresh one.
		       				// Its mIsAccountManager was never set, so it shows no back arrow.
		       				AccountSwitchDialog dialog = new AccountSwitchDialog(activity);
		       				dialog.show();
		       			}
		       		});
				}else {
					// The password was not remembered. The form opens with the chosen username
					// filled in and not editable, and the user types only the password.
					oldAccountLoginTV.setVisibility(View.VISIBLE);
					otherAccountLoginTV.setVisibility(View.GONE);
					accountInputRL.setVisibility(View.VISIBLE);
					pwdInputRL.setVisibility(View.VISIBLE);
					pwdManagerRL.setVisibility(View.VISIBLE);
					loginRegBtnRL.setVisibility(View.VISIBLE);
					historyLV.setVisibility(View.GONE);
					accountEditText.setText(userName);
			        accountEditText.setEnabled(false);
			        // This must come after setText, because the text watcher has just made the
			        // clear button visible for the non-empty name.
			        removeImageView.setVisibility(View.GONE);
				}
			}
		});
        otherAccountLoginRT.setOnClickListener(this);
        loginImageView.setOnClickListener(this);
        regImageView.setOnClickListener(this);
        forgetPwdTextView.setOnClickListener(this);
        selectTextView.setOnClickListener(this);
        selectImageView.setOnClickListener(this);
        removeImageView.setOnClickListener(this);
        accountEditText.addTextChangedListener(textWatcher);
        // Touching the history header moves focus off the edit fields and hides the soft keyboard.
        // It returns false so the click listener on the same view still runs.
        oldAccountLoginRT.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				oldAccountLoginRT.setFocusable(true);
				oldAccountLoginRT.setFocusableInTouchMode(true);
				oldAccountLoginRT.requestFocus();
				InputMethodManager inputManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(oldAccountLoginRT.getWindowToken(),0);
				return false;
			}
		});
        // list is assigned before the adapter is built, so the item listener above always finds it
        // set by the time a row can be tapped.
        LoginRecordsManager loginRecordsManager = new LoginRecordsManager(activity);
        list = loginRecordsManager.getAllLoginRecords2Map();
        simpleAdapter = new SimpleAdapter(activity, list, 
        		Util.getResId(activity, "tm_account_history_cell", "layout"), 
        		new String[]{"userName"}, new int[]{Util.getResId(activity, "usernameTV", "id")});
		historyLV.setAdapter(simpleAdapter);
	}
	/**
	 * 帐号输入框有内容时显示清除按钮，否则隐藏
	 */
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// It checks the field's current text rather than s. INVISIBLE keeps the button's space
			// in the layout, while GONE, used elsewhere, collapses it.
			int len =	accountEditText.getText().toString().length();
			if(len > 0){
				removeImageView.setVisibility(View.VISIBLE);
            }else{
            	removeImageView.setVisibility(View.INVISIBLE);
            }
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	/**
	 * One listener handles every wired view and tells them apart by id. Back goes to
	 * AccountManagerDialog. All other ids go through separate if checks, and each check matches
	 * only its own view.
	 */
	public void onClick(View view){
		int id = view.getId();
		if(id == back.getId()){
			dismiss();
			AccountManagerDialog dialog = new AccountManagerDialog(activity);
    		dialog.show();
		}else {
			// History mode hides the whole form and shows only the list of past logins.
			if(oldAccountLoginRT.getId() == id){
				oldAccountLoginTV.setVisibility(View.VISIBLE);
				otherAccountLoginTV.setVisibility(View.GONE);
				accountInputRL.setVisibility(View.GONE);
				pwdInputRL.setVisibility(View.GONE);
				pwdManagerRL.setVisibility(View.GONE);
				loginRegBtnRL.setVisibility(View.GONE);
				historyLV.setVisibility(View.VISIBLE);
			}
			// New-account mode clears the username field and enables it again after a history row
			// may have locked it. Clearing the field makes the watcher set the clear button to
			// INVISIBLE, and the next lines then set it to GONE.
			if(otherAccountLoginRT.getId() == id){
				oldAccountLoginTV.setVisibility(View.GONE);
				otherAccountLoginTV.setVisibility(View.VISIBLE);
				accountInputRL.setVisibility(View.VISIBLE);
				pwdInputRL.setVisibility(View.VISIBLE);
				pwdManagerRL.setVisibility(View.VISIBLE);
				loginRegBtnRL.setVisibility(View.VISIBLE);
				historyLV.setVisibility(View.GONE);
				accountEditText.setText("");
				accountEditText.setEnabled(true);
				removeImageView.setVisibility(View.GONE);
			}
			//清除
			if(removeImageView.getId()==id){
				accountEditText.setText("");
			}
			//记住密码勾上或去掉
			if(selectImageView.getId()==id||selectTextView.getId()==id){
				// Each tap flips the flag and swaps the checkbox image to match, so the two always
				// agree.
				if(rememberPwdFlag) {
					selectImageView.setImageResource(Util.getResId(activity, "tm_btn_unselect", "drawable"));
					rememberPwdFlag=false;
				}
				else {
					selectImageView.setImageResource(Util.getResId(activity, "tm_btn_selected", "drawable"));
					rememberPwdFlag=true;
				}
			}
			//进入找回密码界面
			if(forgetPwdTextView.getId()==id){
				AccountManager.accountManagerPageShow(activity, null, null);
				
			}
			//进入注册界面
			if(regImageView.getId() == id){
				this.dismiss();
				RegDialog regDialog = new RegDialog(activity);
				regDialog.show();
			}
			//进行登录
			if (loginImageView.getId() == id) {
				String userName = accountEditText.getText().toString();
				String pwd = pwdEditText.getText().toString();
				// doLogin takes the remember choice as the string "yes" or "no", not as a boolean.
				String isRemember="no";
				if(rememberPwdFlag) {
					isRemember="yes";
				}
				this.onLogin(userName, pwd, isRemember);
			}
		}
	}
	/**
	 * Logs in with the given credentials. On success it closes the dialog, shows a full-width
	 * custom toast with the user name, stores the session on QualelioLogin, and then calls the
	 * app's registered response. On failure it only shows the error text and leaves the dialog
	 * open for another try.
	 */
	public void onLogin(String userName, String pwd, String isRemember) {
		final LoginManager loginManager = new LoginManager(activity);
		loginManager.doLogin(userName, pwd, isRemember, false,  new LoginResponse() {
			@Override
			public void loginSuc(String userName, String userId, String session) {
				//关闭登录面板
				dismiss();
				//嵌入登录成功提示布局
				LayoutInflater inflater =getLayoutInflater();
				View loginSuc =inflater.inflate(Util.getResId(activity, "tm_account_login_suc", "layout"), null);
				TextView loginSucTextView=(TextView) loginSuc.findViewById(Util.getResId(activity, "userNameTextView", "id"));
				loginSucTextView.setText(userName);
				Toast toast = new Toast(getContext());
				toast.setView(loginSuc);
				// FILL_HORIZONTAL stretches the custom toast view across the width of the screen.
				toast.setGravity(Gravity.FILL_HORIZONTAL,0,0);
				toast.setDuration(Toast.LENGTH_LONG);
				toast.show();
	            QualelioLogin.getInstance().setUserName(userName);
	            QualelioLogin.getInstance().setUserId(userId);
	            QualelioLogin.getInstance().setSession(session);
	            QualelioLogin.getInstance().getmLoginResponse().loginSuc(userName, userId, session);
	            
			}
			public void loginFail(int errorCode, String errorInfo) {
				Toast.makeText(getContext(), errorInfo, Toast.LENGTH_LONG).show();

			}
		});
	}
	/**
	 * Has effect only if called before the dialog's first show(), because onCreate reads the flag
	 * and resets it.
	 */
	public void setmIsAccountManager(boolean mIsAccountManager) {
		this.mIsAccountManager = mIsAccountManager;
	}
}
