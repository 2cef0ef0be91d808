/*
 * Stand-in for the analytics library (com.qualelio.AnalyseMain), which can't be had here: a session's start and
 * end are only logged.
 */
package com.qualelio.AnalyseMain;

import android.content.Context;
import android.util.Log;

public class AnalyseManager {
	private static final String TAG = "AnalyseManager";

	public static AnalyseManager instance;

	public AnalyseManager(Context context) {
		Log.i(TAG, "session start: " + context.getClass().getName());
	}

	public void endSession() {
		Log.i(TAG, "session end");
	}
}
