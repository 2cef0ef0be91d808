/*
 * Creates a payment order through the same order server, then hands the payment to
 * CTEStoreSDKActivity with startActivityForResult instead of to an in-process SDK. There is no
 * init step. payForProduct builds the request at once and fetches the order. When the server
 * returns result 0 with a non-empty macode and tradeNo, it launches the activity with the order
 * details in a Bundle. The activity's result goes to the host Activity under
 * Constant.QUALELIO_CTESMS_RQUEST_CODE. This class reports only failures itself through
 * onPayResult: ret 5 when the order cannot be created, and ret 1 when there is no Activity.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.estore.ui.CTEStoreSDKActivity;
import com.qualelio.android.pay.APKHelper;
import com.qualelio.android.pay.Constant;
import com.qualelio.android.pay.HttpClient;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.pay.UIHelper;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPCTEsms implements InterfaceIAP {

	private static String TAG = "IAPCTEsms"; 

	private String mURL = null;
	private boolean mDebug = false;
	
	private Dialog mDialog = null;
    private Context mContext = null;
    private Activity mActivity = null;

	public IAPCTEsms(Context context) {
        mContext = context;
        // With no Activity, the dialogs are skipped and purchaseOrder reports ret 1.
        if (context instanceof Activity) {
        	mActivity = (Activity)mContext;
        }
        
        mURL = "http://pay.example/iap/index.php";
	}

    @Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // Reads only "debug" and "mode"; nothing needs initializing before payForProduct.
        if (cpInfo != null) {
        	String debug = cpInfo.get("debug");
        	if (debug != null && debug.equals("true")) {
        		mDebug = true;
        	}
        	
        	String mode = cpInfo.get("mode");
        	if ("t".equalsIgnoreCase(mode)) {
        		mURL = "http://pay.example/iap_test/index.php";
        	}else if ("d".equalsIgnoreCase(mode)) {
				mURL = "http://10.1.1.101:8966/iap/index.php";
			}
        }
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		String url = makeRequest(info);
		// A null URL means a required key was missing, which fails at once with ret 5.
		if (url != null && url.length() > 0) {
			showLoading("生成订单");
			HttpClient.get(url, new HttpClient.JsonHttpResponseHandler() {
				
				@Override
				public void onFailure(Throwable error, String content) {
					hideLoading();
					onPayResult(5, "创建订单失败");
				}
				
				@Override
				public void onFailure(Throwable error, JSONObject errorResponse) {
					hideLoading();
					onPayResult(5, "创建订单失败");
				}
				
				@Override
				public void onFailure(Throwable error, JSONArray errorResponse) {
					hideLoading();
					onPayResult(5, "创建订单失败");
				}
				
				@Override
				public void onSuccess(JSONObject order) {
					hideLoading();
					try {
						// result and fee are required because get throws JSONException when they
						// are missing, which leads to the ret 5 failure. name, macode and tradeNo
						// use optString, which gives "" when absent, so the length checks below
						// catch a missing value.
						String result = order.get("result").toString();
						String fee = order.get("fee").toString();
						String productName = order.optString("name");
						String macode = order.optString("macode");
						String tradeNo = order.optString("tradeNo");
						
						if (result.equals("0") && macode.length() > 0 && tradeNo.length() > 0) {
		                	purchaseOrder(tradeNo, macode, fee, productName);
		                	return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					onPayResult(5, "创建订单失败");
				}
			});
		}else {
			onPayResult(5, "创建订单失败");
		}
        
	}
	
	/**
	 * Needs the same seven non-empty keys as the other channel and sends the channel "tesurf". pd,
	 * ud and gn are each passed through Uri.encode, as well as the serialized exdata.
	 */
	private String makeRequest(Hashtable<String, String> info) {
		StringBuilder request = new StringBuilder();

        String pd = info.get("pd");
        if (pd == null || pd.length() == 0) {
            return null;
        }
        
        String ud = info.get("ud");
        if (ud == null || ud.length() == 0) {
            return null;
        }
        
        String gn = info.get("gn");
        if (gn == null || gn.length() == 0) {
            return null;
        }
        
        String sd = info.get("sd");
        if (sd == null || sd.length() == 0) {
            return null;
        }
        
        String gd = info.get("gd");
        if (gd == null || gd.length() == 0) {
            return null;
        }
        
        String cd = info.get("cd");
        if (cd == null || cd.length() == 0) {
            return null;
        }
        
        String ut = info.get("ut");
        if (ut == null || ut.length() == 0) {
        	return null;
        }
        
        String exdata = APKHelper.jsonFormatExtra(info);
        
        request.append(mURL + "?a=msgagent&channel=tesurf");
        
        request.append("&product_id=" + Uri.encode(pd) + "&userid=" + Uri.encode(ud));
        request.append("&m=" + Uri.encode(gn) + "&exdata=" + Uri.encode(exdata));
		return request.toString();
	}
	
	private void purchaseOrder(String orderId, String code, String fee, String productName) {
		 // startActivityForResult needs an Activity, so with a plain Context this fails with ret
		 // 1.
		 if (mActivity == null) {
			 onPayResult(1, "支付失败");
			 return;
		 }
		 Intent intent = new Intent();     
		 intent.setClass(mActivity, CTEStoreSDKActivity.class);
		 
		 //屏幕方向
		 boolean ScreenHorizontal = true;
		 //价格方式
		 int priceType =  0;
		 
		 // Bundle keys the store activity reads: the pay code, a fixed channelId of "0", a
		 // landscape flag, priceType 0, the server fee as a string, and the trade number as
		 // requestId.
		 Bundle bundle = new Bundle();
	     bundle.putString("appcode", code);
	     bundle.putString("channelId", "0");
	     bundle.putBoolean("ScreenHorizontal", ScreenHorizontal);
	     bundle.putString("chargeName", productName);
	     bundle.putInt("priceType", priceType);
	     bundle.putString("price", fee);
	     bundle.putString("requestId", orderId);
	     
	     intent.putExtras(bundle);
	     
	     // The result comes back to the host Activity's onActivityResult under this request code,
	     // not to this class.
	     mActivity.startActivityForResult(intent, Constant.QUALELIO_CTESMS_RQUEST_CODE.intValue());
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
    
    @Override
	public void setDebugMode(boolean debug) {
        mDebug = debug;
	}

    @Override
	public String getPluginVersion() {
        return "1.0";
	}

    @Override
	public String getSDKVersion() {
        return "1.0";
	}
	
	/**
     *  处理支付结果
     */
    private void onPayResult(int ret, String msg) {
        // Delivers to the Context if it implements PayListener, otherwise to IAPWrapper with this
        // plugin as the source.
        if (mContext instanceof PayListener) {
            PayListener payListener = (PayListener)mContext;
            Hashtable<String, Object> info = new Hashtable<String, Object>();
            info.put("msg", msg);
            payListener.onPayResult(ret, info);
        } else {
            IAPWrapper.onPayResult(this, ret, msg);
        }
    }
}
