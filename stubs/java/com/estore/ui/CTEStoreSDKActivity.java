/*
 * Stand-in for the China Telecom store SDK's payment screen (SMS billing), which can't be had here. It bills
 * nothing: it finishes at once with "resultCode" 0 (paid) only when the request has a requestId and a test
 * has put its app code in PAID, and 1 (unpaid) otherwise.
 */
package com.estore.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class CTEStoreSDKActivity extends Activity {

	/** App codes that a test marks as paid by the user. */
	public static final Set<String> PAID = Collections.synchronizedSet(new HashSet<String>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle request = getIntent().getExtras();
		String appCode = request == null ? null : request.getString("appcode");
		boolean paid = appCode != null && request.getString("requestId") != null && PAID.contains(appCode);
		Intent data = new Intent();
		data.putExtra("resultCode", paid ? 0 : 1);
		data.putExtra("requestId", request == null ? null : request.getString("requestId"));
		setResult(RESULT_OK, data);
		finish();
	}
}
