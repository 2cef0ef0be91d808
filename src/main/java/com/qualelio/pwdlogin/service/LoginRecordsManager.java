/*
 * Reads every saved login from LoginRecordsData into a list of string maps for the account
 * screens. The cursor's order sets the order of the list. Each map holds the userName, pwd and
 * isRemember columns.
 */
package com.qualelio.pwdlogin.service;

import android.content.Context;
import android.database.Cursor;

import com.qualelio.pwdlogin.data.LoginRecordsData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginRecordsManager {
	private LoginRecordsData mLoginRecordsData;

	public LoginRecordsManager(Context context) {
		mLoginRecordsData = new LoginRecordsData(context);
	}

	/** The kept logins, latest first, each with its userName, pwd (hash) and isRemember. */
	public List<Map<String, String>> getAllLoginRecords2Map() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		Cursor cursor = mLoginRecordsData.getAllLoginRecords();
		while (cursor.moveToNext()) {
			Map<String, String> map = new HashMap<String, String>();
			for (String column : new String[] { "userName", "pwd", "isRemember" }) {
				// getColumnIndex returns -1 for a missing column, and getString then fails.
				map.put(column, cursor.getString(cursor.getColumnIndex(column)));
			}
			list.add(map);
		}
		// Closes the cursor before the database it reads from.
		cursor.close();
		mLoginRecordsData.getDb().close();
		return list;
	}
}
