/*
 * Starts a paid purchase in two stages: it asks a remote order server for a pay code and a trade
 * number, then passes them to the Purchase SDK from Purchase.getInstance(). configDeveloperInfo
 * must be called first, because it sets the app credentials and starts SDK init on the UI thread.
 * Until onInitFinish clears mIsIniting, payForProduct only stores the request and sets mIsPaying,
 * and the listener replays the request when init ends. Every outcome, from the server request or
 * from the SDK billing callback, goes through onPayResult. A progress dialog kept in mDialog is
 * shown and dismissed around init and around order creation.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.qualelio.android.pay.APKHelper;
import com.qualelio.android.pay.HttpClient;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.pay.UIHelper;

import java.util.HashMap;
import java.util.Hashtable;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPCMMsms implements InterfaceIAP {

	private static String TAG = "IAPCMMsms"; 

	private String mURL = null;
	private boolean mDebug = false;
	
	private Dialog mDialog = null;
    private Context mContext = null;
    private Activity mActivity = null;
    
    private Purchase mPurchase = null;
    private String mAppId;
    private String mAppKey;
    
    /**
     * Holds the most recent request so that onInitFinish can replay it; a second payment made
     * during init replaces the first.
     */
    private Hashtable<String, String> mProductInfo;
    private String mPayCode;
    private String mPayExtra;
    /**
     * mIsIniting starts true, so any payForProduct call before init finishes is deferred instead
     * of sent.
     */
    private boolean mIsPaying = false;
    private boolean mIsIniting = true;
    
    /**
     * One listener is shared by init and by order; only onInitFinish and onBillingFinish change
     * state.
     */
    private OnPurchaseListener mListener = new OnPurchaseListener() {
		
		@Override
		public void onInitFinish(int code) {
			hideLoading();
			// The deferred payment is replayed whatever init code was returned.
			mIsIniting = false;
			// a payment requested during init is started now
			if (mIsPaying) {
				purchaseOrder(mProductInfo);
			}
		}
		
		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			mIsPaying = false;
			// Codes 101 and 102 are reported as ret 0, and any other code as ret 1.
			if (code == 102 || code == 101) {
				onPayResult(0, "支付成功");
			} else {
				onPayResult(1, "支付失败");
			}
		}
		
		@Override
		public void onUnsubscribeFinish(int code) {
		}
		
		@Override
		public void onQueryFinish(int code, HashMap info) {
		}
		
		@Override
		public void onBeforeDownload() {
		}
		
		@Override
		public void onBeforeApply() {
		}
		
		@Override
		public void onAfterDownload() {
		}
		
		@Override
		public void onAfterApply() {
		}
	};

	public IAPCMMsms(Context context) {
        mContext = context;
        // Without an Activity, mActivity stays null and the loading dialogs are skipped.
        if (context instanceof Activity) {
        	mActivity = (Activity)mContext;
        }
        mPurchase = Purchase.getInstance();
        
        // Default order-server endpoint, which configDeveloperInfo may replace according to
        // "mode".
        mURL = "http://pay.example/iap/index.php";
	}

    @Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        if (cpInfo != null) {
        	String debug = cpInfo.get("debug");
        	if (debug != null && debug.equals("true")) {
        		mDebug = true;
        		Log.v(TAG, "configDeveloperInfo:" + mDebug);
        	}
        	
        	String mode = cpInfo.get("mode");
        	// Calling equalsIgnoreCase on the literal handles a null mode, which keeps the default
        	// endpoint, as any mode other than "t" or "d" does.
        	if ("t".equalsIgnoreCase(mode)) {
        		mURL = "http://pay.example/iap_test/index.php";
        	}else if ("d".equalsIgnoreCase(mode)) {
				mURL = "http://10.1.1.101:8966/iap/index.php";
			}
            
            mAppId = cpInfo.get("appId");
            mAppKey = cpInfo.get("appKey");
            try {
            	// Set before the init runnable is posted, so a payForProduct call that arrives
            	// before init runs is still deferred.
            	mIsIniting = true;
            	mActivity.runOnUiThread(new Runnable() {					
					@Override
					public void run() {
						showLoading("初始化...");
						mPurchase.setAppInfo(mAppId, mAppKey);
		            	mPurchase.init(mContext, mListener);
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		mProductInfo = info;
		if (mIsIniting) {
			mIsPaying = true;
		}else {
			purchaseOrder(info);
		}
        
	}
	
	private void purchaseOrder(Hashtable<String, String> info) {
		// A null URL means a required key was missing; it fails with ret 5 and makes no network
		// call.
		String url = makeRequest(info);
		if (url != null && url.length() > 0) {
			showLoading("获取订单...");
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
						String result = order.get("result").toString();
						String macode = order.getString("macode");
						String tradeNo = order.getString("tradeNo");
						
						// getString throws JSONException when a key is absent; the exception is
						// caught, and the code falls through to the ret 5 failure below.
						if (result.equals("0") && macode != null && tradeNo != null) {
							mPayCode = macode;
							mPayExtra = tradeNo;
		                	
		                	if (mPayCode != null && mPayCode.length() > 0 && mPayExtra != null && mPayExtra.length() > 0) {
		                		// Orders a quantity of 1 with the trade number as the extra data;
		                		// the outcome arrives in onBillingFinish.
		                		mPurchase.order(mContext, mPayCode, 1, mPayExtra, true, mListener);
		                		return;
							}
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
	 * All seven keys (pd, ud, gn, sd, gd, cd, ut) must be non-empty, or null is returned. Only pd,
	 * ud and gn become their own query parameters; the whole table is serialized by
	 * APKHelper.jsonFormatExtra and URL-encoded as exdata. For example, pd=p1, ud=u9 and gn=3 give
	 * mURL + "?a=msgagent&channel=mm&product_id=p1&userid=u9&m=3&exdata=…".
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
        
        request.append(mURL + "?a=msgagent&channel=mm");
        
        request.append("&product_id=" + pd + "&userid=" + ud);
        request.append("&m=" + gn + "&exdata=" + Uri.encode(exdata));
		return request.toString();
	}
    
	/**
	 * Posted to the UI thread; each call overwrites mDialog with the new dialog.
	 */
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
		// Dismissal is posted to the UI thread too, so it runs after any show that was queued
		// earlier.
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
        // ret is 0 for success, 1 for a billing failure and 5 for a failure to create the order;
        // the message goes under "msg".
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
