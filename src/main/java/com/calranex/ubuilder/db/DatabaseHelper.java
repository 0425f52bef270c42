/*
 * Opens or creates the local SQLite database ubuilder.db at version 1, and creates the account
 * table when the database is first created.
 */
package com.calranex.ubuilder.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 账号数据库：account表，依次为id、用户名和密码
 */
public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ubuilder.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS makes the statement harmless if the table already exists. AUTOINCREMENT
		// ids are never reused after a row is deleted.
		db.execSQL("CREATE TABLE IF NOT EXISTS account"
				+ "(id INTEGER PRIMARY KEY AUTOINCREMENT, username VARCHAR, password VARCHAR)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
