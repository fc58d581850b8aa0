/*
 * Caches each book's resource list as one JSON text per book id: addResJson writes it and
 * queryResJson reads it back, while creating and upgrading the table come from the base class.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

/**
 * 类描述：课本资源列表缓存表管理器，每本书保存一份服务器返回的资源列表 JSON。
 */
public class BookResTableManager extends TableManagerBase implements
DBString.Tables.BookResTable, DBString.Columns.BookRes {

	private static final String TAG = "BookResTableManager";

	public BookResTableManager(DBManager dbHelper) {
		super(dbHelper, TABLE_NAME, SQL_CREATE_TABLE, SQL_DROP_TABLE, COLUMNS);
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
			// Only the first matching row is read; with bookId as the key there is at most one.
			cursor = mDBHelper.query(TABLE_NAME, null, M_BOOKID + "=?", new String[] { bookId }, null);
			if (cursor != null && cursor.moveToNext()) {
				json = cursor.getString(cursor.getColumnIndex(M_RESJSON));
			}
		} catch (Exception e) {
			// Errors are logged and give null, so a failed read looks the same as a book never
			// cached.
			Logger.d(TAG, "queryResJson failed - " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return json;
	}
}
