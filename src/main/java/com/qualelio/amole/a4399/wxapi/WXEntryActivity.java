/*
 * Receives callbacks from the WeChat SDK. It creates an IWXAPI for the app id and passes both the
 * launching intent and any later intent to handleIntent, which dispatches to onReq or onResp.
 * onResp maps the response code to a string resource and shows it in a toast. It grants the native
 * share reward only on ERR_OK, and always closes the activity.
 */
package com.qualelio.amole.a4399.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.qualelio.amole.MoleVillageConstant;
import com.qualelio.amole.a4399.R;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private IWXAPI api;
	public static GLSurfaceView glView;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, MoleVillageConstant.APP_ID, false);
        api.handleIntent(getIntent(), this);
		Log.e("register12","33333");
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// Updates getIntent to the newest intent before handing it to the SDK for dispatch.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
		Log.e("weixin22222","5555555555555");
		// Every request type falls to default and is ignored.
		switch (req.getType()) {
		default:
			break;
		}
		
	}

	@Override
	public void onResp(BaseResp resp) {
		int result = 0;
		
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			// The reward is granted only for ERR_OK; denied, cancelled and unknown codes just show
			// their message.
			nativeGetShareReward();
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		
    	Toast.makeText(this, result, Toast.LENGTH_LONG).show();
		// Finishes on every code, so the activity never stays open after a response.
		finish();
	}
	
	private static native void nativeGetShareReward();
    
}
