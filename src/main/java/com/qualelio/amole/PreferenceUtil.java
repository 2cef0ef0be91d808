/*
 * A thin wrapper over one private SharedPreferences file, read and written as strings.
 */
package com.qualelio.amole;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored strings (the Weibo sign-in's token and its lifetime).
 */
public class PreferenceUtil {
	private static final String NAME = "molevillage";
	private final SharedPreferences preferences;

	private PreferenceUtil(Context context) {
		preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static PreferenceUtil getInstance(Context context) {
		// Returns a new wrapper on each call; all of them share the same underlying preferences.
		return new PreferenceUtil(context);
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// commit writes synchronously before returning, so the value is stored when this method
		// ends.
		preferences.edit().putString(key, value).commit();
	}
}
