/*
 * Keeps a local SQLite table of book records keyed by bookId, and plugs into the table-manager
 * interface used during database creation and upgrade. createTable, upgradeTable and recreateTable
 * work on the raw SQLiteDatabase they are handed during schema setup. The remaining methods go
 * through the shared DBManager helper passed to the constructor. saveBookInfo combines bookIsExist
 * and isUpdate to choose between inserting a new row, overwriting an existing one or writing
 * nothing. Read methods swallow query exceptions and fall back to null, false or an empty list.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserBookManager implements ITableManager,
		DBString.Tables.UserBookTable, DBString.Columns.UserBook {

	private static final String TAG = "UserBookManager";

	/**
	 * Helper behind every row-level read and write; the schema methods use the SQLiteDatabase
	 * argument instead.
	 */
	private DBManager mDBHelper;

	/**
	 * Selection shared by all single-book lookups; the bookId value is bound as an argument rather
	 * than concatenated into the SQL.
	 */
	private static final String WHERE_BOOKID = "bookId=?";

	public UserBookManager(DBManager dbHelper) {
		mDBHelper = dbHelper;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBManager", TAG + " createTable");
		// If execSQL throws, setTransactionSuccessful is never reached, so endTransaction in
		// finally rolls back and the exception propagates to the caller.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE userbooktable (bookId"
					+ " VARCHAR(50) PRIMARY KEY, grade VARCHAR(40), "
					+ "bookName VARCHAR(100), press VARCHAR(40), "
					+ "district VARCHAR(50), createTime"
					+ " VARCHAR(40), modifyTime VARCHAR(40), "
					+ "bookType VARCHAR(40), bookPath"
					+ " VARCHAR(200), fileLength VARCHAR(40), "
					+ "cover VARCHAR(200)" + ");");

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Migrates the table to the current schema while keeping data in the columns that survive. An
	 * absent table is created, and an existing table with no rows is dropped and rebuilt. A
	 * populated table is renamed, rebuilt and refilled from the columns both versions share. Every
	 * path returns false, and oldVersion and newVersion are not consulted.
	 */
	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Logger.d("DBManager", TAG + " upgradeTable");
		if (DBManager.existTable(db, "userbooktable")) {
			String querySql = "SELECT * FROM userbooktable LIMIT 1;";
			Cursor c = db.rawQuery(querySql, null);
			try {
				// Reading one row tells whether any data is worth copying; a null cursor is
				// treated the same as an empty table.
				if (c == null || !c.moveToNext()) {
					Logger.d(TAG,
							"Drop old empty table and recreate new version of table.");
					recreateTable(db);
					return false;
				} else {
					StringBuilder sbColumnNames = new StringBuilder();
					// Collects each name from COLUMNS that the old table also has, since
					// getColumnIndex yields -1 for absent columns; if the old table only has
					// bookId, grade and bookName, the builder becomes ",bookId,grade,bookName".
					for (String columnName : COLUMNS) {
						if (c.getColumnIndex(columnName) > -1) {
							sbColumnNames.append(",").append(columnName);
						}
					}
					// When no column matches, nothing is migrated and the old table is left as it
					// is.
					if (sbColumnNames.length() > 0) {
						// Drops the leading comma, turning ",bookId,grade" into "bookId,grade" for
						// both the column list and the SELECT.
						sbColumnNames.delete(0, 1);
						db.beginTransaction();
						try {
							Logger.d(TAG, "Import old data - begin");
							// Rename, create, copy and drop run in one transaction, so a failure
							// at any step leaves the table under its old name with its old
							// contents.
							db.execSQL("ALTER TABLE userbooktable"
									+ " RENAME TO userbooktable_tmp;");
							db.execSQL("CREATE TABLE userbooktable ("
									+ "bookId VARCHAR(50) PRIMARY KEY, "
									+ "grade VARCHAR(40), bookName"
									+ " VARCHAR(100), press"
									+ " VARCHAR(40), district"
									+ " VARCHAR(50), createTime"
									+ " VARCHAR(40), modifyTime"
									+ " VARCHAR(40), bookType"
									+ " VARCHAR(40), bookPath"
									+ " VARCHAR(200), fileLength"
									+ " VARCHAR(40), cover"
									+ " VARCHAR(200)" + ");");
							// Copies values by column name; columns new to the schema are left
							// NULL in the copied rows.
							String importSql = "INSERT INTO "
									+ "userbooktable ("
									+ sbColumnNames.toString()
									+ ") SELECT "
									+ sbColumnNames.toString()
									+ " FROM "
									+ "userbooktable_tmp;";
							Logger.d(TAG, "importSql: " + importSql);
							db.execSQL(importSql);
							db.execSQL("DROP TABLE userbooktable_tmp;");
							Logger.d(TAG, "Import old data - done ");

							db.setTransactionSuccessful();
						} catch (SQLException se) {
							// An SQL failure is only logged; because setTransactionSuccessful was
							// skipped, endTransaction discards the partial migration.
							Logger.d(TAG, "Error occurs while upgrading - " + se);
							return false;
						} finally {
							db.endTransaction();
						}
						return false;
					}
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
		} else {
			createTable(db);
		}

		return false;
	}

	@Override
	public void recreateTable(SQLiteDatabase db) {
		// Drop-if-present and create happen in one transaction. An SQLException is logged and
		// swallowed, leaving the rollback to endTransaction, so callers get no signal of failure.
		Logger.d("DBManager", TAG + "recreat table");
		db.beginTransaction();
		try {
			if (DBManager.existTable(db, "userbooktable")) {
				Logger.d(TAG, "drop table");
				db.execSQL("DROP TABLE "
						+ "userbooktable" + ";");
			}

			db.execSQL("CREATE TABLE "
					+ "userbooktable" + " ("
					+ "bookId"
					+ " VARCHAR(50) PRIMARY KEY, "
					+ "grade" + " VARCHAR(40), "
					+ "bookName" + " VARCHAR(100), "
					+ "press" + " VARCHAR(40), "
					+ "district" + " VARCHAR(50), "
					+ "createTime" + " VARCHAR(40), "
					+ "modifyTime" + " VARCHAR(40), "
					+ "bookType" + " VARCHAR(40), "
					+ "bookPath" + " VARCHAR(200), "
					+ "fileLength" + " VARCHAR(40), "
					+ "cover" + " VARCHAR(200)" + ");");

			db.setTransactionSuccessful();
		}catch (SQLException se) {
			Logger.d(TAG, "Error while recreating table - " + se);
		} finally {
			db.endTransaction();
		}
	}

	// 保存教辅在本地的信息
	public int saveBookInfo(BookInfo bookInfo) {
		// Stays -1 when the book already exists and isUpdate reports no change, so nothing is
		// written; otherwise it holds whatever the helper's insert or update returns.
		int lastId = -1;
		ContentValues cv = new ContentValues();
		cv.put("bookId", bookInfo.getBookId());
		cv.put("grade", bookInfo.getGrade());
		cv.put("bookName", bookInfo.getBookName());
		cv.put("press", bookInfo.getPress());
		cv.put("district", bookInfo.getDistrict());
		cv.put("createTime", bookInfo.getCreateTime());
		cv.put("modifyTime", bookInfo.getModifyTime());
		cv.put("bookType", bookInfo.getBookType());
		cv.put("bookPath", bookInfo.getBookPath());
		cv.put("fileLength", bookInfo.getFileLength());
		cv.put("cover", bookInfo.getCover());
		// New books are inserted, and existing ones are overwritten in full only when the stored
		// modifyTime differs. Stored "A" with incoming "B" updates; stored "A" with incoming "A"
		// leaves the row untouched.
		if (!bookIsExist(bookInfo.getBookId())) {
			lastId = mDBHelper.insert("userbooktable", cv);
		} else if (isUpdate(bookInfo.getBookId(), bookInfo.getModifyTime())){
			lastId = mDBHelper.update("userbooktable", cv, WHERE_BOOKID,
					new String[] { bookInfo.getBookId() });
		}
		return lastId;
	}

	// 删除教辅信息
	public int deleteBook(String bookId) {
		// Returns the helper's delete result; bookId is the primary key, so at most one row
		// matches.
		return mDBHelper.delete("userbooktable",
				WHERE_BOOKID, new String[] { bookId });
	}

	// 查询教辅是否存在
	public boolean bookIsExist(String bookId) {
		Cursor cursor = null;
		try {
			// Any exception from the query is swallowed, so an error reads as false, the same as
			// an absent book.
			cursor = mDBHelper.query("userbooktable", null,
					WHERE_BOOKID, new String[] { bookId }, null);
			if (cursor != null && cursor.moveToNext()) {
				return true;
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return false;
	}

	// 查询教辅总大小
	public String getFileLen(String bookId) {
		String fileLen = null;
		Cursor cursor = null;
		try {
			cursor = mDBHelper.query("userbooktable", null,
					WHERE_BOOKID, new String[] { bookId }, null);
			// The break limits the loop to one pass, and bookId being the primary key allows only
			// one match. The method returns null when the book is absent or the query fails.
			while (cursor != null && cursor.moveToNext()) {
				fileLen = cursor.getString(cursor
						.getColumnIndex("fileLength"));
				break;
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return fileLen;
	}

	// 更新教辅总大小
	public void updateFileLen(String bookId, String fileLen) {
		Cursor cursor = null;
		ContentValues cv = new ContentValues();
		// Only fileLength changes; an unknown bookId updates nothing, and exceptions are
		// discarded.
		cv.put("fileLength", fileLen);
		try {
			mDBHelper.update("userbooktable", cv,
					WHERE_BOOKID, new String[] { bookId });
		} catch (Exception e) {

		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
	}

	// 判断是否需要更新
	public boolean isUpdate(String bookId, String time) {

		String modifiytime = null;
		Cursor cursor = null;
		try {
			cursor = mDBHelper.query("userbooktable", null,
					WHERE_BOOKID, new String[] { bookId }, null);
			while (cursor != null && cursor.moveToNext()) {
				modifiytime = cursor
						.getString(cursor
								.getColumnIndex("modifyTime"));
				break;
			}
		} catch (Exception e) {
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}

		// A missing row or NULL stored modifyTime means no update. Otherwise any textual
		// difference triggers one, whether or not the incoming time is later.
		if (modifiytime == null)
			return false;

		if (time.equals(modifiytime))
			return false;

		return true;
	}

	// 查询本地教辅信息
	public List<BookInfo> queryBookInfo() {
		List<BookInfo> bookList = new ArrayList<BookInfo>();
		Cursor cursor = null;
		try {
			// Reads every row through the helper's raw-query overload; the list comes back empty
			// when the table has no rows or the query throws.
			cursor = mDBHelper.query(" select * from userbooktable");
			while ((cursor != null) && cursor.moveToNext()) {
				BookInfo bookInfo = new BookInfo();
				bookInfo.setBookId(cursor.getString(cursor
						.getColumnIndex("bookId")));
				bookInfo.setGrade(cursor.getString(cursor
						.getColumnIndex("grade")));
				bookInfo.setBookName(cursor.getString(cursor
						.getColumnIndex("bookName")));
				bookInfo.setPress(cursor.getString(cursor
						.getColumnIndex("press")));
				bookInfo.setDistrict(cursor.getString(cursor
						.getColumnIndex("district")));
				bookInfo.setCreateTime(cursor
						.getString(cursor
								.getColumnIndex("createTime")));
				bookInfo.setModifyTime(cursor
						.getString(cursor
								.getColumnIndex("modifyTime")));
				bookInfo.setBookType(cursor.getString(cursor
						.getColumnIndex("bookType")));
				bookInfo.setBookPath(cursor.getString(cursor
						.getColumnIndex("bookPath")));
				bookInfo.setFileLength(cursor
						.getString(cursor
								.getColumnIndex("fileLength")));
				bookInfo.setCover(cursor.getString(cursor
						.getColumnIndex("cover")));
				bookList.add(bookInfo);
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return bookList;
	}
}
