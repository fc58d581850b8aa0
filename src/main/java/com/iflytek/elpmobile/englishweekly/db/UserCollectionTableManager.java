/*
 * Stores each user's collected paper in a local SQLite table and migrates that table when the
 * database schema changes. Schema methods work on the SQLiteDatabase passed in during setup, and
 * row methods go through the DBManager helper given to the constructor. insertPaper asks isUserIn
 * whether to update all of the user's rows or insert a new one, so in practice a user holds one
 * row, which queryUserCollection reads back. hasCollected matches on both user and paper id, while
 * the other lookups match on user alone.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class UserCollectionTableManager implements
		ITableManager, DBString.Tables.CollectionTable, DBString.Columns.UserCollection {

	private static final String TAG = "UserCollectionTableManager";

	/**
	 * Shared helper behind every query, insert, update, delete and clear on this table.
	 */
	private DBManager mDBHelper;
	
	/**
	 * Binds user first, then paperid; SQLite's tokenizer accepts the missing space before AND.
	 */
	private static final String WHERE_PAPER = "user=?AND paperid=?";
	
	private static final String WHERE_USER = "user=?";

	public UserCollectionTableManager(DBManager dbHelper) {
		mDBHelper = dbHelper;
	}

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBManager", TAG + " createTable");
		db.beginTransaction();
		try {
			// The table has no primary key or unique constraint, so one row per user depends on
			// insertPaper checking isUserIn before writing.
			db.execSQL("CREATE TABLE userCollection ("
					+ "user TEXT,"
					+ "paperid TEXT,"
					+ "grade TEXT,"
					+ "press TEXT,"
					+ "area TEXT,"
					+ "addName TEXT,"
					+ "updateIssues TEXT"
					+ ");");

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Logger.d("DBManager", TAG + " upgradeTable");
		// Same migration as the book table. It creates the table if absent and rebuilds it if
		// empty. Otherwise it renames the table to userCollection_tmp, recreates it and copies
		// over the COLUMNS entries the old table still has. All paths return false, and the
		// version numbers are unused.
		if(DBManager.existTable(db, "userCollection")) {
			String querySql = "SELECT * FROM userCollection LIMIT 1;";
			Cursor c = db.rawQuery(querySql, null);
			try {
				if (c == null || !c.moveToNext()) {
					Logger.d(TAG, "Drop old empty table and recreate new version of table.");
					recreateTable(db);
					return false;
				} else {
					StringBuilder sbColumnNames = new StringBuilder();
					// getColumnIndex gives -1 for a name the old row lacks, so only shared columns
					// are listed; an old table with just user and paperid ends as "user,paperid"
					// once the leading comma is removed.
					for (String columnName : COLUMNS) {
						if (c.getColumnIndex(columnName) > -1) {
							sbColumnNames.append(",").append(columnName);
						}
					}
					// With no shared column nothing is migrated and the existing table stays in
					// place.
					if (sbColumnNames.length() > 0) {
						sbColumnNames.delete(0, 1);
						db.beginTransaction();
						// Rename, create, copy and drop run in one transaction. A caught
						// SQLException skips setTransactionSuccessful, so endTransaction restores
						// the original table.
						try {
							Logger.d(TAG, "Import old data - begin");
							db.execSQL("ALTER TABLE userCollection RENAME TO userCollection_tmp;");
							db.execSQL("CREATE TABLE userCollection ("
									+ "user TEXT,"
									+ "paperid TEXT,"
									+ "grade TEXT,"
									+ "press TEXT,"
									+ "area TEXT,"
									+ "addName TEXT,"
									+ "updateIssues TEXT"
									+ ");");
							String importSql = "INSERT INTO "
									+ "userCollection ("
									+ sbColumnNames.toString()
									+ ") SELECT "
									+ sbColumnNames.toString()
									+ " FROM "
									+ "userCollection_tmp;";
							Logger.d(TAG, "importSql: " + importSql);
							db.execSQL(importSql);
							db.execSQL("DROP TABLE userCollection_tmp;");
							Logger.d(TAG, "Import old data - done ");

							db.setTransactionSuccessful();
						} catch(SQLException se) {
							Logger.d(TAG, "Error occurs while upgrading - " + se);
							return false;
						} finally {
							db.endTransaction();
						}
						return false;
					}
				}
			} finally {
				if(c != null) {
					c.close();
				}
			}
		} else {
			createTable(db);
		}
		
		return false;
	}
	
	@Override
	public void recreateTable(SQLiteDatabase db){
		Logger.d("DBManager", TAG + "recreat table");
		// Drop-if-present and create happen atomically. An SQLException is only logged, so the
		// caller cannot tell whether the table was rebuilt.
		db.beginTransaction();
		try {
			if (DBManager.existTable(db, "userCollection")) {
				Logger.d(TAG, "drop table");
				db.execSQL("DROP TABLE userCollection;");
			}
			db.execSQL("CREATE TABLE userCollection ("
					+ "user TEXT,"
					+ "paperid TEXT,"
					+ "grade TEXT,"
					+ "press TEXT,"
					+ "area TEXT,"
					+ "addName TEXT,"
					+ "updateIssues TEXT"
					+ ");");
			db.setTransactionSuccessful();
		} catch (SQLException se) {
			Logger.d(TAG, "Error while recreating table - " + se);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	 * 查询用户所有收藏的Paper
	 */
	@Deprecated
	public List<CollectionPaperInfo> queryAllPapersByUser(String user){
		// getCount sizes the loop, and moveToFirst positions the cursor only when a row exists;
		// each pass reads the current row and then advances. The paperid column is read into
		// mBranchOfficeId. On an exception the trace is printed and the rows read so far are
		// returned.
		List<CollectionPaperInfo> list = new ArrayList<CollectionPaperInfo>();
		Cursor cursor = mDBHelper.query("userCollection", null, WHERE_USER,
				new String[] { user }, null);
		try {
			// 判断是否有该条数据
			int count = cursor.getCount();
			if (count > 0) {
				cursor.moveToFirst();
			}

			for (int i = 0; i < count; i++) {
				CollectionPaperInfo info = new CollectionPaperInfo();
				info.mGrade = (cursor.getString(cursor
						.getColumnIndex("grade")));
				info.mBranchOfficeId = (cursor.getString(cursor
						.getColumnIndex("paperid")));
				info.mPress = (cursor.getString(cursor
						.getColumnIndex("press")));
				info.mArea = (cursor.getString(cursor
						.getColumnIndex("area")));
				info.mAddName = (cursor.getString(cursor
						.getColumnIndex("addName")));
				info.updatedIssues = (cursor.getString(cursor
						.getColumnIndex("updateIssues")));

				list.add(info);

				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return list;
	}
	
	@Deprecated
	public int deleteAllPapers(String user){
		Cursor cursor = mDBHelper.query("userCollection", null,
				WHERE_USER, new String[] { user }, null);
		cursor.moveToFirst();
		try {
			// Returns 1 regardless of how many rows were removed or whether the query failed.
			int count =  cursor.getCount();
			for (int i = 0; i < count; i++) {
				mDBHelper.delete("userCollection",
						WHERE_USER, new String[] {user});
				cursor.moveToNext();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return 1;
	}
	
	/**
	 * 删除本地收藏
	 * @return
	 */
	@Deprecated
	public int deletePaper(String user, String id){
		//判断是否有该条收藏纪录
		boolean isCollect = hasCollected(user, id);
		// Returns -1 without deleting when hasCollected finds no row for this user and id.
		if (!isCollect) {
			return -1;
		}
		return mDBHelper.delete("userCollection",
				WHERE_USER, new String[] {user});
	}

	
	/**
	 * 获取收藏的paper
	 * @param user
	 * @return CollectionPaperInfo对象,如果未收藏返回null
	 */
	public CollectionPaperInfo queryUserCollection(String user) {
		// Reads only the first row for the user. It returns null when no row exists or when an
		// exception occurs before the object is built.
		Cursor cursor = mDBHelper.query("userCollection", null,
				WHERE_USER, new String[] { user },null);
		
		CollectionPaperInfo info = null;
		try {			
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
			}else{
				return info;
			}
			info = new CollectionPaperInfo();
			info.mGrade = (cursor.getString(cursor
					.getColumnIndex("grade")));
			info.mBranchOfficeId = (cursor.getString(cursor
					.getColumnIndex("paperid")));
			info.mPress = (cursor.getString(cursor
					.getColumnIndex("press")));
			info.mArea = (cursor.getString(cursor
					.getColumnIndex("area")));
			info.mAddName = (cursor.getString(cursor
					.getColumnIndex("addName")));
			info.updatedIssues = (cursor.getString(cursor.getColumnIndex("updateIssues")));
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return info;
	}
	/**
     * 向数据库插入收藏数据
     * @param user 用户
     * @param info 保存收藏paper
     * @return 用户此前是否已存在
     */
    public boolean insertPaper(String user ,CollectionPaperInfo info){
    	
    	// Must run before the write: its result picks update versus insert and is also the return
    	// value.
    	boolean isContains = isUserIn(user);
    	
    	// mBranchOfficeId is stored in the paperid column, matching how the read methods map it
    	// back.
    	ContentValues cv = new ContentValues();
    	cv.put("user", user);
    	cv.put("paperid", info.mBranchOfficeId);
    	cv.put("grade", info.mGrade);
    	cv.put("area", info.mArea);
    	cv.put("press", info.mPress);
    	cv.put("addName", info.mAddName);
    	cv.put("updateIssues", info.updatedIssues);
    	
    	// An existing user has every one of their rows overwritten with this paper, so the user
    	// keeps one collected paper instead of gaining another row.
    	if (isContains) {
    		Logger.d(TAG, "update CollectionInfo data = " + info.mBranchOfficeId);
        	mDBHelper.update("userCollection", cv,	WHERE_USER, new String[] { user});
		}else{
			Logger.d(TAG, "insert CollectionInfo data = " + info.mBranchOfficeId);
			mDBHelper.insert("userCollection", cv);
		}

    	return isContains;
    }
    /**
	 * 判断用户是否存在
	 * 
	 * @param user
	 * @return
	 */
	public boolean isUserIn(String user) {
		// A user that StringUtils.isEmpty rejects short-circuits to false without touching the
		// database.
		if(StringUtils.isEmpty(user)){
			return false;
		}
		
		boolean exist = false;
		// Only the user column is fetched because just the row count matters; a null cursor also
		// yields false.
		Cursor cursor = mDBHelper.query("userCollection", new String[] {"user"}, WHERE_USER,
				new String[] { user }, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exist = true;
			}
			cursor.close();
		}
		
		return exist;
	}
	
	/**
	 * 检验用户是否有收藏过该条数据
	 * @param user
	 * @param paperid
	 * @return
	 *         true -->已经收藏 false-->未收藏
	 */
	public boolean hasCollected(String user, String paperid) {
		boolean exist = false;
		// Both user and paperid must match; the cursor is closed right after its count is read.
		Cursor cursor = mDBHelper.query("userCollection", new String[] {"user", "paperid"}, WHERE_PAPER,
				new String[] { user, paperid }, null);
		
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				exist = true;
			}
			cursor.close();
		}
		
		return exist;
	}
	public void clear(){
		// Delegates to the helper's clearTable with this table's name, affecting all users at
		// once.
		mDBHelper.clearTable("userCollection");
    }

}
