package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

/**
 * 类描述：课本资源练习表管理器，记下每个打开过的资源当时的修改时间，用来判断资源是否已学过。
 */
public class BookExerciseTableManager implements ITableManager,
DBString.Tables.BookExerciseTable, DBString.Columns.BookExercise {

	private static final String TAG = "BookExerciseTableManager";
	private DBManager mDBHelper;

	public BookExerciseTableManager(DBManager dbHelper) {
		mDBHelper = dbHelper;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBManager", "BookExerciseTableManager createTable");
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
		Logger.d("DBManager", "BookExerciseTableManager upgradeTable");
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
		Logger.d("DBManager", "BookExerciseTableManager recreate table");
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
	 * 该资源上次打开时的修改时间，没有记录时返回 null。
	 */
	public String queryModifyTime(String resId) {
		String modifyTime = null;
		Cursor cursor = null;
		try {
			cursor = mDBHelper.query(TABLE_NAME, null, M_RESID + "=?", new String[] { resId }, null);
			if (cursor != null && cursor.moveToNext()) {
				modifyTime = cursor.getString(cursor.getColumnIndex(M_MODIFYTIME));
			}
		} catch (Exception e) {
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

	public void updateModifytime(String resId, String modifyTime) {
		ContentValues values = new ContentValues();
		values.put(M_MODIFYTIME, modifyTime);
		mDBHelper.update(TABLE_NAME, values, M_RESID + "=?", new String[] { resId });
	}
}
