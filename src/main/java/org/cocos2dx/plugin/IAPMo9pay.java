/*
 * Sends an order request for a product to a payment server and, if the server answers with a
 * payment URL, opens the MktPayment activity for that URL. payForProduct checks and encodes the
 * request through makeOrderUrl, shows a progress dialog while HttpClient fetches the JSON reply,
 * and then calls either startPaymentActivity or onPayResult. configDeveloperInfo must run before
 * payForProduct to change the server base in mURL. Every error goes through onPayResult, which
 * passes it to the context when the context is a PayListener and to IAPWrapper otherwise.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.mokredit.payment.MktPayment;
import com.mokredit.payment.MktPluginSetting;
import com.qualelio.android.pay.Constant;
import com.qualelio.android.pay.HttpClient;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.pay.UIHelper;

import java.util.Hashtable;

import org.json.JSONObject;

public class IAPMo9pay implements InterfaceIAP {
	
	private static String TAG = "IAPMo9pay";

	/**
	 * Base endpoint for every order request; the constructor sets the default, configDeveloperInfo
	 * may replace it, and makeOrderUrl puts it at the front of the query.
	 */
	private String mURL = null;
	private boolean mDebug = false;
	/**
	 * Shared by showLoading and hideLoading; both change it only inside runOnUiThread, so a show
	 * and a later hide keep their order on the UI thread's queue.
	 */
	private Dialog mDialog = null;
	private Context mContext = null;
	/**
	 * Set only when the context is an Activity; when it is null the loading helpers do nothing.
	 */
	private Activity mActivity = null;
	private String mGameid;

	public IAPMo9pay(Context context) {
		mContext = context;
		if (context instanceof Activity) {
			mActivity = (Activity)context;
		}
		this.mURL = "http://wlpay.example/iap/index.php";
	}
	
	/**
	 * A null map is ignored, "debug" can only switch debugging on, and a "mode" other than t or d
	 * (case-insensitive) or a missing one keeps the current mURL.
	 */
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// check debug info
		if (cpInfo != null) {
			String debug = cpInfo.get("debug");
			if (debug != null && "true".equals(debug)) {
				mDebug = true;
			}
			String mode = cpInfo.get("mode");
			if ("t".equalsIgnoreCase(mode)) {
				this.mURL = "http://wlpay.example/iap_test/index.php";
			} else if("d".equalsIgnoreCase(mode)) {
				this.mURL = "http://10.1.1.101:8966/iap/index.php";
			}
		}
	}

	/**
	 * A missing field gives result 1 before any network call; a failed request, or a reply with no
	 * usable URL, gives result 5; a launched activity sends no result from this method.
	 */
	public void payForProduct(Hashtable<String, String> info) {
		String url = makeOrderUrl(info);
		if(url == null || url.length() == 0) {
			onPayResult(1, "支付失败");
			return;
		}
		showLoading("获取订单...");
		HttpClient.get(url, new HttpClient.JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(final JSONObject response) {
				hideLoading();
				final Integer error = 0;
				// optInt returns 0 for a missing "result", so a reply such as {"url":"x"} counts
				// as success and goes on to startPaymentActivity.
				if (response != null && (Integer.valueOf(response.optInt("result")).intValue() == error)) {
					final String pay_url = response.optString("url");
					Log.v("response" , pay_url);
					if(pay_url.length() != 0) {
						if(startPaymentActivity(pay_url)) return;
					}
				}
				onPayResult(5, "创建订单失败");
			}
			
			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				hideLoading();
				onPayResult(5, "创建订单失败");
			}
		});
	}
	
	 /**
	  * Returns null at the first of ud, gn, pd, sd, gd, cd, ut that is null or empty; missing dg
	  * and ed become "". Values are appended as given, so with dg and ed missing the query starts
	  * "?a=mo9pay&debug=&m=" followed by gn.
	  */
	 String makeOrderUrl(Hashtable<String, String> info) {
		StringBuilder sb = new StringBuilder();
		// check infos
		if(info == null || info.size() == 0) {
			return null;
		}
		
		// check user
		String ud = info.get("ud");
		if(ud == null || ud.length() == 0) return null;
		String gn = info.get("gn");
		if(gn == null || gn.length() == 0) return null;
		String pd = info.get("pd");
		if(pd == null || pd.length() == 0) return null;
		String sd = info.get("sd");
		if(sd == null || sd.length() == 0) return null;
		String gd = info.get("gd");
		// Assigned before the check, so a missing gd still overwrites mGameid with null.
		mGameid = gd;
		if(gd == null || gd.length() == 0) return null;
		String cd = info.get("cd");
		if(cd == null || cd.length() == 0) return null;
		String ut = info.get("ut");
		if(ut == null || ut.length() == 0) return null;
		
		// optional fields
		String dg = info.get("dg");
		if(dg == null) dg = "";	
		String ed = info.get("ed");
		if(ed == null) ed = "";
		// build url
		sb.append(mURL + "?a=mo9pay&debug=" + dg);
		sb.append("&m="+gn+"&extra_data="+ed);
		sb.append("&user_time="+ut+"&game_id="+gd);
		sb.append("&product_id="+pd+"&userid="+ud);
		sb.append("&channel_id="+cd+"&server_id="+sd);
		return sb.toString();
		
	}
	
	/**
	 * Decodes the URL once, wraps it in MktPluginSetting under the extra key "mokredit_android",
	 * and starts MktPayment for result with Constant.QUALELIO_MO9PAY_RQUEST_CODE; returns true
	 * once the start call has been made.
	 */
	public boolean startPaymentActivity(String url) {
		String pay_url = Uri.decode(url);
		if(pay_url == null) return false;
		Intent intent = new Intent();
		intent.setClass(mContext, MktPayment.class);
		
		MktPluginSetting mSettings = new MktPluginSetting(pay_url);
        intent.putExtra("mokredit_android", mSettings);
        mActivity.startActivityForResult(intent, Constant.QUALELIO_MO9PAY_RQUEST_CODE);

		return true;
	}

	public void setDebugMode(boolean enableDebug) {
		this.mDebug = enableDebug;
	}

	public String getPluginVersion() {
		return "1.0";
	}

	public String getSDKVersion() {
		return "1.0";
	}
	
	private void showLoading(final String text) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mDialog = UIHelper.showProgress(mContext, "", text, false, false);
				}
			});
		}
	}
	
	private void hideLoading() {
		
		if (mActivity != null) {
			
			mActivity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if (mDialog != null) {
						mDialog.dismiss();
						mDialog = null;
					}
				}
			});
		}
	}
	
	/**
	 * Callers pass 1 for invalid input and 5 for order failure; the message always travels under
	 * the key "msg" when the listener route is used.
	 */
	private void onPayResult(int ret, String msg) {
		if (this.mContext instanceof PayListener) {
			PayListener listener = (PayListener)this.mContext;
			Hashtable<String, Object> userInfo = new Hashtable<String, Object>();
			userInfo.put("msg", msg);
			listener.onPayResult(ret, userInfo);
		} else {
			IAPWrapper.onPayResult(this, ret, msg);
		}
	}

}
