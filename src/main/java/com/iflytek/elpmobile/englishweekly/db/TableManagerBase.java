/*
 * Shared lifecycle for a table described by its create SQL, drop SQL and column list, as passed by
 * each subclass. createTable runs the create SQL in a transaction; recreateTable drops the table
 * if present and creates it again. upgradeTable creates a missing table, rebuilds an empty one,
 * and otherwise copies the listed columns that still exist into a freshly created table.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

/**
 * 类描述：一张表的建表、升级（保留新旧表共有的字段）与重建，供只需这三步的表管理器共用。
 */
public abstract class TableManagerBase implements ITableManager {

	protected final DBManager mDBHelper;
	private final String mTableName;
	private final String mCreateSql;
	private final String mDropSql;
	private final String[] mColumns;

	protected TableManagerBase(DBManager dbHelper, String tableName, String createSql, String dropSql,
			String[] columns) {
		mDBHelper = dbHelper;
		mTableName = tableName;
		mCreateSql = createSql;
		mDropSql = dropSql;
		mColumns = columns;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBManager", getClass().getSimpleName() + " createTable");
		db.beginTransaction();
		try {
			db.execSQL(mCreateSql);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("DBManager", getClass().getSimpleName() + " upgradeTable");
		if (!DBManager.existTable(db, mTableName)) {
			createTable(db);
			return false;
		}
		// One row is enough: the cursor is only used to test for data and to read the old column
		// names.
		Cursor c = db.rawQuery("SELECT * FROM " + mTableName + " LIMIT 1;", null);
		try {
			// 空表，重新创建即可
			if (c == null || !c.moveToNext()) {
				recreateTable(db);
				return false;
			}
			// 获取新旧表共有的字段
			StringBuilder sbColumnNames = new StringBuilder();
			// Example: the old table has a and b and the new column list is a, b, c; the copy uses
			// "a,b" and c takes its default.
			for (String columnName : mColumns) {
				if (c.getColumnIndex(columnName) > -1) {
					sbColumnNames.append(",").append(columnName);
				}
			}
			// With no common columns the old table is left untouched.
			if (sbColumnNames.length() > 0) {
				sbColumnNames.delete(0, 1);
				db.beginTransaction();
				try {
					db.execSQL("ALTER TABLE " + mTableName + " RENAME TO " + mTableName + "_tmp;");
					db.execSQL(mCreateSql);
					db.execSQL("INSERT INTO " + mTableName + " (" + sbColumnNames + ") SELECT "
							+ sbColumnNames + " FROM " + mTableName + "_tmp;");
					db.execSQL("DROP TABLE " + mTableName + "_tmp;");
					db.setTransactionSuccessful();
				} catch (SQLException se) {
					// The transaction then ends without success, so the rename and copy roll back
					// and the old table stays.
					Logger.d(getClass().getSimpleName(), "Error occurs while upgrading - " + se);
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
		Logger.d("DBManager", getClass().getSimpleName() + " recreate table");
		db.beginTransaction();
		try {
			if (DBManager.existTable(db, mTableName)) {
				// Checked first so the drop SQL runs only on an existing table.
				db.execSQL(mDropSql);
			}
			db.execSQL(mCreateSql);
			db.setTransactionSuccessful();
		} catch (SQLException se) {
			Logger.d(getClass().getSimpleName(), "Error while recreating table - " + se);
		} finally {
			db.endTransaction();
		}
	}
}
