/*
 * Runs a payment through the Alipay secure-pay service app. payForProduct checks that the service
 * package is installed and builds an order URL from the info table. It then fetches the order
 * string from the billing server, and on a worker thread it binds to the service, calls Pay and
 * turns resultStatus into a result code. If the package is missing, a confirm dialog leads to a
 * version check and then to installing the bundled APK or a newer downloaded one. The binder
 * callback and the worker thread share mLock and mAlixPay, mPaying lets one Pay run at a time, and
 * every result goes through onPayResult.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.alipay.android.app.IAlixPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.qualelio.android.pay.APKHelper;
import com.qualelio.android.pay.HttpClient;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.pay.UIHelper;

import java.io.File;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPAlipay implements InterfaceIAP {

	/**
	 * These ids index the text array, and getText returns an empty string for any id outside it.
	 */
	private static final int ALIPAY_CHECK_SERVICE_ID = 0;	private static final int ALIPAY_CHECK_VERSION_ID = 1;
	private static final int ALIPAY_DOWNLOAD_TEXT_ID = 2;
	private static final int ALIPAY_CREATE_ORDER_ID = 3;
	private static final int ALIPAY_INSTALL_TITLE_ID = 4;
	private static final int ALIPAY_INSTALL_MESSAGE_ID = 5;
	private static final int ALIPAY_INSTALL_CANCEL_ID = 6;
	private static final int ALIPAY_INSTALL_CONFIRM_ID = 7;
		
	/**
	 * Body of the update check; %s becomes the version read from the bundled APK, or "1.0.0" if it
	 * could not be copied.
	 */
	private static final String ALIPAY_UPDATE_TPL = "{\"data\":{\"platform\":\"android\",\"partner\":\"\",\"version\":\"%s\"},\"action\":\"update\"}";
	private static final String ALIPAY_UPDATE_URL = "https://msp.alipay.com/x.htm";
	/**
	 * Milliseconds the worker waits for onServiceConnected. If the service is still not connected
	 * after that, the call on mAlixPay lands in the catch, and the null response is reported as
	 * code 1.
	 */
	private static final long ALIPAY_BIND_TIMEOUT = 10000;
	
	private static String TAG = "IAPAlipay";
	
	/**
	 * Progress and dialog strings, in the order of the id constants above.
	 */
	private static String[] text = {"检测服务...", "检查版本...", "下载支付宝组件...", 
		"生成订单...", "安装提示", 
		"为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。点击确定，立即安装。",
		"取消", "确认"};
	
	private String mURL = null;
	private boolean mDebug = true;
	private Dialog mDialog = null;
	private Context mContext = null;
	private Activity mActivity = null;
	
	/**
	 * Monitor for the worker thread waiting on the bind; onServiceConnected notifies it.
	 */
	private Integer mLock = 0;
	private IAlixPay mAlixPay = null;
	/**
	 * Set for the whole of processRequest, so a second payment arriving meanwhile gets a null
	 * response without binding.
	 */
	private AtomicBoolean mPaying = new AtomicBoolean(false);
	
	/**
	 * The UI helpers need an Activity, so with any other Context the loading dialogs and the
	 * install dialog are never shown.
	 */
	public IAPAlipay(Context ctx) {
		mContext = ctx;
		if (ctx instanceof Activity) {
			mActivity = (Activity) ctx;
		}
		
		mURL = Constants.QUALELIO_ORDER_URL_RELEASE;
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> devInfo) {
		// Debug can only be switched on here; a mode other than t or d keeps the current order
		// URL.
		if (devInfo != null) {
			String debug = devInfo.get("debug");
			if (debug != null && "true".equals(debug)) {
				mDebug = true;
				Log.v(TAG, "configDeveloperInfo:" + devInfo + mDebug);
			}
			
			String mode = devInfo.get("mode");
			if ("t".equalsIgnoreCase(mode)) {
				mURL = "http://billing.example/iap_test/index.php";
			} else if ("d".equalsIgnoreCase(mode)) {
				mURL = "http://10.1.1.101:8966/iap/index.php";
			}
		}
	}

	/**
	 * Both dialogs are only posted to the UI thread. A missing package reports nothing until the
	 * user answers the install dialog. A null order URL gives code 5, and the HTTP body on success
	 * is the order string handed to sendRequest.
	 */
	@Override
	public void payForProduct(Hashtable<String, String> info) {
		showLoading(getText(ALIPAY_CHECK_SERVICE_ID));
		
		boolean exist = APKHelper.isPackageExists(mContext, 
				"com.alipay.android.app");
		hideLoading();
		if (!exist) {
			showInstallDialog();
		} else {
			String url = makeRequest(info);
			if (url == null) {
				onPayResult(5, "创建订单失败");
			} else {
				showLoading(getText(ALIPAY_CREATE_ORDER_ID));
				HttpClient.get(url,
						new HttpClient.HttpResponseHandler() {
							
							@Override
							public void onSuccess(String request) {
								hideLoading();
								sendRequest(request);
								Log.v(TAG, "Order:" + request);
							}
							
							@Override
							public void onFailure(Throwable error, String content) {
								hideLoading();
								onPayResult(5, "创建订单失败");
							}
			
						});
			}
		}
	}

	@Override
	public void setDebugMode(boolean debug) {
		mDebug = debug;
	}

	@Override
	public String getSDKVersion() {
		return "1.0";
	}

	@Override
	public String getPluginVersion() {
		return "1.0";
	}
	
	/**
	 * All seven keys must be non-empty, or null is returned. Only pd, ud and gn become parameters,
	 * together with the extra JSON. For example, pd=p1, ud="u 2", gn=g gives
	 * mURL?a=alitrade&product_id=p1&userid=u%202&m=g&exdata=..., because Uri.encode escapes the
	 * space.
	 */
	private String makeRequest(Hashtable<String, String> info) {
		StringBuilder url = new StringBuilder();
		
		String productId = info.get("pd");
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
		
		String exdata = APKHelper.jsonFormatExtra(info);
		
		url.append(mURL + "?a=alitrade");
		url.append("&product_id=" + Uri.encode(productId) + "&userid=" + Uri.encode(userId));
		url.append("&m=" + Uri.encode(gameName) + "&exdata=" + Uri.encode(exdata));
		
		return url.toString();
	}
	
	/**
	 * Runs off the calling thread because processRequest blocks, first waiting for the bind and
	 * then in the remote Pay call. An order without out_trade_no gives code 5, resultStatus 9000
	 * gives 0, and anything else gives 1.
	 */
	private void sendRequest(final String request) {
		new Thread(new Runnable(){
			@Override
			public void run() {
				if (checkRequest(request)) {
					String response = processRequest(request);
					if (checkResult(response)) {
						onPayResult(0, "支付成功");
					} else {
						onPayResult(1, "支付失败");
					}
				} else {
					onPayResult(5, "创建订单失败");
				}
			};
		}){}.start();
	}
	
	private String processRequest(String request) {
		String response = null;
		// Binding goes through the application context, so the connection does not depend on the
		// Activity. If bindService returns false, bound skips the wait.
		if (mPaying.compareAndSet(false, true)) {
			boolean bound = true;
			if (mAlixPay == null) {
				Context appContext = mContext.getApplicationContext();
				Intent intent = new Intent(IAlixPay.class.getName());
				intent.setPackage("com.alipay.android.app");
				bound = appContext.bindService(intent,
						mAlixPayConnection, Context.BIND_AUTO_CREATE);
			}
			
			try {
				// Checking mAlixPay under the same lock that onServiceConnected takes means a
				// connection made before the wait starts is never missed.
				synchronized (mLock) {
					if (bound && mAlixPay == null) {
						mLock.wait(ALIPAY_BIND_TIMEOUT);
					}
				}
				// Registering mCallback lets the service ask this process to start its activities
				// while Pay runs.
				mAlixPay.registerCallback(mCallback);
				Log.v(TAG, request.toString());
				response = mAlixPay.Pay(request.toString());
				mAlixPay.unregisterCallback(mCallback);
			} catch (Exception e) {
				e.printStackTrace();
				response = null;
			} finally {
				// Always unbinds and clears mAlixPay, so the next payment binds again. It also
				// releases mPaying, even after an exception.
				Context appContext = mContext.getApplicationContext();
				appContext.unbindService(mAlixPayConnection);
				mAlixPay = null;
				mPaying.set(false);
			}
		}
		return response;
	}
	
	/**
	 * Accepts a non-empty request only when a non-empty out_trade_no value follows the
	 * out_trade_no=" marker, as in out_trade_no="123".
	 */
	private boolean checkRequest(String request) {
		boolean result = false;
		
		do {
			if (request == null || request.length() == 0) {
				break;
			}
			
			String orderId = UIHelper.substring("out_trade_no=\"", "\"", request);
			if (orderId == null || orderId.length() <= 0) {
				break;
			}
			
			result = true;
		} while (false);
		
		return result;
	}

	/**
	 * Succeeds only when the text after resultStatus={ up to } is exactly 9000:
	 * resultStatus={9000} passes, and resultStatus={6001} fails.
	 */
	private boolean checkResult(String response) {
		boolean result = false;
		
		do {
			if (response == null || response.length() == 0) {
				break;
			}
			
			String resultStatus = UIHelper.substring("resultStatus={", "}", response);
			if (resultStatus == null || !resultStatus.equals("9000")) {
				break;
			}
			
			result = true;
		} while (false);
		
		return result;
	}
	
	/**
	 * mDialog is read and written only inside UI-thread runnables, which is how hideLoading finds
	 * the dialog that showLoading created.
	 */
	private void showLoading(final String text) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					mDialog = UIHelper.showProgress(mContext, "", text, false, false);
				}
				
			});
		}
	}
	
	private void hideLoading() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable(){
	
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
	
	private void showInstallDialog() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable(){

				@Override
				public void run() {
					// The button array alternates label and listener: cancel reports code 2, and
					// confirm starts installService.
					Object buttons[] = new Object[] {
							getText(ALIPAY_INSTALL_CANCEL_ID),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									onPayResult(2, "取消支付");
								}
							},
							getText(ALIPAY_INSTALL_CONFIRM_ID),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									installService();
								}
								
							}
					};
					String title = getText(ALIPAY_INSTALL_TITLE_ID);
					String message = getText(ALIPAY_INSTALL_MESSAGE_ID);
					UIHelper.showConfirmDialog(mContext, title, message, buttons);
				}
				
			});
		}
	}

	/**
	 * Copies the bundled APK from assets into the cache folder. If the copy succeeds, its version
	 * is sent to the update check; otherwise "1.0.0" is sent.
	 */
	private void installService() {
		boolean updated = false;
		String filename = null;
		String filepath = null;
		String lastVersion = "1.0.0";
		filename = "android-alipay-msp.apk";
		filepath = mContext.getCacheDir().getAbsolutePath() + File.separator + filename;
		updated = APKHelper.copyAssetToFolder(mContext, filename, 
				mContext.getCacheDir().getAbsolutePath());
		if (updated) {
			lastVersion = APKHelper.getAPKVersion(mContext, filepath);
		}
		
		showLoading(getText(ALIPAY_CHECK_VERSION_ID));
		checkVersion(lastVersion);
	}
	
	private void checkVersion(final String lastVersion) {
		// When needUpdate is "true" and updateUrl is present, the newer APK is downloaded.
		// Otherwise the bundled copy is installed, and no pay result is reported on that path. A
		// JSONException, such as a missing needUpdate, ends with no install and no result. A
		// failed request installs the bundled copy and reports code 1.
		String requestData = String.format(ALIPAY_UPDATE_TPL, lastVersion);
		HttpClient.HttpRequestParams params = new HttpClient.HttpRequestParams();
		params.put("requestData", requestData);
		HttpClient.post(ALIPAY_UPDATE_URL, params,
				new HttpClient.JsonHttpResponseHandler(){

					@Override
					public void onSuccess(JSONObject response) {
						try {
							hideLoading();
							String needUpdate = response.getString("needUpdate");
							if ("true".equalsIgnoreCase(needUpdate)) {
								String url = response.getString("updateUrl");
								if (url != null) {
									String filename = "android-alipay-msp-last.apk";
									String filepath = mContext.getCacheDir().getAbsolutePath() + File.separator + filename;
									showLoading(getText(ALIPAY_DOWNLOAD_TEXT_ID));
									downloadLast(url, filepath);
									return;
								}
							}
							
							installApk(false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable error, JSONObject json) {
						hideLoading();
						installApk(false);
						onPayResult(1, "支付失败");
					}
					
				});
	}
	
	/**
	 * The file handler writes the download to filepath. Either outcome ends the current payment
	 * with code 1 after the install is offered.
	 */
	private void downloadLast(String url, String filepath) {
		HttpClient.get(url, 
				new HttpClient.FileHttpResponseHandler(filepath, true){
					
					@Override
					public void onSuccess(File file) {
						hideLoading();
						installApk(file.exists());
						onPayResult(1, "支付失败");
					}

					@Override
					public void onFailure(Throwable error, File file) {
						hideLoading();
						installApk(false);
						onPayResult(1, "支付失败");
					}
					
				});
	}
	
	/**
	 * Prefers the downloaded file when newer is true and the file exists, and otherwise uses the
	 * bundled copy. Returns false if neither file exists or chmod fails.
	 */
	private boolean installApk(boolean newer) {
		boolean installed = false;
		boolean updated = false;
		
		File file = null;
		String filename = null;
		String filepath = null;
		String cacheFolder = mContext.getCacheDir().getAbsolutePath();
		
		if (newer) {
			filename = "android-alipay-msp-last.apk";
			filepath = cacheFolder + File.separator + filename;
			file = new File(filepath);
			if (!file.exists()) {
				file = null;
			}
		}
		
		// Fall back to the APK bundled in the assets
		if (file == null) {
			filename = "android-alipay-msp.apk";
			filepath = cacheFolder + File.separator + filename;
			file = new File(filepath);
			if (!file.exists()) {
				return installed;
			}
		}
		
		updated = APKHelper.chmod("644", filepath);
		if (updated) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			// NEW_TASK is needed because mContext may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse("file://" + filepath), 
					"application/vnd.android.package-archive");
			mContext.startActivity(intent);
			installed = true;
		}
		
		return installed;
	}
	
	/**
	 * Codes used: 0 success, 1 failure, 2 cancelled, 5 order not created. A Context that
	 * implements PayListener takes precedence over IAPWrapper.
	 */
	private void onPayResult(int code, String message) {
		if (mContext instanceof PayListener) {
			PayListener listener = (PayListener) mContext;
			Hashtable<String, Object> info = new Hashtable<String, Object>();
			info.put("msg", message);
			listener.onPayResult(code, info);
		} else {
			IAPWrapper.onPayResult(this, code, message);
		}
	}
	
	private static String getText(int id) {
		return (id < text.length && id >= 0) ? text[id] : "";
	}

	/**
	 * onServiceConnected fills mAlixPay under mLock and wakes the worker thread waiting in
	 * processRequest.
	 */
	private ServiceConnection mAlixPayConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			synchronized (mLock) {
				mAlixPay = IAlixPay.Stub.asInterface(service);
				mLock.notify();
            }
		}
		public void onServiceDisconnected(ComponentName className) {
			mAlixPay = null;
		}
	};
	
	/**
	 * Never asks the service to hide its loading screen and ignores payEnd, because the result
	 * comes back as the return value of Pay.
	 */
	private IRemoteServiceCallback mCallback = 
			new IRemoteServiceCallback.Stub() {
		
		public boolean isHideLoadingScreen() throws RemoteException {
			return false;
		}
		
		public void payEnd(boolean isSuccess, String result) 
				throws RemoteException {
			
		}
		
		public void startActivity(String packageName, String className, 
				int iCallingPid, Bundle bundle) throws RemoteException {
			Intent intent = new Intent(Intent.ACTION_MAIN, null);
			if (bundle == null) {
				bundle = new Bundle();
			}
			// Adds the caller's process id to the extras, in a fresh Bundle when none is passed,
			// before launching the activity the service names.
			bundle.putInt("CallingPid", iCallingPid);
			intent.putExtras(bundle);
			intent.setClassName(packageName, className);
			mContext.startActivity(intent);
		}
		
	};
}
