/*
 * Sells a product against a prepaid phone card: it collects the card type, amount, number and
 * password in a dialog and submits them as a GET request to mURL. The constructor parses the
 * built-in card table into mCards. payForProduct stores the product info and posts
 * showCardInputView to the main thread. The dialog's spinners fill in mCardName and mCardValue,
 * and its confirm button checks the inputs, builds the request with makeRequest and sends it with
 * sendRequest. The plain-text reply is then matched to find success, and each outcome goes through
 * onPayResult.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.qualelio.android.pay.APKHelper;
import com.qualelio.android.pay.HttpClient;
import com.qualelio.android.pay.JSONHelper;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.pay.UIHelper;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.json.JSONTokener;

public class IAPYeepay extends AbstractIAP {

	private static String TAG = "IAPYeepay";

	private String mURL = null;
	private boolean mDebug = true;

	/**
	 * Cast in the constructor, so building this class with a context that is not an Activity
	 * throws ClassCastException.
	 */
	private Activity mContext;

	/**
	 * Holds the input dialog first; the confirm handler finds the text fields through it, and
	 * showLoading later replaces it with the progress dialog.
	 */
	private Dialog mDialog;
	/**
	 * Kept from payForProduct because the confirm button, which builds the request, runs later.
	 */
	private Hashtable<String, String> mProductInfo;

	private List<Map<String, Object>> mCards;
	/**
	 * The amount list of the card type now selected; the card spinner swaps it, and the value
	 * spinner's listener indexes it.
	 */
	private List<Map<String, Object>> mCardValues;

	private TextAdapter mCardAdapter;
	private TextAdapter mValueAdapter;

	/**
	 * Id of the selected card type and id of the selected amount; only the spinner listeners set
	 * them, so both stay null until the spinners report a selection.
	 */
	private String mCardName;
	private String mCardValue;
	private Spinner mCardSpinner;
	private Spinner mValueSpinner;
	private String mGameid;

	/**
	 * An object whose "cards" array lists card types; each has a display "name", an "id" sent as
	 * pd_FrpId, and a "value" array of name/id pairs whose id is sent as pa7_cardAmt.
	 */
	private String cards_config_json = "{\"cards\":[{\"name\":\"移动充值卡\",\"id\":\"SZX\",\"value\":[{\"name\":\"10元\",\"id\":\"10\"},{\"name\":\"20元\",\"id\":\"20\"},{\"name\":\"30元\",\"id\":\"30\"},{\"name\":\"50元\",\"id\":\"50\"},{\"name\":\"100元\",\"id\":\"100\"},{\"name\":\"200元\",\"id\":\"200\"},{\"name\":\"300元\",\"id\":\"300\"},{\"name\":\"500元\",\"id\":\"500\"},{\"name\":\"1000元\",\"id\":\"1000\"}]},{\"name\":\"联通充值卡\",\"id\":\"UNICOM\",\"value\":[{\"name\":\"20元\",\"id\":\"20\"},{\"name\":\"30元\",\"id\":\"30\"},{\"name\":\"50元\",\"id\":\"50\"},{\"name\":\"100元\",\"id\":\"100\"},{\"name\":\"300元\",\"id\":\"300\"},{\"name\":\"500元\",\"id\":\"500\"}]},{\"name\":\"电信充值卡\",\"id\":\"TELECOM\",\"value\":[{\"name\":\"50元\",\"id\":\"50\"},{\"name\":\"100元\",\"id\":\"100\"}]}]}";

	public IAPYeepay(Context context) {
		this.mContext = (Activity) context;
		this.mURL = "http://mpay.example/mpay/yeepay/req.php";
		// If parsing fails, the stack trace is printed and mCards stays null.
		try {
			JSONTokener jsonTokener = new JSONTokener(cards_config_json);
			JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
			Map<String, Object> mapObject = JSONHelper.toMap(jsonObject);
			this.mCards = (List<Map<String, Object>>) mapObject.get("cards");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// check debug info
		if (cpInfo != null) {

			String debug = cpInfo.get("debug");
			if (debug != null && "true".equals(debug)) {
				this.mDebug = true;
			}
			String mode = cpInfo.get("mode");
			if ("t".equalsIgnoreCase(mode)) {
				this.mURL = "http://wlpay.example/iap_test/index.php";
			} else if ("d".equalsIgnoreCase(mode)) {
				this.mURL = "http://10.1.1.9/m-payservice/yeepay/req.php";
			}
		}

	}

	/**
	 * Dialogs must be built on the UI thread, so posting to the main looper lets callers on any
	 * thread use this method.
	 */
	public void payForProduct(final Hashtable<String, String> info) {
		this.mProductInfo = info;

		Handler mHandleBuyGoods = new Handler(Looper.getMainLooper());
		Runnable mRun = new Runnable() {
			@Override
			public void run() {

				IAPYeepay.this.showCardInputView();
			}
		};
		mHandleBuyGoods.post(mRun);
	}

	public void setDebugMode(boolean enableDebug) {
	}

	public String getPluginVersion() {
		return "1.0";
	}

	public String getSDKVersion() {
		return "2.0.1";
	}

	public void showWebDialog(String action) {
	}

	/**
	 * Builds a vertical layout of card spinner, amount spinner, card-number field and password
	 * field, and shows it as a dialog that cannot be cancelled.
	 */
	private void showCardInputView() {

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		this.mCardSpinner = new Spinner(this.mContext);
		this.mCardAdapter = new TextAdapter(this.mContext, this.mCards);
		this.mCardSpinner.setAdapter(this.mCardAdapter);
		this.mCardSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent,
							View view, int position, long id) {
						Log.v(TAG, "position:" + position + ", id:" + id);
						Map map = IAPYeepay.this.mCards.get(position);
						IAPYeepay.this.mCardName = ((String) map.get("id"));
						List list = (List) map.get("value");
						// Compares references, so the amount adapter is rebuilt only when the card
						// type changes; the first callback at position 0 gets the same list set
						// below and keeps the existing adapter.
						if (list != IAPYeepay.this.mCardValues) {
							IAPYeepay.this.mCardValues = list;
							IAPYeepay.this.mValueAdapter = new IAPYeepay.TextAdapter(
									IAPYeepay.this.mContext,
									IAPYeepay.this.mCardValues);
							IAPYeepay.this.mValueSpinner
									.setAdapter(IAPYeepay.this.mValueAdapter);
						}
					}

					public void onNothingSelected(AdapterView parent) {
					}
				});
		ViewGroup.MarginLayoutParams params0 = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mCardSpinner.setLayoutParams(params0);

		// Preloads the first card's amounts so the amount spinner has items before the card
		// spinner's first callback arrives.
		this.mCardValues = ((List) this.mCards.get(0).get("value"));
		this.mValueSpinner = new Spinner(this.mContext);
		this.mValueAdapter = new TextAdapter(this.mContext, this.mCardValues);
		this.mValueSpinner.setAdapter(this.mValueAdapter);
		this.mValueSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView parent,
							View view, int position, long id) {
						Log.v(TAG, "position:" + position + ", id:" + id);
						Map map = IAPYeepay.this.mCardValues.get(position);
						IAPYeepay.this.mCardValue = ((String) map.get("id"));
						Log.v(TAG, "mCardValue:" + IAPYeepay.this.mCardValue);
					}

					public void onNothingSelected(AdapterView parent) {
					}
				});
		ViewGroup.MarginLayoutParams params1 = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		this.mValueSpinner.setLayoutParams(params1);
		EditText edit1 = new EditText(this.mContext);
		edit1.setInputType(InputType.TYPE_CLASS_NUMBER);
		// These ids let the confirm handler find the fields again through mDialog.findViewById.
		edit1.setId(1001);
		edit1.setSingleLine(true);
		edit1.setHint("请输入卡号");
		edit1.setHeight(UIHelper.dp2px(48.0F, this.mContext));
		ViewGroup.MarginLayoutParams params2 = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		edit1.setLayoutParams(params2);
		EditText edit2 = new EditText(this.mContext);
		edit2.setInputType(InputType.TYPE_CLASS_NUMBER);
		edit2.setId(1002);
		edit2.setSingleLine(true);
		edit2.setHint("请输入密码");
		edit2.setHeight(UIHelper.dp2px(48.0F, this.mContext));
		ViewGroup.MarginLayoutParams params3 = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		edit2.setLayoutParams(params3);
		LinearLayout layout = new LinearLayout(this.mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.addView(this.mCardSpinner);
		layout.addView(this.mValueSpinner);
		layout.addView(edit1);
		layout.addView(edit2);
		layout.setLayoutParams(params);
		builder.setView(layout);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						if (IAPYeepay.this.mDialog != null) {
							EditText edit1 = (EditText) IAPYeepay.this.mDialog
									.findViewById(1001);
							EditText edit2 = (EditText) IAPYeepay.this.mDialog
									.findViewById(1002);
							if ((edit1 != null)
									&& (edit2 != null)) {
								String cardId = edit1.getText()
										.toString();
								String cardPwd = edit2.getText()
										.toString();
								// An empty card number or password reports 1 and sends nothing.
								if ((cardId == null) || (cardId.length() == 0)) {
									IAPYeepay.this.onPayResult(1, "支付失败");
									return;
								}
								if ((cardPwd == null) || (cardPwd.length() == 0)) {
									IAPYeepay.this.onPayResult(1, "支付失败");
									return;
								}
								// makeRequest returns null when a product field is missing, and
								// sendRequest turns that into result 1.
								IAPYeepay.this.sendRequest(IAPYeepay.this
										.makeRequest(IAPYeepay.this.mProductInfo,
												IAPYeepay.this.mCardName,
												IAPYeepay.this.mCardValue, cardId,
												cardPwd));
								return;
							}
						}
						IAPYeepay.this.onPayResult(1, "支付失败");
					}
				});
		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						// Cancelling reports 2.
						IAPYeepay.this.onPayResult(2, "取消支付");
					}
				});
		this.mDialog = builder.create();
		// Without this, the back key could close the dialog and no result would be reported.
		this.mDialog.setCancelable(false);
		if (this.mDialog != null) {
			this.mDialog.show();
		}
	}

	/**
	 * Returns null at the first of pd, ud, gn, sd, gd, cd, ut that is null or empty. Only the
	 * extra data from APKHelper.jsonFormatExtra is URL-encoded; card fields and product values are
	 * appended as given.
	 */
	private String makeRequest(Hashtable<String, String> info,
			String cardname, String cardvalue, String cardid, String cardpwd) {

		StringBuilder sb = new StringBuilder();
		// check infos
		String pd = info.get("pd");
		if (pd == null || pd.length() == 0)
			return null;
		String ud = info.get("ud");
		if (ud == null || ud.length() == 0)
			return null;
		String gn = info.get("gn");
		if (gn == null || gn.length() == 0)
			return null;
		String sd = info.get("sd");
		if (sd == null || sd.length() == 0)
			return null;
		String gd = info.get("gd");
		// Assigned before the check, so a missing gd still overwrites mGameid with null.
		mGameid = gd;
		if (gd == null || gd.length() == 0)
			return null;
		String cd = info.get("cd");
		if (cd == null || cd.length() == 0)
			return null;
		String ut = info.get("ut");
		if (ut == null || ut.length() == 0)
			return null;
		String ex = APKHelper.jsonFormatExtra(info);

		// make string
		sb.append(mURL + "?a=general&channel=yeepay");
		sb.append("&product_id=" + pd + "&userid=" + ud);
		sb.append("&pd_FrpId=" + cardname + "&pa7_cardAmt=" + cardvalue);
		sb.append("&pa8_cardNo=" + cardid + "&pa9_cardPwd=" + cardpwd);
		// 组装 m
		sb.append("&m=" + gn + "&exdata=" + Uri.encode(ex));

		return sb.toString();
	}

	/**
	 * Success requires "r1_Code=1" followed directly by a newline or carriage return;
	 * "r1_Code=10\n" fails because a '0' follows the 1. Any other body, a null body or a failed
	 * request reports 1.
	 */
	private void sendRequest(String request) {
		if (request == null || request.length() == 0) {
			onPayResult(1, "支付失败");
			return;
		}
		showLoading("正在支付...");
		HttpClient.get(request, new HttpClient.HttpResponseHandler() {
			@Override
			public void onSuccess(String content) {
				hideLoading();
				if (null != content) {
					Log.v("payDebug", "yeepay  content:" + content);
					if ((content.contains("r1_Code=1\n"))
							|| (content.contains("r1_Code=1\r"))) {
						onPayResult(0, "支付成功");
						return;
					}
				}
				onPayResult(1, "支付失败");
			}

			@Override
			public void onFailure(Throwable e) {
				hideLoading();
				onPayResult(1, "支付失败");
			}
		});
	}

	/**
	 * Overwrites mDialog, which until now referred to the input dialog, so hideLoading closes only
	 * the progress dialog.
	 */
	private void showLoading(final String text) {
		if (this.mContext != null) {

			this.mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mDialog = UIHelper.showProgress(mContext, "", text, false,
							false);
				}
			});
		}
	}

	private void hideLoading() {

		if (this.mContext != null) {

			this.mContext.runOnUiThread(new Runnable() {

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
	 * Sends the code with the message under "msg" to a PayListener context, or otherwise to
	 * IAPWrapper.
	 */
	private void onPayResult(int ret, String msg) {
		if (this.mContext instanceof PayListener) {
			PayListener listener = (PayListener) this.mContext;
			Hashtable<String, Object> userInfo = new Hashtable<String, Object>();
			userInfo.put("msg", msg);
			listener.onPayResult(ret, userInfo);
		} else {
			IAPWrapper.onPayResult(this, ret, msg);
		}
	}

	/**
	 * Shows each map's "name" as padded black text for a spinner; getItem returns the whole map
	 * and getItemId is just the position.
	 */
	public static class TextAdapter extends BaseAdapter {

		private List<Map<String, Object>> mList;
		private Context mContext;

		public TextAdapter(Context context, List<Map<String, Object>> list) {
			this.mList = list;
			this.mContext = context;
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TextView textView = null;
			// Reuses the recycled view when the spinner supplies one, and resets its text and
			// padding each time.
			if (null == convertView) {
				textView = new TextView(mContext);
			} else {
				textView = (TextView) convertView;
			}
			
			Map<String, Object> map = (Map<String, Object>)getItem(position);
			String name = (String) map.get("name");
			int padding = UIHelper.dp2px(6, this.mContext);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextColor(Color.BLACK);
			textView.setText(name);
			return textView;
		}
	}
}
