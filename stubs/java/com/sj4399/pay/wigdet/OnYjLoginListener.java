/*
 * Stand-in for the 4399 SDK's login listener, which can't be had here.
 */
package com.sj4399.pay.wigdet;

import com.sj4399.pay.model.User;

public interface OnYjLoginListener {
	void onComplete(User user);

	void onCancel();
}
