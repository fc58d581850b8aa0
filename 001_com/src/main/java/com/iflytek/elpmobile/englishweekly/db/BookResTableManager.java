package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

/**
 * 类描述：课本资源列表缓存表管理器，每本书保存一份服务器返回的资源列表 JSON。
 */
public class BookResTableManager implements ITableManager,
DBString.Tables.BookResTable, DBString.Columns.BookRes {

	private static final String TAG = "BookResTableManager";
	private DBManager mDBHelper;

	public BookResTableManager(DBManager dbHelper) {
		mDBHelper = dbHelper;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBManager", "BookResTableManager createTable");
		db.beginTransaction();
		try {
			db.execSQL(SQL_CREATE_TABLE);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("DBManager", "BookResTableManager upgradeTable");
		if (!DBManager.existTable(db, TABLE_NAME)) {
			createTable(db);
			return false;
		}
		Cursor c = db.rawQuery("SELECT * FROM " + TABLE_NAME + " LIMIT 1;", null);
		try {
			// 空表，重新创建即可
			if (c == null || !c.moveToNext()) {
				recreateTable(db);
				return false;
			}
			// 获取新旧表共有的字段
			StringBuilder sbColumnNames = new StringBuilder();
			for (String columnName : COLUMNS) {
				if (c.getColumnIndex(columnName) > -1) {
					sbColumnNames.append(",").append(columnName);
				}
			}
			if (sbColumnNames.length() > 0) {
				sbColumnNames.delete(0, 1);
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE " + TABLE_NAME + " RENAME TO " + TABLE_NAME + "_tmp;");
					db.execSQL(SQL_CREATE_TABLE);
					db.execSQL("INSERT INTO " + TABLE_NAME + " (" + sbColumnNames + ") SELECT "
							+ sbColumnNames + " FROM " + TABLE_NAME + "_tmp;");
					db.execSQL("DROP TABLE " + TABLE_NAME + "_tmp;");
					db.setTransactionSuccessful();
				} catch (SQLException se) {
					Logger.d(TAG, "Error occurs while upgrading - " + se);
				} finally {
					db.endTransaction();
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return false;
	}

	@Override
	public void recreateTable(SQLiteDatabase db) {
		Logger.d("DBManager", "BookResTableManager recreate table");
		db.beginTransaction();
		try {
			if (DBManager.existTable(db, TABLE_NAME)) {
				db.execSQL(SQL_DROP_TABLE);
			}
			db.execSQL(SQL_CREATE_TABLE);
			db.setTransactionSuccessful();
		} catch (SQLException se) {
			Logger.d(TAG, "Error while recreating table - " + se);
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 保存一本书的资源列表 JSON；bookId 是主键，旧的一行被替换。
	 */
	public void addResJson(String bookId, String json) {
		ContentValues values = new ContentValues();
		values.put(M_BOOKID, bookId);
		values.put(M_RESJSON, json);
		mDBHelper.replace(TABLE_NAME, values);
	}

	/**
	 * 这本书缓存的资源列表 JSON，没有时返回 null。
	 */
	public String queryResJson(String bookId) {
		String json = null;
		Cursor cursor = null;
		try {
			cursor = mDBHelper.query(TABLE_NAME, null, M_BOOKID + "=?", new String[] { bookId }, null);
			if (cursor != null && cursor.moveToNext()) {
				json = cursor.getString(cursor.getColumnIndex(M_RESJSON));
			}
		} catch (Exception e) {
			Logger.d(TAG, "queryResJson failed - " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return json;
	}
}
