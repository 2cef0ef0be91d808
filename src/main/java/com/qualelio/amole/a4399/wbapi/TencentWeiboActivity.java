/*
 * Shows a full-screen share screen with the picture and text passed in the launching intent, and
 * posts them as a weibo with a picture once an access token is stored. init builds the result
 * callback and checks the stored token and its expiry. When the token is missing or stale, it
 * sends the user to the SDK's Authorize activity. onClick reads the token again on every share, so
 * a token stored while that activity was open is picked up. A successful post shows a toast,
 * finishes the activity and calls the native reward hook. Two other authorization paths are also
 * present: one loads the OAuth2 token page in a WebView and parses the redirect fragment, the
 * other registers an SSO listener with AuthHelper.
 */
package com.qualelio.amole.a4399.wbapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualelio.amole.AppUtil;
import com.qualelio.amole.a4399.R;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import org.apache.http.util.EncodingUtils;

public class TencentWeiboActivity extends Activity implements View.OnClickListener {
	private Context context = null;
	private EditText contentEditText;
	private String accessToken;
	private String expirein;
	private WeiboAPI weiboAPI = null;
	private HttpCallback mCallBack;
	/**
	 * Decoded once in onCreate and shared with onClick, so the image that is uploaded is the same
	 * bitmap object shown in the preview.
	 */
	Bitmap bm;
	private String clientId;
	private String redirectUri;
	private String path;
	private String contentString;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.m4399_rec_sec_main_page_title);
		// Must be set before init, because init and checkExpired read the SDK's shared persistence
		// through this context.
		context = getApplicationContext();
		Log.e("tencentweibo", "weibo init");
		init();
		// getExtras gives null when the intent carries no extras, so this activity must be started
		// with "picpath" and "content" or the next line throws.
		Bundle bundleobj = getIntent().getExtras();
		path = bundleobj.getString("picpath");
		contentString = bundleobj.getString("content");
		contentEditText = (EditText) findViewById(R.id.content);
		contentEditText.setText(contentString);
		ImageView topRightImageView = (ImageView)findViewById(R.id.pwdManagerRL);
		bm = AppUtil.getBitmap(path, 320, 320);
		topRightImageView.setImageBitmap(bm);
		Button btn_back = (Button) findViewById(R.id.back);
		btn_back.setOnClickListener(this);
		Button btn_share = (Button) findViewById(R.id.tm_account_pwd_edittext);
		btn_share.setOnClickListener(this);
	}

	/**
	 * 处理分享
	 */
	public void init() {
		// 处理返回结果
		mCallBack = new HttpCallback() {
			// 处理返回结果
			@Override
			public void onResult(Object object) {
				// A null result is the only failure signal checked here; any non-null ModelResult
				// counts as success.
				ModelResult result = (ModelResult) object;
				Log.e("tencentweibo", "weibo sent");
				if (result != null) {
					Toast.makeText(TencentWeiboActivity.this, "分享成功",
							Toast.LENGTH_SHORT).show();
					// The reward hook runs only on the success branch, so a failed post never
					// grants it.
					finish();
					nativeGetShareReward();
				} else {
					Toast.makeText(TencentWeiboActivity.this, "发生异常",
							Toast.LENGTH_SHORT).show();
				}
			}
		};

		// Null and empty are both treated as "not authorized".
		accessToken = Util
				.getSharePersistent(context, "ACCESS_TOKEN");
		if (null != accessToken
				&& (!"".equals(accessToken))) {
			if (checkExpired()) {
				Log.e("tencentweibo", "weiboauthor expired");
				Toast.makeText(TencentWeiboActivity.this, "授权过期，请重新授权",
						Toast.LENGTH_SHORT).show();
				// Authorize is started on top of this screen and weiboAPI stays null; onClick
				// builds it later from the token it reads again.
				Intent intent = new Intent(this, Authorize.class);
				startActivity(intent);
			} else {
				weiboAPI = new WeiboAPI(new AccountModel(accessToken));
			}
		} else {
			Log.e("tencentweibo", "weiboauthor");
			Toast.makeText(TencentWeiboActivity.this, "请先授权",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(this, Authorize.class);
			startActivity(intent);
		}

	}

	/**
	 * Returns true when now, in seconds, is past the authorization time plus the lifetime; e.g.
	 * AUTHORIZETIME 1000 and EXPIRES_IN 600 give expiry at 1600, so now 1601 returns true and now
	 * 1600 returns false.
	 */
	private boolean checkExpired() {
		long nowtime = System.currentTimeMillis() / 1000;
		expirein = Util.getSharePersistent(context, "EXPIRES_IN");
		String authertime = Util.getSharePersistent(context, "AUTHORIZETIME");
		Log.e("tencentweibo", "expirein:" + expirein + " authertime:"
				+ authertime + " nowtime:" + String.valueOf(nowtime));

		// parseLong throws NumberFormatException if either stored value is missing or not numeric;
		// nothing in init or onCreate catches it.
		long expirein_l = Long.parseLong(expirein);
		long authertime_l = Long.parseLong(authertime);
		if (nowtime > (expirein_l + authertime_l)) {
			return true;
		}

		return false;
	}

	private void auth_with_localdata(){
		clientId = Util.getConfig().getProperty("APP_KEY");
		redirectUri = Util.getConfig().getProperty("REDIRECT_URI");
		// (int)(Math.random()*1000) is 0 to 999, so state falls in 111 to 1110.
		int state = (int)(Math.random()*1000) + 111;
		String path = "https://open.t.qq.com/cgi-bin/oauth2/authorize" + 
        "?client_id=" + clientId + 
        "&response_type=token" + 
        "&redirect_uri=" + redirectUri + 
        "&state=" + state;
		Log.e("tencentweibo", path);
		
		WebView webView = new WebView(this);
		webView.loadUrl(path);//访问uri
		
		/**
		 * web view中的重定向url处理方法，用于获取返回的参数值
		 */
		webView.setWebViewClient(new WebViewClient(){
			
			@Override
            public void onPageFinished(WebView view, String url) {
                Log.d("backurl","page finished:" + url);
                // All three callbacks test the same URL, so one redirect can run jumpResultParser
                // more than once; the parser only logs and toasts, so repeats are harmless.
                if(url.indexOf("access_token") != -1){
                	Log.e("tencentweibo", "weibo auth0");
                	jumpResultParser(url);
                }
                
            }
			/**
			 * 判断重定向URL中是否含有access token,如果有,则进行相应处理
			 */
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {			
				if(url.indexOf("access_token") != -1){
                	Log.e("tencentweibo", "weibo auth1");
                	jumpResultParser(url);
				}
				
				// Returning false lets the WebView load the URL itself instead of the app handling
				// it.
				return false;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap bitmap) {
				Log.d("backurl","page start:" + url);
				if(url.indexOf("access_token") != -1){
                	Log.e("tencentweibo", "weibo auth2");
                	jumpResultParser(url);
				}
				
			}
		});
		
		String url = "https://open.t.qq.com/cgi-bin/oauth2/authorize";
		
		String postData = "client_id=" + clientId + "&response_type=token" + "&redirect_uri=" + redirectUri + "&state=" + state;
		webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
		Toast.makeText(TencentWeiboActivity.this, "授权成功",
				Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Takes the part after '#', splits it on '&', and reads values by position: token, expiry,
	 * openid, openkey, nickname, name, pf, pfkey. For "x#access_token=abc&expires_in=60&…"
	 * accessToken becomes "abc". With no '#' or fewer than eight pairs, indexing throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private void jumpResultParser(String url){
		String[] list = url.split("#");
		String[] arr = list[1].split("&");
		String accessToken = "";
		String expiresTime = "";
		String openid = "";
		String openkey = "";
		String nickname = "";
		String name = "";
		String pf = "";
		String pfkey = "";
		
		String[] keyvalue = arr[0].split("=");
		// Only the text between the first and second '=' is kept, so a value that itself contains
		// '=' is cut short.
		accessToken = keyvalue[1];
		keyvalue = arr[1].split("=");
		expiresTime = keyvalue[1];
		keyvalue = arr[2].split("=");
		openid = keyvalue[1];
		keyvalue = arr[3].split("=");
		openkey = keyvalue[1];
		keyvalue = arr[4].split("=");
		nickname = keyvalue[1];
		keyvalue = arr[5].split("=");
		name = keyvalue[1];
		keyvalue = arr[6].split("=");
		pf = keyvalue[1];
		keyvalue = arr[7].split("=");
		pfkey = keyvalue[1];
		
		// The parsed values stay local; the only effects are the log line and the toast.
		Context context = getApplicationContext();
		
		if(null != accessToken && !"".equals(accessToken)){
			Log.e("tencentweibo", "expires time:" + expiresTime);
			Toast.makeText(TencentWeiboActivity.this, "授权成功",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Every callback unregisters the listener, so it is released whatever the outcome. When there
	 * is no client, or the client version does not match, the flow falls back to the Authorize
	 * page.
	 */
	private void auth(long appid,String app_secket){
		Log.e("tencentweibo", "weibo regauth");
		/**
		 * 注册授权接口
		 */
		AuthHelper.register(this, appid, app_secket,
				new OnAuthListener() {

					// 手机没有安装腾讯微博客户端时回调，弹出提示并打开授权页面
					@Override
					public void onWeiBoNotInstalled() {

						Log.e("tencentweibo", "weibo not installed");
						Toast.makeText(TencentWeiboActivity.this,
								"微博客户端没有安装", 2000).show();
						AuthHelper.unregister(TencentWeiboActivity.this);
						Intent intent = new Intent(
								TencentWeiboActivity.this,
								Authorize.class);
						startActivity(intent);
					}

					// 微博客户端版本不符合时回调，弹出提示并打开授权页面
					@Override
					public void onWeiboVersionMisMatch() {

						Log.e("tencentweibo", "weibo client version mismatch");
						Toast.makeText(TencentWeiboActivity.this,
								"微博客户端版本不符合", 2000).show();
						AuthHelper.unregister(TencentWeiboActivity.this);
						Intent intent = new Intent(
								TencentWeiboActivity.this,
								Authorize.class);
						startActivity(intent);

					}

					// 授权失败的会回调的方法
					@Override
					public void onAuthFail(int result, String err) {

						Toast.makeText(TencentWeiboActivity.this, "授权失败",
								2000).show();
						AuthHelper.unregister(TencentWeiboActivity.this);

					}

					// 授权成功后，回调的方法
					@Override
					public void onAuthPassed(String name, WeiboToken token) {

						Log.e("tencentweibo", "weibo AuthPassed");
						AuthHelper.unregister(TencentWeiboActivity.this);
					}
				});

		// 启动授权
		AuthHelper.auth(TencentWeiboActivity.this, "");
		Log.e("tencentweibo", "weibo endauth");
	
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.tm_account_pwd_edittext:
			try {
				// When the network check fails, the click does nothing and shows no message.
				if (AppUtil.checkNet(context) == true) {
					accessToken = Util
							.getSharePersistent(context, "ACCESS_TOKEN");
					if (null != accessToken
							&& (!"".equals(accessToken))) {
						Toast.makeText(this, "正在发送...", Toast.LENGTH_SHORT).show();
						
						// Covers the case where init left weiboAPI null. This path does not check
						// expiry again.
						if (weiboAPI == null) {
							weiboAPI = new WeiboAPI(new AccountModel(accessToken));
						}

						// Sends the current contents of the edit box, so edits the user made to
						// the passed-in text are posted. The outcome arrives in mCallBack.
						weiboAPI.addPic(context, contentEditText.getText().toString(), "json", 0.0,
								0.0, bm, 0, 0, mCallBack,
								null, 4);
					} else {
						Log.e("tencentweibo", "weiboauthor 0");
						Toast.makeText(TencentWeiboActivity.this, "请先授权",
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(this,
								Authorize.class);
						startActivity(intent);
					}
				}
			} catch (Exception e) {
				// Any exception during sending is only printed; the user sees no error toast.
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

	}
	
	/**
	 * Implemented in native code; called only after a non-null send result.
	 */
	private static native void nativeGetShareReward();
}
