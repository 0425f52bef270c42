/*
 * Stores and lists username and password pairs in the SQLite table "account" through
 * DatabaseHelper. The constructor opens one writable database that add and queryAccount share, and
 * closeDB closes it, so closeDB should be called last.
 */
package com.calranex.ubuilder.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calranex.ubuilder.obj.Account;

import java.util.ArrayList;
import java.util.List;

public class DatabaseManager {
	private DatabaseHelper dbHelper;
	private SQLiteDatabase db;

	public DatabaseManager(Context context) {
		super();
		dbHelper = new DatabaseHelper(context);
		db = dbHelper.getWritableDatabase();
	}

	/**
	 * 添加数据
	 */
	public void add(Account account) {
		db.beginTransaction();
		try {
			// Inserts null for the first column, then the username and password as bound
			// parameters. If this throws, the transaction is never marked successful, so
			// endTransaction rolls it back and add returns silently.
			db.execSQL("INSERT INTO account VALUES(null, ?, ?)", new Object[] {
					account.getUserName(), account.getPassWord() });
			db.setTransactionSuccessful();
		} catch (Exception e) {
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 查询数据
	 */
	public List<Account> queryAccount() {
		ArrayList<Account> accounts = new ArrayList<Account>();
		// Columns are looked up by the names "username" and "password"; an empty table yields an
		// empty list, never null.
		Cursor c = db.rawQuery("SELECT * FROM account", null);
		while (c.moveToNext()) {
			Account account = new Account();
			account.setUserName(c.getString(c.getColumnIndex("username")));
			account.setPassWord(c.getString(c.getColumnIndex("password")));
			accounts.add(account);
		}
		c.close();
		return accounts;
	}

	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		db.close();
	}
}
