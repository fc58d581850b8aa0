/*
 * Keeps a small SQLite log of downloaded papers, one row per paperId with its branch office id and
 * modification time. The schema hooks create, rebuild or migrate the table on the raw
 * SQLiteDatabase during setup, while the other methods go through the shared DBManager helper
 * afterwards. addDownLog replaces a row by deleting and then inserting. logIsExist and getBtnState
 * look a paper up by id, and queryLogs looks one up by branch office. getBtnState compares the
 * stored time with a caller's time to choose a button state.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.TimeFormatter;

public class DownloadLogManager implements ITableManager,DBString.Tables.DownloadLogTable,DBString.Columns.DownloadLog{
	
	private static final String TAG = "DownloadLogManager";
	/**
	 * Helper for every row operation after setup; the schema methods use the SQLiteDatabase passed
	 * to them instead.
	 */
	private DBManager mDBHelper = null;
	
	public DownloadLogManager(DBManager dbHelper)
	{
		mDBHelper = dbHelper;
	}

	/**
	 * Result of getBtnState; Down is also the fallback when no row is found or the lookup throws.
	 */
	public static enum DownBtnState{ Gone, Down, Update }
	
	
	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d("DBManager", "DownloadLogManager createTable");
		
		// Without setTransactionSuccessful before endTransaction the create is rolled back, so a
		// failing CREATE leaves nothing half-made.
		db.beginTransaction();
		try {
			db.execSQL("CREATE TABLE downloadLog (paperId VARCHAR(50) PRIMARY KEY, branchOfficeId VARCHAR(50), modifyTime VARCHAR(40))");
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();	
		}
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		Logger.d("DBManager", "DownloadLogManager upgradeTable");
		
		// Upgrade keeps old rows where it can: a missing table is created, an empty one is
		// rebuilt, and otherwise the shared columns are copied into a fresh table. Every path
		// returns false.
		boolean isOldVersionTableExist = DBManager.existTable(db, "downloadLog");
		
		if (isOldVersionTableExist)
		{
			String querySql = "SELECT * FROM downloadLog LIMIT 1;";
			Cursor c = db.rawQuery(querySql, null);
			try {
				if (c==null || !c.moveToNext())
				{
					// If old table is empty, recreate it directly.
					Logger.d(TAG, "Drop old empty table and recreate new version of table.");
					recreateTable(db);
					return false;	// no need to return true.
				}

				// Get the common columns for old table and new table
				StringBuilder sbColumnNames = new StringBuilder();
				// Builds a comma list of the COLUMNS entries that the old row also has. For
				// example, if the old table has only paperId and modifyTime, the builder holds
				// ",paperId,modifyTime" and the delete below trims it to "paperId,modifyTime".
				for (String columnName : COLUMNS) {
					if (c.getColumnIndex(columnName)>-1) {
						sbColumnNames.append(",");
						sbColumnNames.append(columnName);
					}
				}
				
				// If no column is shared, nothing is copied and the old table is left as it is.
				if (sbColumnNames.length() > 0) {
					sbColumnNames.delete(0, 1);
					
					db.beginTransaction();
					try {
						// Import old data
						Logger.d(TAG, "Import old data - begin");
						// Step 1. rename old table to 'tmp'
						db.execSQL("ALTER TABLE downloadLog RENAME TO downloadLog_tmp;");
						// Step 2. create new table 'name'
						db.execSQL("CREATE TABLE downloadLog (paperId VARCHAR(50) PRIMARY KEY, branchOfficeId VARCHAR(50), modifyTime VARCHAR(40))");
						// Step 3. import old data to the new table
						String importSql = "INSERT INTO downloadLog (" + sbColumnNames.toString() +") " + 
								"SELECT " + sbColumnNames.toString() + 
								" FROM downloadLog_tmp;"; 
						Logger.d(TAG, "importSql: " + importSql);
						db.execSQL(importSql);

						// Step 4. drop the old table
						db.execSQL("DROP TABLE downloadLog_tmp;");
						
						Logger.d(TAG, "Import old data - done ");
						db.setTransactionSuccessful();
					} catch (SQLException se) {
						Logger.d(TAG, "Error occurs while upgrading - " + se);
						return false;
					}
					finally {
						db.endTransaction();	
					}
				}	
			} finally {
				if (c!=null)
					c.close();
			}
			
		} else {
			createTable(db);
		}
		
		return false;
	}

	@Override
	public void recreateTable(SQLiteDatabase db) {
		Logger.d("DBManager", "DownloadLogManagerrecreat table");
		db.beginTransaction();
		try {
			// Drops only when present, so this also works as a first create.
			if (DBManager.existTable(db, "downloadLog")) {
				Logger.d(TAG, "drop table");
				db.execSQL("DROP TABLE downloadLog;");
			}
			db.execSQL("CREATE TABLE downloadLog (paperId VARCHAR(50) PRIMARY KEY, branchOfficeId VARCHAR(50), modifyTime VARCHAR(40))");
			db.setTransactionSuccessful();
		} catch (SQLException se) {
			Logger.d(TAG, "Error while recreating table - " + se);
		} finally {
			db.endTransaction();
		}
	}
	
	/**
	  * 功  能：插入一条下载日志
	  * 影  响：无 
	  * 返回值：mDBHelper.insert的结果
	  */
	public int addDownLog(String paperId, String branchofficeId, String modifyTime){
		//更新数据前，先删除该数据
		deleteDownLog(paperId);
		// paperId is the primary key, so the delete above keeps this insert from clashing with an
		// older row for the same paper; the net effect is a replace.
		ContentValues values = new ContentValues();
		values.put("paperId", paperId);
		values.put("branchOfficeId", branchofficeId);
		values.put("modifyTime", modifyTime);
		return mDBHelper.insert("downloadLog", values);
	}
	
	/**
	  * 功  能：删除指定的下载日志
	  * 影  响：无 
	  * 返回值：delete记录的个数
	  */
	public int deleteDownLog(String paperId){
		// String.valueOf turns a null id into the text "null", so the query still runs and matches
		// only a row stored under that text.
		return mDBHelper.delete("downloadLog", "paperId=?", new String[]{String.valueOf(paperId)});
	}
	
	/**
	  * 功  能：查询日志是否存在
	  * 影  响：无 
	  * 返回值：boolean
	  */
	public boolean logIsExist(String paperId){
		Cursor cursor = null;
		try{
			cursor = mDBHelper.query("downloadLog", null, "paperId=?", new String[]{String.valueOf(paperId)}, null);
			// Any query error is swallowed and reported as not found.
			if(null != cursor && cursor.moveToNext()){
				return true;
			}
		}catch(Exception e){
			
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return false;
	}
	/**
	  * 功  能：查询日志
	  * 影  响：无 
	  * 返回值：PaperInfo，未找到时为null
	  */
	public PaperInfo queryLogs(String branchofficeId){
		PaperInfo paper = null;	
		Cursor cursor = null;
		try{
			cursor = mDBHelper.query("downloadLog", null, "branchOfficeId=?", new String[]{String.valueOf(branchofficeId)}, null);
			// Only the first row for the branch office is read, and other rows with the same
			// branch id are ignored. Any error leaves paper null.
			if(null != cursor && cursor.moveToNext()){
				paper = new PaperInfo();
				paper.setPaperId(cursor.getString(cursor.getColumnIndex("paperId")));
				paper.setBranchOfficeId(cursor.getString(cursor.getColumnIndex("branchOfficeId")));
				paper.setModifyTime(cursor.getString(cursor.getColumnIndex("modifyTime")));
			}
		}catch(Exception e){
			
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
		return paper;
	}
	
	/**
	  * 功  能：获取下载按钮状态
	  * 影  响：无 
	  * 返回值：DownBtnState
	  */
	public DownBtnState getBtnState(String paperId, String modifyTime){
		Cursor cursor = null;
		try{
			cursor = mDBHelper.query("downloadLog", null, "paperId=?", new String[]{String.valueOf(paperId)}, null);
			if(null != cursor && cursor.moveToNext()){
				String _modifyTime = cursor.getString(cursor.getColumnIndex("modifyTime"));
				// The stored time is compared with the caller's: zero gives Gone, negative gives
				// Update and positive gives Down.
				long t = TimeFormatter.timeCompare(_modifyTime,modifyTime);
				if(t == 0){
					return DownBtnState.Gone;
				}else if( t < 0){
				    return DownBtnState.Update;
				}else  
				     return DownBtnState.Down;
			}
		}catch(Exception e){
			
		}finally{
			if(null != cursor)
				cursor.close();
		}
		// Reached when no row exists for paperId or the lookup threw, so an unknown paper always
		// offers Down.
		return DownBtnState.Down;
	}
	
}
