/*
 * Stand-in for the 4399 SDK's signed-in user, which can't be had here.
 */
package com.sj4399.pay.model;

public class User {
	private final String mUid;
	private final String mUserName;
	private final String mAccessToken;

	public User(String uid, String userName, String accessToken) {
		mUid = uid;
		mUserName = userName;
		mAccessToken = accessToken;
	}

	public String getUid() {
		return mUid;
	}

	public String getUserName() {
		return mUserName;
	}

	public String getAccessToken() {
		return mAccessToken;
	}
}
