/*
 * Stand-in for the 4399 SDK's listener of the end of a login, which can't be had here.
 */
package com.sj4399.pay.wigdet;

public interface OnYjLoginDestroyListener {
	void onLoginDestory();
}
