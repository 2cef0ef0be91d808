/*
 * Shows a non-cancelable account login dialog whose theme, layout, view ids and drawables are all
 * looked up by name through Util.getResId. onCreate binds the views and routes their clicks to
 * onClick, which compares the clicked view's id to switch to another dialog, clear the account
 * field, toggle the remember-password flag or start a login. onLogin passes the typed credentials
 * to LoginManager. On success it dismisses the dialog, shows a toast with the user name, stores
 * the session on the QualelioLogin singleton and forwards the result to that singleton's
 * registered response. setmUserName only prefills the account field if it is called before
 * onCreate runs.
 */
package com.qualelio.pwdlogin.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.android.pay.Constant;
import com.qualelio.android.stat.StateSubject;
import com.qualelio.pwdlogin.common.Util;
import com.qualelio.pwdlogin.service.AccountManager;
import com.qualelio.pwdlogin.service.LoginManager;
import com.qualelio.pwdlogin.service.LoginResponse;
import com.qualelio.pwdlogin.service.QualelioLogin;

/**
 * <pre>
 * <b>login dialog.</b>
 * </pre>
 */
public class LoginDialog extends Dialog implements View.OnClickListener {
    private ImageView titleImageView;
    private ImageView regImageView;
    private ImageView loginImageView;
    private ImageView loginBack;
    private EditText accountEditText;

    private ImageView removeImageView;
    private ImageView selectImageView;
    private TextView selectTextView;
    private TextView forgetPwdTextView;
    private EditText pwdEditText;

    private String mUserName;
    private Activity activity;

    /**
     * Starts true, so a login made without touching the checkbox sends isRemember as "yes"; each
     * click on the check image or its label flips it and swaps the drawable.
     */
    private boolean rememberPwdFlag = true;

    // constructor
    public LoginDialog(Activity context) {
        // The dialog theme is resolved by name as a "style" resource from the activity's package.
        super(context, Util.getResId(context, "tm_account_dialog_theme", "style"));
        this.activity = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Util.getResId(activity, "tm_account_login", "layout"));
        // Back and outside touches cannot close the dialog, so it closes only through the dismiss
        // calls in onClick or on a successful login.
        setCancelable(false);
        titleImageView = (ImageView) findViewById(Util.getResId(activity, "tm_account_title_image", "id"));

        accountEditText = (EditText) findViewById(Util.getResId(activity, "tm_account_edittext", "id"));
        pwdEditText = (EditText) findViewById(Util.getResId(activity, "tm_account_pwd_edittext", "id"));

        removeImageView = (ImageView) findViewById(Util.getResId(activity, "tm_account_close_input", "id"));
        selectImageView = (ImageView) findViewById(Util.getResId(activity, "tm_account_selected", "id"));
        loginBack = (ImageView) findViewById(Util.getResId(activity, "loginBack", "id"));
        selectTextView = (TextView) findViewById(Util.getResId(activity, "tm_account_selected_text", "id"));

        forgetPwdTextView = (TextView) findViewById(Util.getResId(activity, "tm_account_forget_pwd", "id"));

        regImageView = (ImageView) findViewById(Util.getResId(activity, "tm_account_reg", "id"));
        loginImageView = (ImageView) findViewById(Util.getResId(activity, "tm_account_login", "id"));

        loginBack.setOnClickListener(this);
        loginImageView.setOnClickListener(this);
        regImageView.setOnClickListener(this);
        forgetPwdTextView.setOnClickListener(this);
        selectTextView.setOnClickListener(this);
        selectImageView.setOnClickListener(this);
        removeImageView.setOnClickListener(this);

        accountEditText.addTextChangedListener(textWatcher);

        // Giving focus to the title image keeps either EditText from taking the initial focus.
        titleImageView.setFocusable(true);
        titleImageView.setFocusableInTouchMode(true);
        titleImageView.requestFocus();

        // Here mUserName is still null unless setmUserName was called before the first show(). In
        // that case the field stays empty and the clear icon keeps its layout visibility.
        if (mUserName!=null){
            accountEditText.setText(mUserName);
            removeImageView.setVisibility(View.VISIBLE);
        }

        // The account-switch flag is consumed here: the back button is shown once, and the flag is
        // reset so later dialogs hide it unless it is set again.
        if (QualelioLogin.getInstance().isAccountSwitch()){
            loginBack.setVisibility(View.VISIBLE);
            QualelioLogin.getInstance().setAccountSwitch(false);
        }

    }

    /**
     * handle click the button event.
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // These checks are separate ifs rather than else-ifs, so every branch is tested against
        // the clicked id.
        if (loginBack.getId() == v.getId()) {
            dismiss();
            // Back replaces this dialog with a new AccountManagerDialog.
            AccountManagerDialog accountManagerDialog = new AccountManagerDialog(activity);
            accountManagerDialog.show();
        }
        if (removeImageView.getId() == v.getId()) {
            // Clearing the text fires the watcher, which hides the clear icon again because the
            // length becomes 0.
            accountEditText.setText("");
        }
        if (selectImageView.getId() == v.getId() || selectTextView.getId() == v.getId()) {
            if (rememberPwdFlag) {
                selectImageView.setImageResource(Util.getResId(activity, "tm_btn_unselect", "drawable"));
                rememberPwdFlag = false;
            } else {
                selectImageView.setImageResource(Util.getResId(activity, "tm_btn_selected", "drawable"));
                rememberPwdFlag = true;
            }
        }
        if (forgetPwdTextView.getId() == v.getId()) {
            // Forgot-password opens the account manager page with null arguments and leaves this
            // dialog open.
            AccountManager.accountManagerPageShow(activity, null, null);
        }
        if (regImageView.getId() == v.getId()) {
            dismiss();
            RegDialog regDialog = new RegDialog(activity);
            regDialog.show();
        }
        if (loginImageView.getId() == v.getId()) {
            // The begin-login event carries the user id already stored on the singleton, read
            // before the typed credentials. The game id is turned into a string by concatenating
            // it with "".
            StateSubject.setLoginState(Constant.QUALELIO_BEGIN_LOGIN, "", QualelioLogin.getInstance().getGameId() + "", QualelioLogin.getInstance().getUserId());
            String userName = accountEditText.getText().toString();
            String pwd = pwdEditText.getText().toString();
            String isRemember = "no";
            if (rememberPwdFlag) {
                isRemember = "yes";
            }
            onLogin(userName, pwd, isRemember);
        }
    }

    /**
     * login
     *
     */
    public void onLogin(String user, String pwd, String isRemember) {
        // A new LoginManager is built for each attempt, and the user name and password are passed
        // unchecked, even when empty.
        LoginManager loginManager = new LoginManager(activity);
        loginManager.doLogin(user, pwd, isRemember, false, new LoginResponse() {
            @Override
            public void loginSuc(String userName, final String userId, final String session) {
                // The dialog is dismissed only on success, so after a failure it stays open for a
                // retry.
                dismiss();
                StateSubject.setLoginState(Constant.QUALELIO_LOGIN_SUCCESS,"",QualelioLogin.getInstance().getGameId()+"",userId);
                LayoutInflater layoutInflater = getLayoutInflater();
                View loginSucView = layoutInflater.inflate(Util.getResId(activity, "tm_account_login_suc", "layout"), null);
                TextView userNameTextView = (TextView) loginSucView.findViewById(Util.getResId(activity, "userNameTextView", "id"));
                userNameTextView.setText(userName);
                Toast toast = new Toast(getContext());
                toast.setView(loginSucView);
                // FILL_HORIZONTAL stretches the custom success view across the screen width.
                toast.setGravity(Gravity.FILL_HORIZONTAL, 0, 0);
                toast.setDuration(Toast.LENGTH_LONG);
                toast.show();

                // The session is stored on the singleton before the game's callback runs, so the
                // callback can already read the user name, id and session from QualelioLogin.
                QualelioLogin.getInstance().setUserName(userName);
                QualelioLogin.getInstance().setUserId(userId);
                QualelioLogin.getInstance().setSession(session);
                QualelioLogin.getInstance().getmLoginResponse().loginSuc(userName, userId, session);

            }

            @Override
            public void loginFail(int errorCode, String errorInfo) {
                // The failure event uses the user id stored on the singleton, not one from the
                // response, and the server's error text is shown in a long toast.
                StateSubject.setLoginState(Constant.QUALELIO_LOGIN_FAIL,"",QualelioLogin.getInstance().getGameId()+"",QualelioLogin.getInstance().getUserId());
                Toast.makeText(getContext(), errorInfo, Toast.LENGTH_LONG).show();
            }
        });
    }

    public void setmUserName(String mUserName) {
        this.mUserName = mUserName;
    }

    /**
     * Watches the account field to show or hide the clear icon.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The length is read from the field itself rather than from s. For example, typing "a"
            // gives len 1 and shows the icon, and deleting it gives 0 and sets it INVISIBLE, so it
            // keeps its space in the layout.
            int len = accountEditText.getText().toString().length();
            if (len > 0) {
                removeImageView.setVisibility(View.VISIBLE);
            } else {
                removeImageView.setVisibility(View.INVISIBLE);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    };

}
