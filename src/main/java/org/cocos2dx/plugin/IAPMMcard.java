/*
 * Pays with a prepaid card entered by the user. payForProduct keeps the product table and shows a
 * two-field input dialog on the UI thread. Confirming builds a GET query with the card number and
 * an MD5 hash of the password. sendOrderRequest gets signed form fields from the server, and
 * sendPurchaseRequest posts them to the URL the server returned. One loading dialog stays up
 * across both requests and is hidden on every final branch. Results go through onPayResult: 0 when
 * errcode is 1000, 2 on cancel, otherwise 1, with the server's errmsg when it gives one.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.text.InputType;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qualelio.android.pay.HttpClient;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.pay.UIHelper;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IAPMMcard implements InterfaceIAP{

    private String mURL = null;
	/**
	 * Product table kept from payForProduct until the confirm button builds the query from it.
	 */
	private Hashtable<String, String> mProductInfo;
	private boolean mDebug = true;
    /**
     * The card input dialog; the confirm handler looks up its fields by id through this reference.
     * mLoading below is the separate progress dialog.
     */
    private Dialog mDialog = null;
    private Dialog mLoading = null;
	private Context mContext = null;
	private Activity mActivity = null;
	private static String TAG = "IAPMMcard";
	private String mGameid;

    public IAPMMcard(Context context) {
		mContext = context;
		if (context instanceof Activity) {
			mActivity = (Activity) context;
		}
		mURL = "http://pay.example/iap/index.php";
	}

	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		if (cpInfo != null) {
			String debug = cpInfo.get("debug");
			if (debug != null && "true".equals(debug)) {
				mDebug = true;
			}
			String mode = cpInfo.get("mode");
	        if ("t".equalsIgnoreCase(mode)) {
	        	mURL = "http://pay.example/iap_test/index.php";
	        } else if ("d".equalsIgnoreCase(mode)) {
	        	mURL = "http://10.1.1.101:8966/iap/index.php";
	        }
		}
	}

	@Override
	public void payForProduct(Hashtable<String, String> info) {
		mProductInfo = info;
    	if (mActivity != null && mProductInfo != null && !mProductInfo.isEmpty()) {
    		mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					showCardInputView();
				}

			});
    	} else {
    		onPayResult(1,"支付失败");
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

	/**
	 * Needs the same seven keys as the order query and returns null if any is missing or empty; dg
	 * and ed are optional and default to "". Values are appended as given; only the password is
	 * changed, through UIHelper.md5.
	 */
	private String makeRequestUrl(Hashtable<String, String> info, String card_id, String card_pwd) {
		StringBuilder sb = new StringBuilder();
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
		String debugFlag = info.get("dg");
		if (debugFlag == null) {
			debugFlag = "";
		}
		String extraData = info.get("ed");
		if (extraData == null) {
			extraData = "";
		}

		sb.append(mURL + "?a=mmcardpay&debug=" + debugFlag);
		sb.append("&m=" + gameName + "&extra_data=" + extraData);
		sb.append("&game_id=" + mGameid + "&user_time=" + userTime);
		sb.append("&product_id=" + productId + "&userid=" + userId);
		sb.append("&server_id=" + serverId + "&channel_id=" + channelId);
		sb.append("&card_id=" + card_id + "&card_pwd=" + UIHelper.md5(card_pwd));
		return sb.toString();
	}

	private void showLoading(final String text) {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mLoading = UIHelper.showProgress(mContext, "", text, false, false);
				}

			});
		}
	}

	private void hideLoading() {
		if (mActivity != null) {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (mLoading != null) {
						mLoading.dismiss();
						mLoading = null;
					}
				}

			});
		}
	}

	/**
	 * Builds two number-only fields with ids 1001 and 1002, so the confirm handler can find them
	 * through mDialog.findViewById.
	 */
	private void showCardInputView() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        EditText edit1 = new EditText(mContext);
        edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit1.setId(1001);
        edit1.setSingleLine(true);
        edit1.setHint("请输入米米卡卡号");
        edit1.setHeight(UIHelper.dp2px(48, mContext));
        ViewGroup.MarginLayoutParams params1 = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        edit1.setLayoutParams(params1);

        EditText edit2 = new EditText(mContext);
        edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
        edit2.setId(1002);
        edit2.setSingleLine(true);
        edit2.setHint("请输入米米卡密码");
        edit2.setHeight(UIHelper.dp2px(48, mContext));
        ViewGroup.MarginLayoutParams params2 = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        edit2.setLayoutParams(params2);

        LinearLayout layout = new LinearLayout(mContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.addView(edit1);
        layout.addView(edit2);
        layout.setLayoutParams(params);
        builder.setView(layout);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	// success becomes true only when both fields are non-empty. For example, card
            	// "123" with an empty password sends no request and reports failure 1.
            	boolean success = false;
                if (mDialog != null) {
                	EditText edit1 = (EditText) mDialog.findViewById(1001);
                	EditText edit2 = (EditText) mDialog.findViewById(1002);
                	if (edit1 != null && edit2 != null) {
                    	String card_id = edit1.getText().toString();
                    	String card_pwd = edit2.getText().toString();
						if (card_id != null && card_id.length() != 0
								&& card_pwd != null && card_pwd.length() != 0) {
							success = true;
							String url = makeRequestUrl(mProductInfo, card_id, card_pwd);
							sendOrderRequest(url);
						}
                	}
                }
                if (!success) {
                	onPayResult(1,"支付失败");
                }
			}
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            	onPayResult(2,"取消支付");
            }
        });
        // Not cancelable, so back and outside taps do nothing; only the two buttons close it, and
        // each one either reports a result or starts a request.
        mDialog = builder.create();
        mDialog.setCancelable(false);
		if (mDialog != null) {
			mDialog.show();
		}
	}

	/**
	 * The loading dialog shown here is hidden by the failure branches, or later by
	 * sendPurchaseRequest after a successful first step.
	 */
	private void sendOrderRequest(String url) {
       	showLoading("请求数据...");
		HttpClient.get(url, new HttpClient.JsonHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				onPayResult(1,"支付失败");
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				hideLoading();
				onPayResult(1,"支付失败");
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				hideLoading();
				onPayResult(1,"支付失败");
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (response != null) {
					try {
						// getInt throws when result is missing or not numeric; that is caught here
						// and ends in failure 1.
						int result = response.getInt("result");
						Log.v(TAG, "result:" + result);
						if (result == 0) {
							JSONObject data = response.optJSONObject("data");
							if (data != null) {
								String pay_url = data.optString("url");
								// optString gives "" for any missing key, so all six form fields
								// are always sent.
								HttpClient.HttpRequestParams params = new HttpClient.HttpRequestParams();
								params.add("user_id", data.optString("user_id"));
								params.add("mb_num", data.optString("mb_num"));
								params.add("card_id", data.optString("card_id"));
								params.add("password", data.optString("password"));
								params.add("extend", data.optString("extend"));
								params.add("sign", data.optString("sign"));
								// Returns without hideLoading, so the progress dialog stays up
								// during the POST.
								sendPurchaseRequest(Uri.decode(pay_url), params);
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				hideLoading();
				onPayResult(1,"支付失败");
			}

		});
	}

	private void sendPurchaseRequest(String url, HttpClient.HttpRequestParams params) {
		HttpClient.post(url, params, new HttpClient.JsonHttpResponseHandler() {

			@Override
			public void onFailure(Throwable error, String content) {
				hideLoading();
				onPayResult(1,"支付失败");
			}

			@Override
			public void onFailure(Throwable e, JSONObject errorResponse) {
				hideLoading();
				onPayResult(1,"支付失败");
			}

			@Override
			public void onFailure(Throwable e, JSONArray errorResponse) {
				hideLoading();
				onPayResult(1,"支付失败");
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoading();
				Log.v(TAG, "result:" + response);
				String msg = null;
				if (response != null) {
					// optInt gives 0 for a missing errcode, which counts as failure. Example:
					// {"errcode":2001,"errmsg":"x"} reports 1 with "x", and {"errcode":1000}
					// reports 0.
					Integer code = response.optInt("errcode");
					if (code == 1000) {
						onPayResult(0,"支付成功");
						return;
					} else {
						msg = response.optString("errmsg");
					}
				}
				if (msg == null || msg.length() == 0) {
					msg = "支付失败";
				}
				onPayResult(1,msg);
			}

		});
	}

	/**
	 * Sends the result to a PayListener context with the text under "msg", or otherwise through
	 * IAPWrapper.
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
