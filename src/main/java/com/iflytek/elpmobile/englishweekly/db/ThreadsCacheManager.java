/*
 * Caches forum thread descriptions in an SQLite table keyed by tid, with a fid column used for
 * filtering. insertThread upserts a row after a tid lookup. The query methods parse up to ten
 * stored descriptions into ThreadInfo objects. The schema hooks follow the same create, migrate or
 * recreate pattern as the other table managers, all through the DBManager given at construction.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;

import java.util.ArrayList;
import java.util.List;

public class ThreadsCacheManager implements ITableManager,
        DBString.Tables.ThreadsCacheTable, DBString.Columns.TalkbarThreadsCache {

    private DBManager mDBHelper;

    public ThreadsCacheManager(DBManager db) {
        mDBHelper = db;
    }

	@Override
	public void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            // This statement appears again in upgradeTable and recreateTable, and all three must
            // stay identical.
            db.execSQL("CREATE TABLE talkbarThreadsCache (tid VARCHAR(50) PRIMARY KEY, modifyTime VARCHAR(50),threadDesc TEXT ,fid VARCHAR(5));");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A missing table is created, and an empty one is dropped and rebuilt. Otherwise, columns
		// shared with COLUMNS are copied into the fresh structure.
		boolean isTableExisted = DBManager.existTable(db, "talkbarThreadsCache");
        if (isTableExisted) {
        	String querySql = "SELECT * FROM talkbarThreadsCache LIMIT 1;";
        	Cursor c = db.rawQuery(querySql, null);
            try {
				// Reading one row exposes the old column set; with no rows, the else branch
				// recreates the table.
				if (c != null && c.moveToNext()) {
					// Collect the columns that the old table shares with the current structure.
					StringBuilder sbColumnNames = new StringBuilder();
					for (String columnName : COLUMNS) {
						if (c.getColumnIndex(columnName) > -1) {
							sbColumnNames.append(",");
							sbColumnNames.append(columnName);
						}
					}
					if (sbColumnNames.length() > 0) {
						// Removes the leading comma from the joined list, e.g. ",tid,fid" becomes
						// "tid,fid".
						sbColumnNames.delete(0, 1);
						// Backup current table, and import its data into
						// new table structure.
						db.beginTransaction();
						try {
							db.execSQL("ALTER TABLE talkbarThreadsCache RENAME TO talkbarThreadsCache_tmp;");
							db.execSQL("CREATE TABLE talkbarThreadsCache (tid VARCHAR(50) PRIMARY KEY, modifyTime VARCHAR(50),threadDesc TEXT ,fid VARCHAR(5));");
							String importSql = "INSERT INTO talkbarThreadsCache ("
									+ sbColumnNames.toString() + ") SELECT "
									+ sbColumnNames.toString()
									+ " FROM talkbarThreadsCache_tmp;";
							db.execSQL(importSql);
							db.execSQL("DROP TABLE talkbarThreadsCache_tmp;");
							// Reached only if all four statements succeed. Otherwise the empty
							// catch absorbs the error and endTransaction rolls back, leaving the
							// original table.
							db.setTransactionSuccessful();
						} catch (SQLException se) {
						} finally {
							db.endTransaction();
						}
					}
				} else {
					recreateTable(db);
				}
			} finally {
				if (c != null) {
					c.close();
				}
			}
        } else {
            createTable(db);
        }
		// The result is false on every path.
		return false;
	}

	@Override
	public void recreateTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
        	// The drop and create share one transaction, so a failed create does not leave the
        	// table missing.
        	if (DBManager.existTable(db, "talkbarThreadsCache")) {
        		db.execSQL("DROP TABLE talkbarThreadsCache;");
        	}
        	db.execSQL("CREATE TABLE talkbarThreadsCache (tid VARCHAR(50) PRIMARY KEY, modifyTime VARCHAR(50),threadDesc TEXT ,fid VARCHAR(5));");
        	db.setTransactionSuccessful();
        } catch (SQLException se) {
		} finally {
			db.endTransaction();
		}	
	}
	
	/**
	 * Returns at most ten threads. With no ORDER BY, which ten come back depends on SQLite's scan
	 * order.
	 */
	public List<ThreadInfo> queryAllThreads() {	 
    	List<ThreadInfo> threadInfoList = new ArrayList<ThreadInfo>();  	
    	Cursor cursor = null;
		try {
			cursor = mDBHelper.query("select * from talkbarThreadsCache LIMIT 10 ");
			cursor.moveToFirst();
			// Each row's threadDesc is decoded by ThreadInfo.parseThreadInfoFromDB.
			for (int i = 0; i < cursor.getCount(); i++) {
				String threadsInfo = cursor.getString(cursor.getColumnIndex("threadDesc"));
				ThreadInfo tInfo = ThreadInfo.parseThreadInfoFromDB(threadsInfo);
				threadInfoList.add(tInfo);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// A failure ends the loop early, so the caller gets the threads parsed so far rather
			// than an exception.
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}  
        return threadInfoList;
    }
	
	/**
	 * String.valueOf turns a null fid into the text "null", which matches only rows storing that
	 * text. A value like a'b is sent as 'a''b'.
	 */
	public List<ThreadInfo> queryThreadsById(String fid) {
		List<ThreadInfo> threadInfoList = new ArrayList<ThreadInfo>();  	
    	Cursor cursor = null;
		try {
			// Escape single quotes so the value stays a string literal.
			cursor = mDBHelper.query("select * from talkbarThreadsCache where fid = '"
					+ String.valueOf(fid).replace("'", "''") + "' LIMIT 10 ");
			cursor.moveToFirst();
			for (int i = 0; i < cursor.getCount(); i++) {
				String threadsInfo = cursor.getString(cursor.getColumnIndex("threadDesc"));
				ThreadInfo tInfo = ThreadInfo.parseThreadInfoFromDB(threadsInfo);
				threadInfoList.add(tInfo);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}			
		}  
        return threadInfoList;
	}
	
	public void deleAllThreads () {
		// Empties the whole cache table.
		mDBHelper.clearTable("talkbarThreadsCache");
	}
	
    /**
     * Upserts one thread and returns whatever DBManager's update or insert returned.
     */
    public int insertThread(String tid, String modifyTime, String desc, String fid) {
    	int isOK;
    	// The lookup runs before any write, so the update branch keys on the same tid placed in
    	// the values.
    	boolean exist = isHavingThread(tid);
    	final ContentValues contentValues = new ContentValues();
    	contentValues.put("tid", tid);
        contentValues.put("modifyTime", modifyTime);
        contentValues.put("threadDesc", desc);
        contentValues.put("fid", fid);
        
        if (exist) {
        	isOK = mDBHelper.update("talkbarThreadsCache",
        							contentValues, WHERE_TID,
        							new String[] { tid });
        } else {
        	isOK = mDBHelper.insert("talkbarThreadsCache", contentValues);
        }            
    	
        return isOK;
    }
    
    private static final String WHERE_TID = "tid=?";
    private boolean isHavingThread(String id) {
        	boolean isHaving = false;
    		Cursor cursor = mDBHelper.query("talkbarThreadsCache", new String[] { "tid" },
    				WHERE_TID,
    				new String[] { id }, null);
    		if (cursor != null) {
    			isHaving = cursor.getCount() > 0;
    			cursor.close();
    		}
    		return isHaving;
    }
	
    private static final String MODIFYTIME_DESC = " order by modifyTime desc"; 
    /**
     * A null tid becomes the text "null", so only a row with that literal tid is removed.
     */
    public void deleteThread(String tid) {
    	// Quote and escape the id so it cannot alter the statement.
    	mDBHelper.execSQL("delete from talkbarThreadsCache where tid= '"
    			+ String.valueOf(tid).replace("'", "''") + "'");
    }
}
