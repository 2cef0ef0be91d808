/*
 * Routes a game's purchase request to one of several pluggable payment channels and reports the
 * outcome back through IAPWrapper. The constructor reads the SIM operator into a static index and
 * registers a carrier-specific pay observer. configDeveloperInfo parses the channel JSON and hands
 * it to the IAPManager singleton, which keeps only channels whose class loads and whose name fits
 * the carrier. payForProduct checks whether the price appears in any channel's tiers and then
 * launches PurchaseActivity, which either tries carrier payment first or shows a grid of
 * price-matched channels, creating each channel's InterfaceIAP class by reflection. Static fields
 * carry state between the plugin object and the activity, so configDeveloperInfo must run before
 * payForProduct.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qualelio.android.pay.Constant;
import com.qualelio.android.pay.JSONHelper;
import com.qualelio.android.pay.PayListener;
import com.qualelio.android.stat.EnterSmsPayObserver;
import com.qualelio.android.stat.PayStateSubject;
import com.qualelio.android.stat.StateSubject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

import org.json.JSONObject;
import org.json.JSONTokener;

public class IAPQualelio implements InterfaceIAP{
	
	/**
	 * Log tag for this class; the constructor and checkOperator log under a separate literal tag
	 * instead.
	 */
	public static String TAG = "IAPQualelio";
	private Activity mContext = null;
	// set when the price can be paid through the carrier
	private static boolean bIsPhonePayFlag = false;
	private static IAPQualelio sInstance = null;
	private static Object object= null;
	/**
	 * Carrier pay-state constant chosen in the constructor for operator 0, 1 or 2; it stays null
	 * when no listed operator is found.
	 */
	private static Integer phoneState;
	/**
	 * Observer obtained for the same carrier state; it is held in a static field so it outlives
	 * this instance.
	 */
	private static EnterSmsPayObserver enterSmsPayObserver;
	/**
	 * Carrier index written by checkOperator: 0, 1, 2, or -1 when the SIM is not ready or its code
	 * is not listed. checkName and checkPrice read it.
	 */
	private static Integer sOperator;
	/**
	 * Index into Constant.QUALELIO_PHONEPAY, set by checkPrice when a matching tier is found;
	 * payProductByPhone uses it to pick the carrier class.
	 */
	private static Integer payPhoneFlag;
	/**
	 * Game and user ids copied from "gd" and "ud" on each payForProduct, then sent with every
	 * pay-state report from PurchaseActivity.
	 */
	static String mGameid = null;
	static String mUserid = null;
	/**
	 * The context must be an Activity, since it is cast here and later used to start
	 * PurchaseActivity. checkOperator must run first because the branches below depend on
	 * sOperator; an operator of -1 leaves phoneState and enterSmsPayObserver unset.
	 */
	public IAPQualelio(Context context) {
		sInstance = this;
		mContext = (Activity)context;
		checkOperator();
		Log.v("jeden","IAPQualelio  checkOperator --"+sOperator);
		StateSubject.registerPayObserver();
		if(sOperator == 0){
			phoneState = Constant.QUALELIO_USE_CMM_PAY_STATE;
			enterSmsPayObserver = EnterSmsPayObserver.getInstanceObserver(Constant.QUALELIO_USE_CMM_PAY_STATE, PayStateSubject.getPaySubjectInstance());
		}else if(sOperator == 1){
			phoneState = Constant.QUALELIO_USE_CUN_PAY_STATE;
			enterSmsPayObserver = EnterSmsPayObserver.getInstanceObserver(Constant.QUALELIO_USE_CUN_PAY_STATE, PayStateSubject.getPaySubjectInstance());
		}else if(sOperator == 2){
			phoneState = Constant.QUALELIO_USE_CTE_PAY_STATE;
			enterSmsPayObserver = EnterSmsPayObserver.getInstanceObserver(Constant.QUALELIO_USE_CTE_PAY_STATE, PayStateSubject.getPaySubjectInstance());
		}
	}
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {

		// Every public entry point re-points sInstance at this object, so onResult reports through
		// the plugin that was used most recently.
		if (sInstance != this)
			sInstance = this;

		if (cpInfo == null || cpInfo.isEmpty()) {
			return;
		}

		String channels = cpInfo.get("iap_channels");
		if (null != channels) {
			// A value that does not start with "{" is taken as an asset file name, and its text
			// replaces the value.
			if (!channels.startsWith("{")) {
				channels = readAsset(mContext, channels);
			}

			try {
				JSONTokener jsonParser = new JSONTokener(channels);
				// nextValue is cast to JSONObject, so a top-level array or scalar throws
				// ClassCastException and lands in the catch below, leaving earlier registrations
				// as they were.
				JSONObject channelRoots = (JSONObject) jsonParser.nextValue();
				Map<String, Object> configMap = JSONHelper.toMap(channelRoots);
				// The root must hold an "iap_channels" array; each element becomes one channel map
				// for setChannels.
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> channelList = (List<Map<String, Object>>) configMap
						.get("iap_channels");

				PurchaseActivity.setChannels(channelList);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Uses the cpInfo keys "gd", "ud" and the price "m". bIsPhonePayFlag is reset on every call
	 * and is set only when checkPrice finds the price in some channel's "tiers" while the operator
	 * is 0 to 2. The whole Hashtable travels to PurchaseActivity as a Serializable extra.
	 */
	public void payForProduct(Hashtable<String, String> cpInfo) {

		if (sInstance != this)
			sInstance = this;
		mGameid = cpInfo.get("gd");
		mUserid = cpInfo.get("ud");
		bIsPhonePayFlag = false;
		if(checkPrice(cpInfo.get("m"))){
			
			bIsPhonePayFlag = true;
		}
		// Stored statically before the activity starts, so getGameContext can return the game
		// activity.
		PurchaseActivity.setGameContext(mContext);
		Intent intent = new Intent(mContext, PurchaseActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("product", cpInfo);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}

	public void setDebugMode(boolean debug) {

		if (sInstance != this)
			sInstance = this;

	}

	public String getSDKVersion() {

		if (sInstance != this)
			sInstance = this;

		return "1.0";
	}

	public String getPluginVersion() {

		if (sInstance != this)
			sInstance = this;

		return "1.0";
	}
	/**
	 * Reads the SIM operator code string and maps it to a carrier index. For example, "46001"
	 * parses to 46001 and maps to 1, while "46099" is not listed and maps to -1. A SIM that is not
	 * ready, an empty string, or a non-numeric code (its NumberFormatException is caught) also
	 * gives -1.
	 */
	public  void checkOperator() {
		Log.v("jeden","IAPQualelio  checkOperator");
		TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
				sOperator = -1;
				return;
			}
			// The starting 0 is never stored; only the switch result, or the -1 at the end,
			// reaches sOperator.
			Integer mOperator = 0;
			String operator = tm.getSimOperator();
			if (operator != null && operator.length() > 0)
			{
				mOperator = Integer.parseInt(operator);
				// Codes of zero or below skip the switch and fall through to the -1 at the end.
				if (mOperator > 0)
				{
					switch (mOperator)
					{
					case 46000:// mobile
					case 46002:// mobile
					case 46007:// mobile
						mOperator = 0;
						break;
					case 46001:// unicom
					case 46006:// unicom
						mOperator = 1;
						break;
					case 46003:// telecom
					case 46005:// telecom
						mOperator = 2;
						break;
					default:
						mOperator = -1;
					}
					sOperator = mOperator;
					return;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		sOperator = -1;
	}

	/**
	 * Reads the whole asset into memory in 1024-byte chunks and decodes it with the platform
	 * default charset. Returns null for a null or empty name, an empty asset, or an IOException
	 * such as a missing file.
	 */
	private static String readAsset(Context context, String assetFileName) {
		String result = null;
		if (null == assetFileName || assetFileName.length() == 0)
			return result;
		try {
			AssetManager am = context.getAssets();
			InputStream assetsFile = am.open(assetFileName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			do {
				// read returns -1 at the end of the stream, so any non-positive count ends the
				// loop.
				len = assetsFile.read(buffer);
				if (len > 0) {
					out.write(buffer, 0, len);
				} else {
					break;
				}

			} while (true);

			byte[] data = out.toByteArray();
			assetsFile.close();
			out.close();

			if (null != data && data.length > 0) {
				result = new String(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}


	/**
	 * Payment screen launched by payForProduct. It copies the product from the intent into the
	 * static cpInfo, builds its views from resource ids looked up by name, and then either starts
	 * carrier payment directly or shows the channel grid. Results arrive through onPayResult or
	 * onActivityResult; each path records a pay state and ends in onResult or a retry.
	 */
	public static class PurchaseActivity extends Activity implements PayListener{

		/**
		 * Game activity set by setGameContext; it is static, so it outlives this activity.
		 */
		private static Context sGameCtx = null;
		/**
		 * Static copy of the current request. The channel picked in the grid is written into it
		 * under "iap_channel" so onPayResult can report that channel.
		 */
		public static Hashtable<String, String> cpInfo = null;

		private Button mHelpButton;
		private Button mCloseButton;
		private static String gameid;
		/**
		 * Stays true until the first carrier failure. After that, failures are reported as
		 * ordinary channel failures.
		 */
		boolean bIsFirst = true;

		@Override
		public void onCreate(Bundle savedInstanceState) {

			super.onCreate(savedInstanceState);

			Intent intent = getIntent();
			// Unchecked cast, because payForProduct stored a Hashtable<String,String> under
			// "product".
			Map<String, String> map = (Map<String, String>) intent.getExtras().getSerializable("product");
			cpInfo = new Hashtable<String, String>();
			cpInfo.putAll(map);
			// get resolves resources by name at runtime, so these layouts and ids must exist in
			// the host app's package; a missing name yields id 0.
			setContentView(IAPQualelio.get(this,"layout",("qualelio_iap_main_layout")));
			// main layout
			mMainLayout = (LinearLayout)findViewById(IAPQualelio.get(this,"id","qualelio_iap_main_view_layout"));
			mListLayout = (LinearLayout)findViewById(IAPQualelio.get(this,"id","qualelio_iap_main_list_layout"));

			// grid view payment list
			mGridView = (GridView)findViewById(IAPQualelio.get(this,"id","qualelio_iap_main_grid_list_view"));
			mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);

			// common question
			mHelpButton = (Button)findViewById(IAPQualelio.get(this,"id","qualelio_iap_main_hint_help_button"));
			mHelpButton.setOnClickListener(onHelpListener);

			// close the payment ui
			mCloseButton = (Button)findViewById(IAPQualelio.get(this,"id","qualelio_iap_main_title_close_button"));
			mCloseButton.setOnClickListener(onCloseListener);
			// Carrier path: payment goes straight to the carrier class, and the main layout is
			// shown only if that attempt later fails in onPayResult. A false result means no
			// InterfaceIAP instance was available, so it is reported at once as code 1.
			if(bIsPhonePayFlag && bIsFirst){
					IAPManager.getInstance();
					boolean result = IAPManager.payProductByPhone(this, cpInfo);
					if (!result) onResult(1,"支付失败");
			}else{
				
				mMainLayout.setVisibility(View.VISIBLE);
				// Channel path: the list is shown at once and the switch to channel payment is
				// recorded.
				StateSubject.setPayState(Constant.QUALELIO_USE_QUALELIO_PAY_STATE, "",IAPQualelio.mGameid,IAPQualelio.mUserid);
			}
			// The grid is filled on both paths, so it is ready if the carrier attempt fails.
			List<Hashtable<String, Object>> list = IAPManager.getInstance().getItems();
			// Offers only channels whose "tiers" contain the requested price "m", plus channels
			// that have no tiers at all.
			mGridItems = filterItemsWithPrice(list, cpInfo);
			mGridView.setVerticalScrollBarEnabled(false);
			mGridView.setAdapter(new GridItemAdapter(this, mGridItems));
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// The position indexes mGridItems, the same list the adapter shows.
					Hashtable<String, Object> items = mGridItems.get(position);
					String channel = (String)items.get("name");
					cpInfo.put("iap_channel", channel);
					IAPManager manager = IAPManager.getInstance();
					StateSubject.setPayState(Constant.QUALELIO_BEGIN_PAY_STATE,channel,IAPQualelio.mGameid,IAPQualelio.mUserid);
					// A true result only means a plugin was found or created and its payForProduct
					// was called; it does not mean the payment succeeded.
					boolean result = manager.payForProduct(PurchaseActivity.this,cpInfo);
					if (!result) onResult(1,"支付失败");
				}

			});

		}

		@Override
		public void onBackPressed() {

			// super finishes the activity; a back press is then reported with code 2, the same
			// code that close uses.
			super.onBackPressed();

			onResult(2,"取消支付");
		}

		@Override
		protected void onDestroy() {

			// The item maps are the same objects held in IAPManager's table, so clearing
			// "instance" here forces a new plugin on the next purchase.
			super.onDestroy();
			// release helper instance
			clearInstanceInItem();
		}

		@Override
		public void onPayResult(int ret, Hashtable<String, Object> info) {
			
			// Null on the carrier path, because onCreate rebuilt cpInfo from the intent and only a
			// grid click sets this key.
			String channel = cpInfo.get("iap_channel");

			if (ret == 0) {
				//pay success
				StateSubject.setPayState(Constant.QUALELIO_SUCCESS_PAY_STATE,channel,IAPQualelio.mGameid,IAPQualelio.mUserid);
				onPaySuccess();
				
				
			} else {// failed
				
				String msg = null;
				if (info != null) {
					Object message = 	info.get("msg");
					if (message != null) {
						msg =	message.toString();
						
					}
				}
				if(bIsPhonePayFlag && bIsFirst){
					// carrier payment failed, fall back to the channel list
					bIsFirst = false;
					StateSubject.setPayState(Constant.QUALELIO_USE_QUALELIO_PAY_STATE, "close",IAPQualelio.mGameid,IAPQualelio.mUserid);
					mMainLayout.setVisibility(View.VISIBLE);
					
				}else{
					StateSubject.setPayState(Constant.QUALELIO_FAIL_PAY_STATE,channel,IAPQualelio.mGameid,IAPQualelio.mUserid);
				}
				// A toast is shown in both failure cases, and the activity stays open for another
				// attempt.
				onPayFailed(msg);
				
			}
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			if (requestCode == Constant.QUALELIO_MO9PAY_RQUEST_CODE) {
				if (resultCode == 10) {
					StateSubject.setPayState(Constant.QUALELIO_SUCCESS_PAY_STATE,"IAPMo9pay",IAPQualelio.mGameid,IAPQualelio.mUserid);

					onPaySuccess();
				} else {
					StateSubject.setPayState(Constant.QUALELIO_FAIL_PAY_STATE,"IAPMo9pay",IAPQualelio.mGameid,IAPQualelio.mUserid);
					onPayFailed(null);
				}
			} else if (requestCode == Constant.QUALELIO_CTESMS_RQUEST_CODE) {
				Bundle bundle = data != null ? data.getExtras() : null;
				if (bundle != null) {
					int resultCode1 = bundle.getInt("resultCode");
					if (resultCode1 == 0) {
						StateSubject.setPayState(Constant.QUALELIO_SUCCESS_PAY_STATE,"IAPCTEsms",IAPQualelio.mGameid,IAPQualelio.mUserid);
						onPaySuccess();
						return;
					}
				}
				StateSubject.setPayState(Constant.QUALELIO_CANCEL_PAY_STATE,"IAPCTEsms",IAPQualelio.mGameid,IAPQualelio.mUserid);
				onPayFailed(null);
			}
		}



		/**
		 * Shows a non-cancelable dialog. The game hears of success only when the dialog button
		 * runs onSuccessListener, not here. runOnUiThread allows channels to call back from other
		 * threads.
		 */
		private void onPaySuccess() {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context c = PurchaseActivity.this;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(PurchaseActivity.this);
					String title = IAPQualelio.getString(c,"qualelio_iap_pay_success_title");
					String message = IAPQualelio.getString(c,"qualelio_iap_pay_success_text");

					alertDialog.setTitle(title);
					alertDialog.setMessage(message);
					alertDialog.setCancelable(false);

					title = IAPQualelio.getString(c,"qualelio_iap_pay_success_button_text");
					alertDialog.setPositiveButton(title,onSuccessListener);

					alertDialog.show();
				}
			});
		}

		private void onPayFailed(String msg) {

			final String message;
			// A null or empty msg falls back to the generic error string resource.
			if (msg == null || msg.length() == 0) {
				message = IAPQualelio.getString(this,"qualelio_iap_pay_error_text");
			} else {
				message = msg;
			}

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Toast.makeText(PurchaseActivity.this, message, Toast.LENGTH_SHORT).show();
				}
			});
		}

		/**
		 * The close button also acts as back from help: while the help view is open it swaps the
		 * channel list back in; otherwise it finishes the activity and reports code 2.
		 */
		private View.OnClickListener onCloseListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (mHelpLayout == null) {
					finish();
					bIsFirst = true;
					onResult(2,"取消支付");
				} else {
					if (mHelpLayout != null) {
						mMainLayout.removeView(mHelpLayout);
						mMainLayout.addView(mListLayout);
						mHelpLayout = null;
						mHelpView = null;
					}
				}
			}
		};

		/**
		 * Replaces the channel list with an expandable FAQ built from the same filtered channels;
		 * pressing it again while help is open does nothing. A non-null mHelpLayout is how both
		 * listeners know that help is showing.
		 */
		private View.OnClickListener onHelpListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if(mHelpLayout == null)
				{
					mMainLayout.removeView(mListLayout);

					LayoutInflater infalter = getLayoutInflater();
					int id = IAPQualelio.get(PurchaseActivity.this,"layout",("qualelio_iap_help_list_layout"));
					mHelpLayout = (RelativeLayout) infalter.inflate(id, null);
					id = IAPQualelio.get(PurchaseActivity.this,"id",("qualelio_iap_help_expandable_list_view"));
					mHelpView = (ExpandableListView) mHelpLayout.findViewById(id);
					mHelpView.setAdapter(new HelpItemAdapter(PurchaseActivity.this, mGridItems));

					mMainLayout.addView(mHelpLayout);
				}
			}
		};

		/**
		 * The activity is finished first, then success is reported with code 0.
		 */
		DialogInterface.OnClickListener onSuccessListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				finish();
				onResult(0,"支付成功");
			}
		};

		/**
		 * A null or empty list returns early and leaves the registered channels unchanged.
		 */
		public static void setChannels(List<Map<String, Object>> list) {

			if (list == null || list.size() == 0)
				return;

			IAPManager manager = IAPManager.getInstance();
			manager.registerItem(list);
		}

		public static void setGameContext(Context ctx) {

			sGameCtx = ctx;
		}

		public Context getGameContext() {

			return sGameCtx;
		}

		private void clearInstanceInItem() {

			if (mGridItems != null) {
				for (Hashtable<String, Object> hashtable : mGridItems) {

					if (hashtable.containsKey("instance")) {
						hashtable.remove("instance");
					}
				}
			}

		}

		/**
		 * For example, price "6" keeps an item whose tiers are ["1","6"], drops one with
		 * ["1","2"], and keeps one with no "tiers" key. A null price or an empty list returns an
		 * empty list. Any exception stops the filtering and returns what was collected so far.
		 */
		private List<Hashtable<String, Object>> filterItemsWithPrice(List<Hashtable<String, Object>> list, Hashtable<String, String> cpInfo) {

			String price = cpInfo.get("m");
			List<Hashtable<String, Object>> dest = new ArrayList<Hashtable<String, Object>>();
			if (price == null || list == null || list.size() <= 0)
				return dest;
			else {
				try {
					Iterator<Hashtable<String, Object>> iter = list.iterator();
					while (iter.hasNext()) {
						Hashtable<String, Object>  item = iter.next();
						ArrayList<String> arrayList = (ArrayList<String>) item.get("tiers");
						if(arrayList != null){
							for (String value:arrayList ) {
								if(value.equals(price)){
									dest.add(item);
									break;
								}
							}
						}else{
							dest.add(item);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			return dest;
		}

		/**
		 * These view fields are package-private so the anonymous listeners can use them;
		 * mHelpLayout and mHelpView are null whenever the channel list is showing.
		 */
		RelativeLayout                    mHelpLayout;
		LinearLayout                      mMainLayout;
		private GridView                  mGridView;
		LinearLayout                      mListLayout;
		List<Hashtable<String, Object>>   mGridItems;
		ExpandableListView                mHelpView;

	}


	/**
	 * Builds one group per channel, titled by its "title". The children are the entries of the
	 * channel's "faq" list, each a Hashtable holding "q" and "a".
	 */
	public static class HelpItemAdapter extends BaseExpandableListAdapter {

		private Context mContext;
		private List<Hashtable<String, Object>> mList;

		HelpItemAdapter(Context ctx, List<Hashtable<String, Object>> list) {

			mContext = ctx;
			mList = list;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {

			@SuppressWarnings("unchecked")
			ArrayList<Object> faqList = (ArrayList<Object>) mList.get(groupPosition).get("faq");
			if (faqList != null && faqList instanceof ArrayList && faqList.size() != 0) {
				return faqList.get(childPosition);
			} else {
				return null;
			}
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {

			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
								 boolean isLastChild, View convertView, ViewGroup parent) {

			LinearLayout itemLayout = null;
			if (convertView == null) {

				LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int id = IAPQualelio.get(mContext,"layout",("qualelio_iap_help_list_item2"));
				itemLayout = (LinearLayout) infalter.inflate(id, null);
			} else {

				itemLayout = (LinearLayout)convertView;
			}

			int id = IAPQualelio.get(mContext,"id",("qualelio_iap_help_item2_text_view1"));
			TextView helpQuestion = (TextView)itemLayout.findViewById(id);
			id = IAPQualelio.get(mContext,"id",("qualelio_iap_help_item2_text_view2"));
			TextView helpAnswer = (TextView)itemLayout.findViewById(id);

			@SuppressWarnings("unchecked")
			Hashtable<String, String> faqInfo = (Hashtable<String, String>)getChild(groupPosition, childPosition);
			String Q = faqInfo.get("q");
			String A = faqInfo.get("a");

			helpQuestion.setText(Q);
			helpAnswer.setText(A);

			return itemLayout;
		}

		@Override
		public int getChildrenCount(int groupPosition) {

			@SuppressWarnings("unchecked")
			ArrayList<Object> faqList = (ArrayList<Object>) mList.get(groupPosition).get("faq");
			if (faqList != null && faqList instanceof ArrayList) {
				return faqList.size();
			} else {
				return 0;
			}
		}

		@Override
		public Object getGroup(int groupPosition) {

			return mList.get(groupPosition);
		}

		@Override
		public int getGroupCount() {

			return mList.size();
		}

		@Override
		public long getGroupId(int groupPosition) {

			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
								 View convertView, ViewGroup parent) {

			LinearLayout itemLayout = null;
			if (convertView == null) {

				LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int id = IAPQualelio.get(mContext,"layout",("qualelio_iap_help_list_item1"));
				itemLayout = (LinearLayout) infalter.inflate(id, null);
			} else {

				itemLayout = (LinearLayout)convertView;
			}

			int id = IAPQualelio.get(mContext,"id",("qualelio_iap_help_item1_text_view"));
			TextView titleView = (TextView)itemLayout.findViewById(id);
			// Every registered channel has a non-empty "title", because registerItem skips any
			// item without one.
			Object title = ((Hashtable<String,?>) getGroup(groupPosition)).get("title");
			titleView.setText(title.toString());

			return itemLayout;
		}

		@Override
		public boolean hasStableIds() {

			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {

			return false;
		}
	}

	/**
	 * Each grid cell is a text view showing the channel "title", with the drawable resource named
	 * by "icon" placed above it.
	 */
	public static class GridItemAdapter extends BaseAdapter {

		private Context mContext;
		private List<Hashtable<String, Object>> mList;

		GridItemAdapter(Context ctx, List<Hashtable<String, Object>> list) {

			mContext = ctx;
			mList = list;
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

			LinearLayout itemLayout = null;
			if (convertView == null) {

				LayoutInflater infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				int id = IAPQualelio.get(mContext,"layout",("qualelio_iap_main_grid_item"));
				itemLayout = (LinearLayout) infalter.inflate(id, null);
			} else {

				itemLayout = (LinearLayout)convertView;
			}

			int id = IAPQualelio.get(mContext,"id",("qualelio_iap_main_item_text_view"));

			TextView textView = (TextView)itemLayout.findViewById(id);
			Hashtable<String, Object> item = mList.get(position);
			String icon = (String) item.get("icon");
			String title = (String) item.get("title");
			textView.setText(title);
			// registerItem ensures "icon" is non-empty, but it must still name a drawable resource
			// in the app package.
			int drawable = IAPQualelio.get(mContext,"drawable",icon);
			Drawable drawableTop  = mContext.getResources().getDrawable(drawable);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);

			return itemLayout;
		}

	}

	/**
	 * Process-wide singleton that holds the registered channels. mTable maps each channel name to
	 * its config map and is the main store; mItems is the priority-ordered list that getItems
	 * builds lazily from it; mQueue is only scratch space for that sort. Item maps also cache the
	 * created plugin under "instance".
	 */
	public static class IAPManager {

		private List<Hashtable<String, Object>> mItems;
		private Hashtable<String, Hashtable<String, Object>>    mTable;
		private Queue<Hashtable<String, Object>>                mQueue;
		private static IAPManager sInstance = null;

		/**
		 * Lazy and unsynchronized; the instance is created on the first call, from whichever
		 * thread makes it.
		 */
		static IAPManager getInstance() {

			if (sInstance != null) {

				return sInstance;
			} else {
				sInstance = new IAPManager();
				return sInstance;
			}
		}

		private IAPManager() {

			mItems = new ArrayList<Hashtable<String,Object>>();
			mTable = new Hashtable<String, Hashtable<String,Object>>();
			// A lower "priority" sorts first. Values may be Integers or strings, and non-numeric
			// strings count as 0; if either side lacks a priority, the two compare as equal. For
			// example, priorities 3 and "1" give 3 - 1 = 2, so the "1" item is polled first.
			mQueue = new PriorityQueue<Hashtable<String,Object>>(6, new Comparator<Hashtable<String,Object>>() {
				@Override
				public int compare(Hashtable<String, Object> lhs,
								   Hashtable<String, Object> rhs) {
					int result = 0;
					Object left, right;

					left = lhs.get("priority");
					right = rhs.get("priority");
					if (left != null && right != null) {
						Integer lvalue = 0, rvalue = 0;
						if (left instanceof Integer) {
							lvalue = (Integer) left;
						} else {
							lvalue = parsePriority(left.toString());

						}

						if (right instanceof Integer) {
							rvalue = (Integer) right;
						} else {
							rvalue = parsePriority(right.toString());
						}

						result = lvalue - rvalue;
					}

					return result;
				}			
			});
		}

		/**
		 * Clears the ordered list so that getItems rebuilds it, but adds to mTable without
		 * clearing it, so a repeated name is replaced and older names remain. A channel is kept
		 * only if its name passes checkName, its icon and title are non-empty, its "class" loads,
		 * and "disable" is not "true". Each map is cast to Hashtable, so the parsed maps must be
		 * Hashtables.
		 */
		public void registerItem(List<Map<String, Object>> items) {

			mItems.clear();

			for (Map<String, Object> map : items) {

				String name = (String)map.get("name");
				String iconName = (String)map.get("icon");
				String otherClass = (String)map.get("class");
				String title = (String)map.get("title");
				String disable = (String)map.get("disable");

				if (name == null || !checkName(name)) 		continue;
				if (iconName == null || iconName.length() == 0) 		continue;
				if (otherClass == null || !checkClass(otherClass)) continue;
				if (title == null || title.length() == 0) 	continue;

				// skip disabled channels
				if (disable != null && "true".equals(disable)) {
					continue;
				}

				//all ok
				mTable.put(name, (Hashtable<String, Object>) map);
			}

		}

		public void unregisterAll() {

			mItems.clear();
			mTable.clear();
		}

		/**
		 * Builds mItems only while it is empty, by polling the priority queue until it runs dry.
		 * Later calls return the same cached list object, which checkPrice scans and
		 * PurchaseActivity filters.
		 */
		public List<Hashtable<String, Object>> getItems() {

			if (mItems.isEmpty()) {
				mQueue.addAll(mTable.values());
				while (true) {
					Hashtable<String, Object> item = mQueue.poll();
					if (item == null)
						break;

					mItems.add(item);
				}
			}

			return mItems;
		}

		public Hashtable<String, Hashtable<String, Object>> getTables() {

			return mTable;
		}

		/**
		 * Finds the channel by "iap_channel"; with no name, the first item of the ordered list is
		 * used. On first use the plugin class is built through its public (Context) constructor,
		 * cached under "instance", and given the item's "config" map. Returns true once a plugin's
		 * payForProduct has been called; reflection errors are printed and give false.
		 */
		public boolean payForProduct(Context ctx, Hashtable<String, String> cpInfo) {

			String channelName = cpInfo.get("iap_channel");
			Hashtable<String, Object> item = null;

			if (channelName == null || channelName.length() == 0) {
				item = mItems.get(0);
			} else {
				item = mTable.get(channelName);
			}

			Object obj = null;
			if (item != null) {
				obj = item.get("instance");
			}

			InterfaceIAP raw = null;
			if (obj == null) {
				// first time, create helper
				try {

					String clsName = (String)item.get("class");
					Class<?>[] argsClass = new Class[1];
					argsClass[0] = Context.class;
					Class<?> cls = Class.forName(clsName);
					Constructor<?> constructor = cls.getConstructor(argsClass);
					obj = constructor.newInstance(ctx);

					if (obj != null && obj instanceof InterfaceIAP) {
						raw = (InterfaceIAP)obj;
						item.put("instance", raw);

						@SuppressWarnings("unchecked")
						Hashtable<String, String>  info = (Hashtable<String, String>) item.get("config");
						if (info != null) {
							raw.configDeveloperInfo(info);
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			} else if (obj != null && obj instanceof InterfaceIAP) {
				// already created iap instance
				raw = (InterfaceIAP) obj;
			}


			boolean result = false;
			if (raw != null) {

				raw.payForProduct(cpInfo);
				result = true;
			}

			return result;
		}

		/**
		 * Uses the same create-or-reuse flow, but the class name comes from
		 * Constant.QUALELIO_PHONEPAY at index payPhoneFlag. The table entry is looked up by that
		 * class name minus its first 20 characters, so the registered channel name must equal that
		 * suffix.
		 */
		private static boolean payProductByPhone(Context ctx,
												 Hashtable<String, String> cpInfo) {

			InterfaceIAP plugin = null;
			Object obj= null;
			Hashtable<String, Hashtable<String, Object>> tables = IAPQualelio.IAPManager.getInstance().getTables();
			Hashtable<String, Object> item = tables.get(Constant.QUALELIO_PHONEPAY.get(payPhoneFlag).substring(20));
			if(item != null){
				obj = item.get("instance");
			}

			if(obj == null){
				//first time create helper
				try {

					String clsName = Constant.QUALELIO_PHONEPAY.get(payPhoneFlag);
					Class<?>[] argsClass = new Class[1];
					argsClass[0] = Context.class;
					Class<?> cls = Class.forName(clsName);
					Constructor<?> constructor = cls.getConstructor(argsClass);
					obj = constructor.newInstance(ctx);

					if (obj != null && obj instanceof InterfaceIAP) {
						plugin = (InterfaceIAP)obj;
						item.put("instance", obj);

						@SuppressWarnings("unchecked")
						Hashtable<String, String>  info = (Hashtable<String, String>) item.get("config");
						if (info != null) {
							plugin.configDeveloperInfo(info);
						}
					}

				} catch (Exception e) {

					e.printStackTrace();
				}
			}else if (obj != null && obj instanceof InterfaceIAP) {
				// already created iap instance
				plugin = (InterfaceIAP) obj;
			}

			boolean result = false;
			if (plugin != null) {
				plugin.payForProduct(cpInfo);
				result = true;
			}
			return result;
		}

		/**
		 * Turns a priority string into a number, treating anything non-numeric as 0. For example,
		 * "2" gives 2 and "high" gives 0.
		 */
		final Integer parsePriority(String priority) {
			Integer result = 0;

			try {
				result = Integer.parseInt(priority);
			} catch (NumberFormatException e) {
				result = 0;
			}			

			return result;
		}

		/**
		 * Returns true only when Class.forName finds the class; a ClassNotFoundException is
		 * printed and the channel is skipped.
		 */
		private boolean checkClass(String clsName) {
			Class<?> cls = null;
			try {
				cls = Class.forName(clsName);
				if (cls != null) {
					return true;
				}
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}

			return false;
		}

		/**
		 * Names of exactly 9 characters that end in "sms" are carrier channels, and the character
		 * at index 4 must match the current operator: M for 0, U for 1, T for 2, ignoring case.
		 * For example, "IAPCTEsms" has 'T' there, so it is kept only when the operator is 2. With
		 * operator -1, every such name is dropped; all other names pass.
		 */
		private boolean checkName(String name) {

			boolean result = true;
			if (name.length() == 9 && name.endsWith("sms")) {

				Integer opt = IAPQualelio.getOperator();
				String prefix = name.substring(4,5);
				if (!(opt == 0 && prefix.equalsIgnoreCase("M")) && !(opt == 1 && prefix.equalsIgnoreCase("U")) && !(opt == 2 && prefix.equalsIgnoreCase("T"))) {
					result = false;
				}
			}
			return result;
		}


	}
	/**
	 * Scans the ordered channel list for any "tiers" entry equal to price. The first match sets
	 * payPhoneFlag from the operator and returns true. With operator -1, a match is ignored and
	 * the scan continues to return false.
	 */
	private static boolean checkPrice(String price){
		List<Hashtable<String, Object>> list = IAPManager.getInstance().getItems();
		Iterator<Hashtable<String, Object>> iter = list.iterator();
			while (iter.hasNext()) {
				Hashtable<String, Object>  item = iter.next();
				ArrayList<String> arrayList = (ArrayList<String>) item.get("tiers");
				if(arrayList != null){
					for (String value:arrayList ) {
						if(value.equals(price)){

							if(sOperator==0){
								payPhoneFlag=Constant.QUALELIO_PHONEPAY_CMM;
								return true;
							} else if(sOperator==1){
								payPhoneFlag = Constant.QUALELIO_PHONEPAY_CUN;
								return true;
							} else if(sOperator==2){
								payPhoneFlag = Constant.QUALELIO_PHONEPAY_CTE;
								return true;
							}
						}
					}
				}
			}
		return false;
	}
	private static Integer getOperator(){
		return sOperator;
	}
	/**
	 * Looks up a resource id by name and type in the app's own package; returns 0 when no such
	 * resource exists.
	 */
	static int get(Context context, String type,String name) {

		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * Id 0 is not a valid resource, so a missing name makes getString throw
	 * Resources.NotFoundException.
	 */
	static String getString(Context context, String name) {
		return context.getResources().getString(IAPQualelio.get(context,"string",name));
	}

	/**
	 * Reports through the plugin that last became sInstance. This class uses code 0 for success, 1
	 * when no plugin could be started, and 2 for a cancel.
	 */
	static void onResult(int errorCode, String msg) {

		IAPWrapper.onPayResult(sInstance, errorCode, msg);
	}
}
