/*
 * Stand-in for the China Mobile purchase SDK (SMS billing), which can't be had here. It checks the app's
 * credentials and bills nothing: an order answers unpaid unless a test has put its pay code in PAID. Results
 * come back on the main thread, as the SDK's do.
 */
package mm.purchasesdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Purchase {
	private static final int INIT_OK = 100;
	private static final int INIT_FAILED = 110;
	private static final int BILLING_OK = 102;
	private static final int BILLING_UNPAID = 401;

	/** Pay codes that a test marks as paid by the user. */
	public static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());

	private static Purchase sInstance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private String mAppId;
	private String mAppKey;
	private boolean mReady;

	public static synchronized Purchase getInstance() {
		if (sInstance == null) {
			sInstance = new Purchase();
		}
		return sInstance;
	}

	public void setAppInfo(String appId, String appKey) {
		mAppId = appId;
		mAppKey = appKey;
	}

	public void init(Context context, final OnPurchaseListener listener) {
		mReady = mAppId != null && mAppId.length() > 0 && mAppKey != null && mAppKey.length() > 0;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onInitFinish(mReady ? INIT_OK : INIT_FAILED);
			}
		});
	}

	public void order(Context context, String payCode, int count, String userData, boolean needInput,
			final OnPurchaseListener listener) {
		final HashMap<String, String> info = new HashMap<String, String>();
		info.put("paycode", payCode);
		info.put("userdata", userData);
		final int code = mReady && PAID.contains(payCode) ? BILLING_OK : BILLING_UNPAID;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onBillingFinish(code, info);
			}
		});
	}
}
