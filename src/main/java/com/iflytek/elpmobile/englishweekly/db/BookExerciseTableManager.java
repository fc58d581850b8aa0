/*
 * Keeps one row per opened textbook resource with the modify time it had when opened;
 * queryModifyTime hands that time back so a caller can compare it with the resource's current one.
 * Creating, upgrading and rebuilding the table come from the base class, fed with the table
 * constants.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

/**
 * 类描述：课本资源练习表管理器，记下每个打开过的资源当时的修改时间，用来判断资源是否已学过。
 */
public class BookExerciseTableManager extends TableManagerBase implements
DBString.Tables.BookExerciseTable, DBString.Columns.BookExercise {

	private static final String TAG = "BookExerciseTableManager";

	public BookExerciseTableManager(DBManager dbHelper) {
		super(dbHelper, TABLE_NAME, SQL_CREATE_TABLE, SQL_DROP_TABLE, COLUMNS);
	}

	/**
	 * 该资源上次打开时的修改时间，没有记录时返回 null。
	 */
	public String queryModifyTime(String resId) {
		String modifyTime = null;
		Cursor cursor = null;
		try {
			// The resId is bound as an argument, so any text is matched literally; only the first
			// matching row is read.
			cursor = mDBHelper.query(TABLE_NAME, null, M_RESID + "=?", new String[] { resId }, null);
			if (cursor != null && cursor.moveToNext()) {
				modifyTime = cursor.getString(cursor.getColumnIndex(M_MODIFYTIME));
			}
		} catch (Exception e) {
			// A query failure is logged and gives null, the same as a resource never opened.
			Logger.d(TAG, "queryModifyTime failed - " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return modifyTime;
	}

	/**
	 * 记录打开过的课本资源；mResId 是主键，已有的行被替换。
	 */
	public void addUsingInfo(BookResourceInfo resInfo) {
		ContentValues values = new ContentValues();
		values.put(M_RESID, resInfo.mResId);
		values.put(M_PAPERID, resInfo.mPaperId);
		values.put(M_RESNAME, resInfo.mResName);
		values.put(M_MODIFYTIME, resInfo.mModifyTime);
		mDBHelper.replace(TABLE_NAME, values);
	}

	/**
	 * Changes only an existing row; for a resId with no row the update matches nothing and nothing
	 * is stored, so addUsingInfo must come first.
	 */
	public void updateModifytime(String resId, String modifyTime) {
		ContentValues values = new ContentValues();
		values.put(M_MODIFYTIME, modifyTime);
		mDBHelper.update(TABLE_NAME, values, M_RESID + "=?", new String[] { resId });
	}
}
