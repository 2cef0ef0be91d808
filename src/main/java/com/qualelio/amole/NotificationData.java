/*
 * Stores the armed local notifications in SQLite, one row per type since type is the primary key.
 * Callers work by type through query, insert, update and delete, or on the whole table through
 * queryAll and clear; each opens the database through the helper on demand.
 */
package com.qualelio.amole;

import java.util.ArrayList;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local notifications that are armed: one row per type with its time, title and text.
 */
public class NotificationData extends SQLiteOpenHelper {
	private static final String TABLE = "notifications";

	public NotificationData(Context context) {
		super(context, "notification.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (type INTEGER PRIMARY KEY, time INTEGER, title TEXT, text TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public ArrayList<NotificationItem> queryAll() {
		return read(null, null);
	}

	public NotificationItem query(int type) {
		ArrayList<NotificationItem> items = read("type=?", new String[] { String.valueOf(type) });
		// With the key on type at most one row matches; when none does, the result is null.
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Inserting a type already present conflicts on the key; SQLiteDatabase.insert then returns -1
	 * and no row changes, so check with query and use update instead.
	 */
	public void insert(NotificationItem item) {
		getWritableDatabase().insert(TABLE, null, values(item));
	}

	public void update(NotificationItem item) {
		// Updates by type and never adds a row, so an absent type changes nothing.
		getWritableDatabase().update(TABLE, values(item), "type=?", new String[] { String.valueOf(item.type) });
	}

	public void delete(int type) {
		getWritableDatabase().delete(TABLE, "type=?", new String[] { String.valueOf(type) });
	}

	public void clear() {
		getWritableDatabase().delete(TABLE, null, null);
	}

	private ArrayList<NotificationItem> read(String where, String[] args) {
		ArrayList<NotificationItem> items = new ArrayList<NotificationItem>();
		// Rows come ordered by type, and cursor indexes 0 to 3 follow the projection's column
		// order.
		Cursor cursor = getReadableDatabase().query(TABLE, new String[] { "type", "time", "title", "text" },
				where, args, null, null, "type");
		while (cursor.moveToNext()) {
			items.add(new NotificationItem(cursor.getInt(0), cursor.getLong(1), cursor.getString(2), cursor.getString(3)));
		}
		cursor.close();
		return items;
	}

	private static ContentValues values(NotificationItem item) {
		ContentValues values = new ContentValues();
		values.put("type", item.type);
		values.put("time", item.time);
		values.put("title", item.title);
		values.put("text", item.text);
		return values;
	}
}
