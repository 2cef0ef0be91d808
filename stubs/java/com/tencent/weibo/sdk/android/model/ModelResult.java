/* Stand-in for Tencent Weibo's SDK: the answer to an API request that Weibo took. */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {
}
