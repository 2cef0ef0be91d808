/*
 * Shows a share screen that posts the text and picture from the starting intent to Sina Weibo.
 * onCreate reads any token saved in preferences and warns when it is missing or its expires_in
 * value is 10 or less. It then starts the sign-in dialog and fills the text field and image.
 * AuthDialogListener saves the token and expiry after a successful sign-in. The share button reads
 * that token and uploads through StatusesAPI, with this activity as the RequestListener. A
 * successful upload closes the screen and calls into native code for the share reward.
 */
package com.qualelio.amole.a4399.wbapi;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.qualelio.amole.AppUtil;
import com.qualelio.amole.PreferenceUtil;
import com.qualelio.amole.a4399.R;
import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.IOException;

public class SinaWeiboActivity extends Activity implements OnClickListener, RequestListener{
	
	private Weibo mWeibo;
	private Oauth2AccessToken  access_token;
	private Context context = null; 
	private String contentString;
	private String path;
	private String accessToken;
	private String expiresin;  
	private EditText contentEditText;
    
	Bitmap  bm;
	@Override
	protected void onCreate(Bundle savedInstanceState)
    {
           super.onCreate(savedInstanceState);
          requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
          setContentView(R.layout.m4399_rec_sec_main_page_title);
         context = getApplicationContext();
         // Both values default to empty strings. expiresin is parsed as a number only when a token
         // is present.
         expiresin = PreferenceUtil.getInstance(context).getString("expires_in", "");
         accessToken = PreferenceUtil.getInstance(context).getString("access_token", "");
          Log.e("sinaweibo", "token 0:" + accessToken + "expires_in 0:" + expiresin);
          // Example: with a token saved, an expires_in of 5 shows the expired message and 3600
          // shows none. In either case the sign-in dialog opens next.
          if(accessToken == null || "".equals(accessToken))
            {
        	   Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
            }
          else if(Long.parseLong(expiresin) <= 10)
          {
        	  Toast.makeText(this, "授权过期，请重新授权", Toast.LENGTH_SHORT).show();
          }
          
          mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html");
          // The sign-in dialog opens on every visit, even when a saved token is present.
          mWeibo.authorize(this, new AuthDialogListener()); 
           Bundle extras = getIntent().getExtras();
          // Expects the extras picpath, the image file path, and content, the starting text. The
          // same path is used again for the upload.
          path=extras.getString("picpath");
          contentString=extras.getString("content");
          contentEditText =(EditText)findViewById(R.id.content);
          contentEditText.setText(contentString);
           
          ImageView imageView=(ImageView) findViewById(R.id.pwdManagerRL);
          bm=AppUtil.getBitmap(path, 320, 320);
         imageView.setImageBitmap(bm);
           Button backbtn = (Button)findViewById(R.id.back);
          backbtn.setOnClickListener(this);
          
          Button sharebtn = (Button)findViewById(R.id.tm_account_pwd_edittext);
          sharebtn.setOnClickListener(this);
    }
    
    /**
     * Back closes the screen. Share does nothing when checkNet reports no network. Otherwise it
     * reads the token again, so a sign-in completed since onCreate counts. It asks for sign-in
     * when no token is saved, and uploads the edited text with the picture at path when one is.
     */
    public void onClick(View view){
           switch(view.getId()){
                 case R.id.back:
                         finish();
                         break;
                 case R.id.tm_account_pwd_edittext:
                	  try {
                		  if(!AppUtil.checkNet(context))
                          {                       	  
                          }
                          else{
		                   accessToken = PreferenceUtil.getInstance(context).getString("access_token", "");
		                	   if(accessToken == null || "".equals(accessToken))
		                          {
		                    	   Log.e("sinaweibo", "weiboauthor 0");
		                        	   Toast.makeText(this, "请先授权", Toast.LENGTH_SHORT).show();
		                        	   mWeibo.authorize(this, new AuthDialogListener());
		                          }
		                	   else{
	
		                           Toast.makeText(this, "正在发送...", Toast.LENGTH_SHORT).show();
	                                   // Uses the token read from preferences, which a sign-in this
	                                   // session or an earlier one saved.
	                                   StatusesAPI statusesAPI=new StatusesAPI(new Oauth2AccessToken(accessToken,
	                                           PreferenceUtil.getInstance(context).getString("expires_in", "")));
		                           statusesAPI.upload(contentEditText.getText().toString(), path, "o", "o", this);
		                   }
              }
                  } catch (Exception e) {
               // Any exception raised while starting the upload ends in the same share-failure
               // toast that the SDK error callback shows.
               e.printStackTrace();
               onError(new WeiboException(e.getMessage()));
              }
                          break;
          }
    }
    /**
     * Receives the result of the sign-in dialog. Only onComplete changes state: it saves the token
     * and expiry to the preferences that onCreate and onClick read.
     */
    class AuthDialogListener implements WeiboAuthListener {
          
          @Override
          public void onComplete(Bundle values) {
                  String token = values.getString("access_token");
                  String expires_in = values.getString("expires_in");
                   Log.e("sinaweibo", "token:" + token + "expires_in:" + expires_in);
                  // This checks the activity's accessToken as it was before this sign-in, so the
                  // success toast appears only when no token had been saved.
                  if(accessToken == null || "".equals(accessToken))
                  {
                	  Toast.makeText(SinaWeiboActivity.this, "授权成功", Toast.LENGTH_SHORT).show();
                  }
                  PreferenceUtil.getInstance(context).saveString("access_token", token) ;
                  PreferenceUtil.getInstance(context).saveString("expires_in", expires_in); 
                  access_token = new Oauth2AccessToken(token, expires_in);
                  

          }

          @Override
          public void onWeiboException(WeiboException e) {
                  Toast.makeText(SinaWeiboActivity.this,
                       "发生异常" , 2000).show();          
          }

          @Override
          public void onError(WeiboDialogError e) {
                  Toast.makeText(SinaWeiboActivity.this,
                   "授权失败", 2000).show();

          }

          @Override
          public void onCancel() {
                 Toast.makeText(SinaWeiboActivity.this,
                    "取消授权" , 2000).show();
          }
   }

    /**
     * Upload callbacks. runOnUiThread puts each toast on the UI thread whichever thread the SDK
     * calls from, and onIOException leads to the same failure toast.
     */
    @Override
    public void onError(WeiboException e) {
           runOnUiThread(new Runnable() {
                  
                 @Override
                  public void run() {
                        Toast.makeText(SinaWeiboActivity.this, "分享失败"
                                 , 2000).show();
                  }
           });
    }

    @Override
    public void onIOException(IOException e) {
           onError(new WeiboException(e.getMessage()));
    } 

    @Override
    public void onComplete(String response) {
           runOnUiThread(new Runnable() {
                  
                 @Override
                  public void run() {
                        Toast.makeText(SinaWeiboActivity.this, "分享成功"
                                 , Toast.LENGTH_SHORT).show();
                  }
           });
          // finish() only asks for the screen to close, so the native reward call right after it
          // still runs.
          finish();
          
          nativeGetShareReward();
    }
    
    /**
     * Implemented in native code. It takes no arguments and is called once for each successful
     * upload.
     */
    private native static void nativeGetShareReward();
    
}
