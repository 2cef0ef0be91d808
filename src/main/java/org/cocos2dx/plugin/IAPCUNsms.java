/*
 * Takes a purchase request from the game, gets an order from the pay server, then hands that order
 * to the Utils payment SDK. payForProduct builds a GET query from the product table and the device
 * details the constructor stored, and fetches the order through HttpClient. purchaseOrder passes
 * the returned order fields to Utils.pay. configDeveloperInfo must run so the SDK is set up on the
 * main looper; until then sIsIniting stays true, and an order that arrives early is parked in
 * mOrder with sIsPaying set, to be paid once setup finishes. Every outcome goes through
 * onPayResult: 0 success, 1 failure, 2 cancel, 5 order could not be created.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qualelio.android.pay.APKHelper;
import com.qualelio.android.pay.HttpClient;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.pay.UIHelper;
import com.unicom.dcLoader.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPCUNsms implements InterfaceIAP{

    /**
     * Shared SDK instance, created once by the runnable in configDeveloperInfo; purchaseOrder
     * reports code 5 while it is still null.
     */
    private static Utils sInstance;
	private static String TAG = "IAPCUNsms";
	private String mURL = null;
	private JSONObject mOrder = null;
	private Dialog mDialog = null;
	private Context mContext = null;
	private Activity mActivity = null;
	private boolean mDebug = true;
	private static AtomicBoolean sIsPaying = new AtomicBoolean(false);//支付标记
	/**
	 * Starts true, so any order received before the SDK setup runnable has run is deferred instead
	 * of paid.
	 */
	private static AtomicBoolean sIsIniting = new AtomicBoolean(true);//SDK初始化标记
	/**
	 * Device values are static, so all instances share whatever the most recent constructor wrote.
	 */
	private static String sImei     = null;
	private static String sAppVersion = null;
	private static String sMacAddress = null;
	private static String sUniChannel = null;
	private String mGameid;
	private String cpId = null;
	private String appId = null;
	private String appName = null;
	private String developerId = null;
	private String developerName = null;
	private String developerPhone = null;

    /**
     * Fills the static device fields once per construction: IMEI, app version name, Wi-Fi MAC
     * address and the channel string read from an asset.
     */
    public IAPCUNsms(Context context) {
		mContext = context;
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		mURL = "http://pay.example/iap/index.php";
		//获取IMEI
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		sImei = tm.getDeviceId();
		PackageManager pm = mContext.getPackageManager();
		WifiManager wm = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		try {
            // If getPackageInfo throws, the MAC and channel reads below are skipped as well, and
            // those fields keep their earlier values.
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            sAppVersion = pi.versionName;
            WifiInfo wi = wm.getConnectionInfo();
            sMacAddress = wi.getMacAddress();
            InputStream is = context.getAssets().open("premessable.txt");//获取渠道
            byte[] buffer = new byte[64];
            // A single read of at most 64 bytes, so only that prefix becomes the channel; an empty
            // read gives "0".
            int length = is.read(buffer);
            is.close();
            sUniChannel = length > 0 ? new String(buffer, 0, length) : "0";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            sAppVersion = "0";
        } catch (IOException e) {
			e.printStackTrace();
			sUniChannel = "0";
        }
	}

	/**
	 * Maps the SDK flag to plugin codes: 1 becomes 0, 2 becomes 1, 3 becomes 2, and any other flag
	 * is also reported as failure 1.
	 */
	private Utils.UnipayPayResultListener mPayResultListener = new Utils.UnipayPayResultListener() {

        @Override
        public void PayResult(String paycode, int flag, int flag2, String error) {
            if (flag == 1) {// 代表的支付成功
                onPayResult(0,"支付成功");
            } else if (flag == 2) {// 代表的支付失败
            	onPayResult(1,"支付失败");
            } else if (flag == 3) {// 代表的取消支付
            	 onPayResult(2,"取消支付");
            } else {
            	onPayResult(1,"支付失败");
            }
        }
    };

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		if (cpInfo != null) {
			String debug = cpInfo.get("debug");
			if (debug != null && "true".equals(debug)) {
				mDebug = true;
				Log.v(TAG, "configDeveloperInfo:" + cpInfo + mDebug);
			}
			mURL = "http://pay.example/iap/index.php";
			cpId = cpInfo.get("cpId");
			appId = cpInfo.get("appId");
			appName = cpInfo.get("appName");
			developerId = cpInfo.get("developerId");
			developerName = cpInfo.get("developerName");
			developerPhone = cpInfo.get("developerPhone");
			try {
				// The runnable reads appId and the other fields when it runs, not when it is
				// posted, so it uses whatever values are current on the main thread at that time.
				new Handler(Looper.getMainLooper()).post(new Runnable(){
					@Override
					public void run() {
					    if(sInstance==null){
							sInstance = Utils.getInstances();
							// Uses the Context from the host's getGameContext when there is one,
							// and otherwise the plugin's own context.
							Context ctx = getGameContext();
							if (ctx == null) {
								ctx = mContext;
							}
							sInstance.init(ctx, appId, developerId, cpId,
									developerName, developerPhone, appName, mPayResultListener);
							sIsIniting.set(false);
							// If payForProduct already received an order during setup, pay it now,
							// then clear the pending flag and the stored order.
							if (sIsPaying.get()) {
								purchaseOrder(mOrder);
								sIsPaying.set(false);
								mOrder = null;
							}
                        }
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}


		}
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		String request = makeRequest(info);
		if (request != null && request.length() > 0) {
			showLoading("获取订单...");
			HttpClient.get(request, new HttpClient.JsonHttpResponseHandler() {

				@Override
				public void onFailure(Throwable error, String content) {
					hideLoading();
					onPayResult(5,"创建订单失败");
				}

				@Override
				public void onFailure(Throwable e, JSONObject errorResponse) {
					hideLoading();
					onPayResult(5,"创建订单失败");
				}

				@Override
				public void onFailure(Throwable e, JSONArray errorResponse) {
					hideLoading();
					onPayResult(5,"创建订单失败");
				}

				@Override
				public void onSuccess(JSONObject order) {
					hideLoading();
					// While setup is pending, the order is stored for the init runnable; a second
					// order arriving before setup finishes replaces the first.
					if (sIsIniting.get()) {
						mOrder = order;
						sIsPaying.set(true);
					} else {
						purchaseOrder(order);
					}
				}

			});
		} else {
			onPayResult(5,"创建订单失败");
		}
	}

	/**
	 * Returns null if any of pd, ud, gn, sd, gd, cd or ut is missing or empty. pd, ud, gn and the
	 * extra JSON from APKHelper are escaped with Uri.encode; the device fields are appended as
	 * stored. Example: pd "p1", ud "u 2" gives "&product_id=p1&userid=u%202".
	 */
	private String makeRequest(Hashtable<String, String> info) {
		StringBuilder sb = new StringBuilder();

		String productId = info.get("pd");
		Log.v("price_log", String.valueOf(productId));
		if (productId == null || productId.length() == 0) {
			return null;
		}
		String userId = info.get("ud");
		if (userId == null || userId.length() == 0) {
			return null;
		}
		String gameName = info.get("gn");
		if (gameName == null || gameName.length() == 0) {
			return null;
		}
		String serverId = info.get("sd");
		if (serverId == null || serverId.length() == 0) {
			return null;
		}
		String gameId = info.get("gd");
		// Set before the check, so mGameid holds gd even when the request is rejected for an empty
		// gd.
		mGameid = gameId;
		if (gameId == null || gameId.length() == 0) {
			return null;
		}
		String channelId = info.get("cd");
		if (channelId == null || channelId.length() == 0) {
			return null;
		}
		String userTime = info.get("ut");
		if (userTime == null || userTime.length() == 0) {
			return null;
		}
		String ex = APKHelper.jsonFormatExtra(info);

		sb.append(mURL + "?a=msgagent&channel=uwoshop");
		sb.append("&product_id=" + Uri.encode(productId) + "&userid=" + Uri.encode(userId));
		sb.append("&imei=" + sImei + "&appversion=" + sAppVersion);
		sb.append("&macaddress=" + sMacAddress + "&unichannel=" + sUniChannel);
		sb.append("&m=" + Uri.encode(gameName) + "&exdata=" + Uri.encode(ex));
		return sb.toString();
	}

	private void purchaseOrder(JSONObject order) {
		try {
			// result is compared as text, so both a numeric 0 and the string "0" pass. A missing
			// name, fee, macode, tradeNo or url throws JSONException, which ends in code 5.
			if (order.get("result").toString().equals("0")) {
				String name = order.getString("name");
				String price = order.get("fee").toString();
				Log.v("price_log", price);
				String macode = order.getString("macode");
				String tradeNo = order.getString("tradeNo");
				String callback = order.getString("url");
				callback = Uri.decode(callback);
		        // The decoded url is given to setBaseInfo before pay. If the SDK has not been
		        // created, control falls through to the code 5 report below.
		        if (sInstance != null && callback != null) {
		        	sInstance.setBaseInfo(mContext, true, false, callback);
		            sInstance.pay(mContext, macode, "", name, price, tradeNo, "", Utils.VacMode.single, mPayResultListener);
		        	return;
		        }
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		onPayResult(5,"创建订单失败");
	}

	/**
	 * Posts to the UI thread. Without an Activity no dialog is shown, and hideLoading does nothing
	 * either.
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
	public void setDebugMode(boolean enableDebug) {
		mDebug = enableDebug;
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}

	@Override
	public String getSDKVersion() {
		return "1.0";
	}

	//通过反射调用宿主的 getGameContext 获取游戏 Context
	private Context getGameContext() {
		// getMethod finds only a public no-argument method on the context's runtime class. When
		// there is none it throws; that is caught here, and null is returned.
		try {
			if (mContext != null) {
				Class<?> clazz = mContext.getClass();
				Method method = clazz.getMethod("getGameContext");
				if (method != null) {
					Object obj = method.invoke(mContext);
					if (obj != null) {
						return (Context) obj;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}


		return null;
	}

	/**
	 * Hands the result to the context when it implements PayListener, with the text under key
	 * "msg"; otherwise it goes through IAPWrapper.
	 */
	private void onPayResult(int ret, String msg) {
		if (mContext instanceof PayListener) {
			PayListener listener = (PayListener) mContext;
			Hashtable<String, Object> userInfo = new Hashtable<String, Object>();
			userInfo.put("msg", msg);
			listener.onPayResult(ret, userInfo);
		} else {
			IAPWrapper.onPayResult(this, ret, msg);
		}
	}
}
