/*
 * Keeps one download record per book in the downloadBook table and uses it to decide whether a
 * book needs downloading, updating or nothing. The schema methods work on the SQLiteDatabase they
 * are given, while the record methods go through the DBManager passed to the constructor.
 * addDownLog replaces any existing row for a book id, and getBtnState compares the stored modify
 * time with a new one to choose a DownBtnState. Every value placed in a WHERE clause first goes
 * through escapeSql.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.TimeFormatter;

public class DownloadBookTableManager implements ITableManager, 
DBString.Tables.DownloadBookTable, DBString.Columns.DownloadBookLog {
	
	private static final String TAG = "DownloadBookTableManager";
	private DBManager mDBHelper;
	
	/**
	 * The result of getBtnState: Down when there is no record or an error occurs, Gone when the
	 * times compare equal, and Update when the comparison is negative.
	 */
	public enum DownBtnState {
		Gone,
		Down,
		Update
	}
	
	public DownloadBookTableManager(DBManager dbHelper) {
		mDBHelper = dbHelper;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBManager", "DownloadBookTableManager createTable");
		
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
		Logger.d("DBManager", "DownloadBookTableManager upgradeTable");
		
		if (DBManager.existTable(db, TABLE_NAME) ) {
			// This is an upgrading operation.
			
			String querySql = "SELECT * FROM " + TABLE_NAME + " LIMIT 1;";// "LIMIT 1" is for improving efficiency.
			Cursor c = db.rawQuery(querySql, null);
			
			try {
				// A null cursor or no first row means the old table is empty, so it is dropped and
				// created again with nothing to copy.
				if (null == c || !c.moveToNext()) {
					// Skip old table importing and directly create new table.
					
					Logger.d(TAG, "Drop old empty table and recreate new version of table.");
					recreateTable(db);
				} else {
					
					StringBuilder sbColumnNames = new StringBuilder();
					
					// Find the columns that both in old table and new table definition.
					for (String columnName : COLUMNS) {
						// Column names come from the one-row cursor, so only names found in both
						// the old table and COLUMNS are copied. For example, an old table with
						// only bookId and modifyTime gives ",bookId,modifyTime", and the leading
						// comma is removed below, so bookName starts out null.
						if (c.getColumnIndex(columnName) > -1) {
							sbColumnNames.append(",");
							sbColumnNames.append(columnName);
						}
					}
					
					// If none of the listed columns is in the old table, the old table is left as
					// it is and nothing is rebuilt.
					if (sbColumnNames.length() > 0) {
						sbColumnNames.delete(0, 1);
						
							// Rename, create, copy and drop all run in one transaction. An
							// SQLException is only logged, so setTransactionSuccessful is skipped
							// and endTransaction rolls back all four steps, leaving the original
							// table in place.
							db.beginTransaction();
							try {
								Logger.d(TAG, "Import old data - begin");
								// Trying to import old data into new table, with same columns.
								
								// Rename old table.
								db.execSQL("ALTER TABLE " + TABLE_NAME 
										+ " RENAME TO " + TABLE_NAME + "_tmp" + ";");
								
								// Recreate table.
								db.execSQL(SQL_CREATE_TABLE);
								
								// Import old data into new table.
								String importSql = "INSERT INTO " + TABLE_NAME + " (" + sbColumnNames.toString() + ") " 
										+ "SELECT " + sbColumnNames.toString() + " FROM " + TABLE_NAME + "_tmp" + ";";
								Logger.d(TAG, "importSql: " + importSql);
								db.execSQL(importSql);
	
								// Drop old table.
								db.execSQL("DROP TABLE " + TABLE_NAME + "_tmp" + ";");
								
								Logger.d(TAG, "Import old data - done ");
								
								db.setTransactionSuccessful();
							} catch (SQLException se) {
								Logger.d(TAG, "Error occurs while upgrading - " + se);
							} finally {
								db.endTransaction();
							}
						}
				}
			} finally {
				if (null != c) {
					c.close();
				}
			}
		} else {
			// This is an installing operation. Directly create table.
			createTable(db);
		}
		// Returns false on every path.
		return false;
	}

	@Override
	public void recreateTable(SQLiteDatabase db) {
		// Recreate table.
		Logger.d("DBManager", "DownloadBookTableManagerrecreat table");
		
		db.beginTransaction();
		try {
			// Checked first because SQL_DROP_TABLE has no IF EXISTS and throws when the table is
			// missing.
			if (DBManager.existTable(db, TABLE_NAME)) {
				Logger.d(TAG, "drop table");
				String sqlDeleteTable = SQL_DROP_TABLE;
				db.execSQL(sqlDeleteTable);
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
	 * The second argument is stored in the bookName column, which queryLogs later searches with
	 * its own branchofficeId. Deleting first keeps bookId unique, so the insert does not break the
	 * primary key.
	 */
	public int addDownLog(String bookid, String branchofficeId, String modifyTime) {
		// Clear old log.
		deleteDownLog(bookid);
		
		ContentValues values = new ContentValues();
        values.put(M_BOOKID, bookid);
        values.put(M_BOOKNAME, branchofficeId);
        values.put(M_MODIFYTIME, modifyTime);
        return mDBHelper.insert(TABLE_NAME, values);
	}
	
	public int deleteDownLog(String bookid) {
		// With a null id, String.format writes the text null, so the clause becomes bookId='null'.
		String where = String.format("%s='%s'", M_BOOKID, escapeSql(bookid));
		
        return mDBHelper.delete(TABLE_NAME, where);
	}
	
	public boolean logIsExist(String bookId) {
		boolean result = false;
		
		Cursor cursor = null;
		try {
			String where = String.format("%s='%s'", M_BOOKID, escapeSql(bookId));
			
			cursor = mDBHelper.query(TABLE_NAME, where);
			
			// True as soon as one matching row exists; a failed query is swallowed and reports
			// false.
			if (null != cursor && cursor.moveToNext()) {
				result = true;
			}
		} catch (Exception e) {
			
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}
	
	public BookInfo queryLogs(String branchofficeId) {
		BookInfo book = null;
		
		Cursor cursor = null;
		try {
			String where = String.format("%s='%s'", M_BOOKNAME, escapeSql(branchofficeId));
			
			cursor = mDBHelper.query(TABLE_NAME, where);
			
			// Only the first matching row is read; with no match or any exception, the result
			// stays null.
			if (null != cursor && cursor.moveToNext()) {
				book = new BookInfo();
				book.setBookId(cursor.getString(cursor.getColumnIndex(M_BOOKID)));
				book.setBookName(cursor.getString(cursor.getColumnIndex(M_BOOKNAME)));
				book.setModifyTime(cursor.getString(cursor.getColumnIndex(M_MODIFYTIME)));
			}
		} catch (Exception e) {
			
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		return book;
  	}
	
	public DownBtnState getBtnState(String bookId, String modifyTime) {
		DownBtnState result = DownBtnState.Down;
		
		Cursor cursor = null;
		try {
			String where = String.format("%s='%s'", M_BOOKID, escapeSql(bookId));
			
			cursor = mDBHelper.query(TABLE_NAME, where);
			
			if (null != cursor && cursor.moveToNext()) {
				String oldModifyTime = cursor.getString(cursor.getColumnIndex(M_MODIFYTIME));
				// Only the sign of the result matters: zero gives Gone, a negative value gives
				// Update, and a positive value keeps Down, so a result of -1 yields Update.
				long compare = TimeFormatter.timeCompare(oldModifyTime, modifyTime);
				
			    if (0 == compare) {
			    	result = DownBtnState.Gone;
			    } else if (compare < 0){
			    	result = DownBtnState.Update;
			    }
			}
		} catch (Exception e) {
			// Any exception, including one thrown by timeCompare, falls back to Down.
			result = DownBtnState.Down;
		} finally {
			if (null != cursor) {
				cursor.close();
				cursor = null;
			}
		}
		return result;
	}

	// Doubles single quotes so the value stays inside its quoted SQL literal.
	private static String escapeSql(String value) {
		// For example, O'Neil becomes O''Neil, and null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
}
