/*
 * Stand-in for the China Mobile purchase SDK's listener, which can't be had here. Only the members the game
 * implements.
 */
package mm.purchasesdk;

import java.util.HashMap;

public interface OnPurchaseListener {

	void onInitFinish(int code);

	void onBillingFinish(int code, HashMap info);

	void onUnsubscribeFinish(int code);

	void onQueryFinish(int code, HashMap info);

	void onBeforeDownload();

	void onBeforeApply();

	void onAfterDownload();

	void onAfterApply();
}
