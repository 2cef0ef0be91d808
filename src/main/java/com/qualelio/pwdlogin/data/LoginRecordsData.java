/*
 * Keeps saved login entries (user name, password value, remember flag) in a SQLite table in the
 * app's files directory. Every method opens the database file and runs CREATE TABLE IF NOT EXISTS
 * first, so any method works as the first call on a fresh install. The write methods close the
 * database before returning. The two query methods return a Cursor and leave the database open,
 * and a Cursor can only be read while its database stays open.
 */
package com.qualelio.pwdlogin.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class LoginRecordsData {
	/**
	 * Holds the handle opened by the latest call; each method replaces it, so getDb returns
	 * whatever was opened last.
	 */
	private SQLiteDatabase db = null;
	private Context context = null;
	private String sql = null;
	
	public LoginRecordsData(Context context) {
		super();
		this.context = context;
	}
	
	public void addLoginRecord(String userName, String pwd, String isRemember){
		db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/login.db", null);
		Log.v("datadir", context.getFilesDir().toString());
		// Columns other than id have no declared type, so SQLite keeps whatever is bound; every
		// method here binds strings.
		sql = "CREATE TABLE IF NOT EXISTS login_records ( id INTEGER PRIMARY KEY AUTOINCREMENT, userName, pwd, isRemember)";
		db.execSQL(sql);
		// Deleting the old row first keeps at most one row per user name and gives the re-saved
		// user a fresh, highest id, so that row sorts first in the id-descending queries.
		sql = "DELETE FROM login_records WHERE userName=?";
		db.execSQL(sql, new String[]{userName});
		sql = "INSERT INTO login_records (userName,pwd,isRemember) VALUES (?,?,?)";
		db.execSQL(sql, new String[]{userName,pwd,isRemember});
		db.close();

		
	}
	
	public Cursor getAllLoginRecords(){
		db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/login.db", null);
		sql = "CREATE TABLE IF NOT EXISTS login_records ( id INTEGER PRIMARY KEY AUTOINCREMENT, userName, pwd, isRemember)";
		db.execSQL(sql);
		sql = "SELECT * FROM login_records ORDER BY id DESC";
		return db.rawQuery(sql, null);
	}
	
	public void deleteLoginRecord(String userName){
		db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/login.db", null);
		sql = "CREATE TABLE IF NOT EXISTS login_records ( id INTEGER PRIMARY KEY AUTOINCREMENT, userName, pwd, isRemember)";
		db.execSQL(sql);
		sql = "DELETE FROM login_records WHERE userName=?";
		db.execSQL(sql, new String[]{userName});
		db.close();
	}
	
	public void deleteLoginRecords(){
		db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/login.db", null);
		sql = "CREATE TABLE IF NOT EXISTS login_records ( id INTEGER PRIMARY KEY AUTOINCREMENT, userName, pwd, isRemember)";
		db.execSQL(sql);
		sql = "DELETE FROM login_records";
		db.execSQL(sql);
		db.close();
	}
	
	public Cursor getRecentLoginRecord(){
		db = SQLiteDatabase.openOrCreateDatabase(context.getFilesDir().toString()+"/login.db", null);
		sql = "CREATE TABLE IF NOT EXISTS login_records ( id INTEGER PRIMARY KEY AUTOINCREMENT, userName, pwd, isRemember)";
		db.execSQL(sql);
		// Gives the single most recently added or re-saved entry, or an empty cursor when the
		// table has no rows.
		sql = "SELECT * FROM login_records ORDER BY id DESC LIMIT 1";
		return db.rawQuery(sql, null);
	}

	/**
	 * After a write method this handle is already closed.
	 */
	public SQLiteDatabase getDb() {
		return db;
	}
}
