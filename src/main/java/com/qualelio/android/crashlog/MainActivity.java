/*
 * Test screen for the crash log library: it loads the native "crash" library, uploads any stored
 * dump in debug mode on start, and its button calls the native crashTriggerJNI.
 */
package com.qualelio.android.crashlog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class MainActivity extends Activity {
	static{
		// Runs when the class loads, so the native method can be resolved before the button is
		// pressed.
		System.loadLibrary("crash");
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    
		setContentView(R.layout.activity_main);
		// true selects the test server in UploadCrashInfo.
		new UploadCrashInfo().upload(this,"platform_test",true);
		Button crash = (Button) findViewById(R.id.crash);
		crash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				crashTriggerJNI();
			}
		});
	}
	public native void crashTriggerJNI();
}
