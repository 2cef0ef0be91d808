/*
 * The callback for pay results that a context receives directly.
 */
package com.qualelio.android.pay;

import java.util.Hashtable;

/** A context that takes the pay plugins' results itself, instead of IAPWrapper handing them to the game. */
public interface PayListener {
	public void onPayResult(int ret, Hashtable<String, Object> info);
}
