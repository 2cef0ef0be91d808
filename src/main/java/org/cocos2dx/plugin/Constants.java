/*
 * Holds fixed settings shared by the payment plugins: notify and order endpoints for test and
 * release, a platform id and rate, pay action and channel labels, response tag names and a connect
 * timeout.
 */
package org.cocos2dx.plugin;

public class Constants {
	public static final String NOTIFY_URI_TEST = "http://203.0.113.10/m-payservice/mpay/4399_pay.php";
	public static final String NOTIFY_URI_RELEASE = "http://notify.example/mpay/4399_pay.php";
	public static final String QUALELIO_ORDER_URL_TEST = "http://10.1.1.101:8966/iap";
	/**
	 * IAPAlipay starts from this order URL, and its configDeveloperInfo replaces it when mode is t
	 * or d.
	 */
	public static final String QUALELIO_ORDER_URL_RELEASE = "http://billing.example/iap/index.php";
	
	public static final int PLANT_ID = 12;
	public static final int RATE = 1;
	
	public static final String PAY_ACTION = "general";
	public static final String PAY_CHANNEL = "4399";
	
	public static final String TRADE_NUMBER_TAG = "tradeNo";
	public static final String PRICE_TAG = "fee";
	
	public static final int CONNECT_TIMEOUT = 15000;
}
