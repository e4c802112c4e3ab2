/*
 * Wraps one SQLiteOpenHelper and a writable database that every method reaches through getDB.
 * There are two tables: saved logins, unique by user name, and cached directory JSON, unique per
 * path and user pair. Both write methods use CONFLICT_REPLACE, which deletes the clashing row and
 * inserts a fresh one, so a repeated key never leaves a second row.
 */
package com.evvevex.homedisk.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * App database: the user names saved at login and, per user, the cached JSON of each directory
 * listing. The database is opened on first use and again after cleanUp.
 */
public class DBHelper {

	private DBOpenHelper dbOpenHelper;
	// 数据库名称
	public static final String DB_NAME = "panbox.db";

	// 用户表
	public static final String USER_TABLE_NAME = "user_table";
	// 目录缓存表
	public static final String DIRECTORY_TABLE_NAME = "directory_table";

	// 数据库版本号
	public static final int DB_VERSION = 1;
	/**
	 * Null until the first getDB call and again after cleanUp; use getDB rather than this field.
	 */
	private SQLiteDatabase db;

	public DBHelper(Context context) {
		this.dbOpenHelper = new DBOpenHelper(context);
	}

	/**
	 * 执行资源释放操作。之后再调用其他方法会重新打开数据库。
	 */
	public void cleanUp() {
		if (db != null) {
			// Closing the helper closes the database it handed out, so the field is reset to make
			// getDB reopen it.
			dbOpenHelper.close();
			db = null;
		}
	}

	private SQLiteDatabase getDB() {
		if (db == null) {
			db = dbOpenHelper.getWritableDatabase();
		}
		return db;
	}

	/**
	 * 删除所有目录缓存
	 */
	public void deleteAllDirectory() {
		getDB().delete(DIRECTORY_TABLE_NAME, null, null);
	}

	/**
	 * 查询某用户某目录缓存的JSON，没有则返回null
	 */
	public String queryDirectoryPathByFilePath(String path, String user) {
		String value = null;
		Cursor c = getDB().query(DIRECTORY_TABLE_NAME, new String[] { "_value" }, "_path=? and _user=?",
				new String[] { path, user }, null, null, null);
		// The unique (_path, _user) constraint allows at most one matching row, so reading the
		// first is enough.
		if (c.moveToFirst()) {
			value = c.getString(0);
		}
		c.close();
		return value;
	}

	/**
	 * 保存某用户某目录的JSON，已有则替换
	 */
	public long insertOrUpdateDirectoryValue(String path, String json, String user) {
		ContentValues cv = new ContentValues();
		cv.put("_path", path);
		cv.put("_user", user);
		cv.put("_value", json);
		return getDB().insertWithOnConflict(DIRECTORY_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * 查询所有保存过的用户名，按保存先后排列，最后一个是最近保存的（默认用户）
	 */
	public String[] queryAllUserName() {
		Cursor c = getDB().query(USER_TABLE_NAME, new String[] { "_username" }, null, null, null, null, "_id asc");
		// The array is sized from the row count, so the loop fills it exactly; an empty table
		// gives a zero-length array, not null.
		String[] names = new String[c.getCount()];
		int i = 0;
		while (c.moveToNext()) {
			names[i++] = c.getString(0);
		}
		c.close();
		return names;
	}

	/**
	 * 保存用户。已有的用户被替换成新的一行，所以它成为最近保存的用户
	 */
	public long insertOrUpUserdata(String user, String pwd, int state) {
		ContentValues cv = new ContentValues();
		cv.put("_username", user);
		cv.put("_password", pwd);
		cv.put("_state", state);
		// With AUTOINCREMENT the reinserted row gets an _id above any used before, which is why
		// queryAllUserName's ascending _id order puts this user last.
		return getDB().insertWithOnConflict(USER_TABLE_NAME, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private static class DBOpenHelper extends SQLiteOpenHelper {

		public DBOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 创建表；AUTOINCREMENT 使替换后的行拿到更大的_id
			db.execSQL("CREATE TABLE IF NOT EXISTS " + USER_TABLE_NAME + " ("
					+ "_id integer primary key autoincrement, " + "_username text not null unique, "
					+ "_password text, " + "_state integer" + ")");
			db.execSQL("CREATE TABLE IF NOT EXISTS " + DIRECTORY_TABLE_NAME + " ("
					+ "_id integer primary key autoincrement, " + "_path text not null, "
					+ "_user text not null, " + "_value text, " + "unique(_path, _user)" + ")");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change drops both tables, discarding saved users and cached listings
			// before onCreate rebuilds them.
			db.execSQL("DROP TABLE IF EXISTS " + USER_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + DIRECTORY_TABLE_NAME);
			onCreate(db);
		}
	}
}
