/* Stand-in for Tencent Weibo's SDK: the token a sign-in through the client app gives. */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {
}
