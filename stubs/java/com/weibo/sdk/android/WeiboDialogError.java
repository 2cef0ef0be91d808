/* Stand-in for Sina Weibo's SDK: an error of the sign-in page. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
