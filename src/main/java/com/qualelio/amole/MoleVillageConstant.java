/*
 * A holder for an app-wide constant, with no behaviour of its own.
 */
package com.qualelio.amole;

public class MoleVillageConstant {
	/** The app's id registered with WeChat. */
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
}
