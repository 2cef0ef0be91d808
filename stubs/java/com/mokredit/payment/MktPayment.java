/*
 * Stand-in for the Mo9 payment SDK's pay screen, which can't be had here: opens the pay page named by the
 * MktPluginSetting it is started with and finishes with RESULT_PAID (10) only when the page answers that the
 * order is paid ({"paid":true}); otherwise, or when the page can't be read, with RESULT_CANCELED.
 */
package com.mokredit.payment;

import android.app.Activity;
import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class MktPayment extends Activity {
	private static final int RESULT_PAID = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final MktPluginSetting setting = (MktPluginSetting) getIntent().getSerializableExtra("mokredit_android");
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean paid = setting != null && isPaid(setting.getPayUrl());
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setResult(paid ? RESULT_PAID : RESULT_CANCELED);
						finish();
					}
				});
			}
		}).start();
	}

	private static boolean isPaid(String payUrl) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(payUrl).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			in.close();
			return new JSONObject(out.toString("UTF-8")).optBoolean("paid");
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
