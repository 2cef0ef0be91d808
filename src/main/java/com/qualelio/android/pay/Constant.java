/*
 * Holds the shared constants of the payment module: integer codes for pay, register and login
 * states, the Hashtable keys of the order extra fields, request URLs, statistics labels, and
 * lookup tables that map codes or plugin names to Chinese labels and class names. Each table is a
 * static Hashtable filled once by an instance initializer block when the class is loaded. The code
 * groups use separate ranges (1 to 5 and 201 to 203 for pay, 301 to 304 for register, 401 to 403
 * for login, 100 to 102 for phone-pay plugins), so codes from the different groups never share a
 * value.
 */
package com.qualelio.android.pay;

import java.util.Hashtable;

public class Constant {
	public static final Integer QUALELIO_SUBJECT = -1;
	public static final Integer QUALELIO_OBSERVER = -2;

	/**
	 * These constants are boxed Integer objects, so codes above 127 such as 201 or 462378 should
	 * be compared by value with equals or after unboxing, since == on two boxed values outside
	 * -128 to 127 may compare distinct objects.
	 */
	public static final Integer QUALELIO_MO9PAY_RQUEST_CODE = 462378;
	public static final Integer QUALELIO_CTESMS_RQUEST_CODE = 462379;
	public static final Integer QUALELIO_PAY_SUBJECT = 0;

	/**
	 * States 1 to 5 and 201 to 203 are the keys of QUALELIO_PAY_ITEM, so a new state needs an entry
	 * there to get a label.
	 */
	public static final Integer QUALELIO_USE_QUALELIO_PAY_STATE = 1;// "使用官方支付";
	public static final Integer QUALELIO_BEGIN_PAY_STATE = 2;// "开始支付";
	public static final Integer QUALELIO_SUCCESS_PAY_STATE = 3;// "支付成功";
	public static final Integer QUALELIO_FAIL_PAY_STATE = 4;// "支付失败";
	public static final Integer QUALELIO_CANCEL_PAY_STATE = 5;// "支付取消";

	public static final Integer QUALELIO_USE_CMM_PAY_STATE = 201;
	public static final Integer QUALELIO_USE_CUN_PAY_STATE = 202;
	public static final Integer QUALELIO_USE_CTE_PAY_STATE = 203;

	/**
	 * These four codes are the keys of QUALELIO_REGISTER_ITEM.
	 */
	public static final Integer QUALELIO_REGISTER_BY_PHONE = 301;
	public static final Integer QUALELIO_REGISTER_BY_SELFDEFINE = 302;
	public static final Integer QUALELIO_REGISTER_SUCCESS = 303;
	public static final Integer QUALELIO_REGISTER_FAIL = 304;

	/**
	 * These three codes are the keys of QUALELIO_LOGIN_SSTID.
	 */
	public static final Integer QUALELIO_LOGIN_SUCCESS = 401;
	public static final Integer QUALELIO_LOGIN_FAIL = 402;
	public static final Integer QUALELIO_BEGIN_LOGIN = 403;

	public static final String QUALELIO_APP_KEY_KEY = "appKey";
	public static final String QUALELIO_APP_CODE_KEY = "appCode";
	public static final String QUALELIO_APP_ID_KEY = "appId";
	public static final String QUALELIO_CARD_NO_KEY = "cardId";
	public static final String QUALELIO_CARD_PWD_KEY = "cardPwd";

	/**
	 * These strings are the Hashtable keys that APKHelper.jsonFormatExtra reads.
	 * QUALELIO_PRODUCT_ID_KEY and QUALELIO_EXTRA_PD_KEY are both "pd", so they read the same entry.
	 */
	public static final String QUALELIO_USER_ID_KEY = "ud";
	public static final String QUALELIO_PRODUCT_ID_KEY = "pd";
	public static final String QUALELIO_GAME_ID_KEY = "gn";

	public static final String QUALELIO_EXTRA_UT_KEY = "ut";
	public static final String QUALELIO_EXTRA_SD_KEY = "sd";
	public static final String QUALELIO_EXTRA_GD_KEY = "gd";
	public static final String QUALELIO_EXTRA_CD_KEY = "cd";
	public static final String QUALELIO_EXTRA_DG_KEY = "dg";
	public static final String QUALELIO_EXTRA_ED_KEY = "ed";
	/**
	 * od, m and cu are declared with the other extra keys but are not read by
	 * APKHelper.jsonFormatExtra.
	 */
	public static final String QUALELIO_EXTRA_OD_KEY = "od";
	public static final String QUALELIO_EXTRA_PD_KEY = "pd";
	public static final String QUALELIO_EXTRA_M_KEY = "m";
	public static final String QUALELIO_EXTRA_CU_KEY = "cu";

	/**
	 * The three order base URLs below share the index.php entry point and differ in host and path;
	 * nothing in this class chooses between them.
	 */
	public static final String QUALELIO_LOG_URL = "http://logs.example/weblogger.php";

	public static final String QUALELIO_ORDER_BASE_URL_D = "http://10.1.1.101:8966/iap/index.php";

	public static final String QUALELIO_ORDER_BASE_URL_T = "http://pay.example/iap_test/index.php";

	public static final String QUALELIO_ORDER_BASE_URL_R = "http://pay.example/iap/index.php";

	public static final String QUALELIO_LOGIN_STID_DEBUG = "登陆数据测试";
	public static final String QUALELIO_LOGIN_STID_RELEASE = "登陆数据线上";

	public static final String QUALELIO_PAY_STID_DEBUG = "支付数据测试";
	public static final String QUALELIO_PAY_STID_RELEASE = "支付数数据线上";

	public static final String QUALELIO_REGISTER_STID_DEBUG = "注册数据测试";
	public static final String QUALELIO_REGISTER_STID_RELEASE = "注册数据线上";
	
	public static final String Version = "Game[1.4.0]Sdk[1.0]";

	public static final Hashtable<String, String> QUALELIO_PAY_SSTID = new Hashtable<String, String>() {
		// Each table is an anonymous Hashtable subclass, which is Serializable and so declares its
		// own serialVersionUID; the inner braces are an instance initializer that runs the put
		// calls once when the static field is initialised.
		private static final long serialVersionUID = 1L;
		{
			// The keys IAPCMMsms, IAPCUNsms and IAPCTEsms equal the simple class names stored in
			// QUALELIO_PHONEPAY, so a plugin's simple name can look up its label here.
			put("IAPMMcard", "米米卡支付数据");
			put("IAPMo9pay", "Mo9支付数据");
			put("IAPAlipay", "支付宝支付数据");
			put("IAPYeepay", "易宝支付数据");
			put("IAPCMMsms", "移动短信支付数据");
			put("IAPCTEsms", "电信天翼空间短信支付数据");
			put("IAPCUNsms", "联通短信支付数据");
			put("first", "直接使用短代支付");
			put("close", "关闭短代使用官方支付");
		}
	};

	public static final Hashtable<Integer, String> QUALELIO_PAY_ITEM = new Hashtable<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Keys are the boxed state codes, so a lookup with a plain int such as get(3)
			// autoboxes to an equal Integer and finds "支付成功".
			put(QUALELIO_USE_QUALELIO_PAY_STATE, "使用官方支付");
			put(QUALELIO_USE_CMM_PAY_STATE, "使用移动短信支付");
			put(QUALELIO_USE_CUN_PAY_STATE, "使用联通短信支付");
			put(QUALELIO_USE_CTE_PAY_STATE, "使用电信短信支付");
			put(QUALELIO_BEGIN_PAY_STATE, "开始支付");
			put(QUALELIO_SUCCESS_PAY_STATE, "支付成功");
			put(QUALELIO_FAIL_PAY_STATE, "支付失败");
			put(QUALELIO_CANCEL_PAY_STATE, "支付取消");
		}
	};

	public static final Hashtable<String, String> QUALELIO_REGISTER_SSTID = new Hashtable<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Keyed by register method name, while QUALELIO_REGISTER_ITEM keys the same two labels
			// by the codes 301 and 302.
			put("phone", "使用手机注册");
			put("selfdefine", "使用自定义注册");
		}
	};

	public static final Hashtable<Integer, String> QUALELIO_REGISTER_ITEM = new Hashtable<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(QUALELIO_REGISTER_BY_PHONE, "使用手机注册");
			put(QUALELIO_REGISTER_BY_SELFDEFINE, "使用自定义注册");
			put(QUALELIO_REGISTER_SUCCESS, "注册成功");
			put(QUALELIO_REGISTER_FAIL, "注册失败");
		}
	};

	public static final Hashtable<Integer, String> QUALELIO_LOGIN_SSTID = new Hashtable<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{
			put(QUALELIO_BEGIN_LOGIN, "开始登陆");
			put(QUALELIO_LOGIN_SUCCESS, "登陆成功");
			put(QUALELIO_LOGIN_FAIL, "登陆失败");
		}
	};

	/**
	 * These codes are the keys of QUALELIO_PHONEPAY, which maps each one to a fully qualified plugin
	 * class name.
	 */
	public static final Integer QUALELIO_PHONEPAY_CMM = 100;
	public static final Integer QUALELIO_PHONEPAY_CUN = 101;
	public static final Integer QUALELIO_PHONEPAY_CTE = 102;

	public static final Hashtable<Integer, String> QUALELIO_PHONEPAY = new Hashtable<Integer, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Values are fully qualified class names in org.cocos2dx.plugin, one per phone-pay
			// code from 100 to 102.
			put(QUALELIO_PHONEPAY_CMM, "org.cocos2dx.plugin.IAPCMMsms");
			put(QUALELIO_PHONEPAY_CUN, "org.cocos2dx.plugin.IAPCUNsms");
			put(QUALELIO_PHONEPAY_CTE, "org.cocos2dx.plugin.IAPCTEsms");
		}
	};
}
