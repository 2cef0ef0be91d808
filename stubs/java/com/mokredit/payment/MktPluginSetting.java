/*
 * Stand-in for the Mo9 payment SDK's settings, which can't be had here: carries the pay page's URL to MktPayment.
 */
package com.mokredit.payment;

import java.io.Serializable;

public class MktPluginSetting implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mPayUrl;

	public MktPluginSetting(String payUrl) {
		mPayUrl = payUrl;
	}

	String getPayUrl() {
		return mPayUrl;
	}
}
