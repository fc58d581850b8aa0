/*
 * Stores downloaded mock-exam papers in an SQLite table, one row per downloaded resource, and
 * rebuilds them into paper objects on read. insertExamInfo writes one row for each resource in a
 * paper, each row carrying a copy of the paper's id, name and JSON-encoded branch info, and a
 * timestamp. queryAll groups rows back into papers by examId. The create, upgrade and recreate
 * methods are schema hooks driven through ITableManager. The other methods go through the
 * DBManager passed to the constructor.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class SimExamDownloadTableManager implements ITableManager, 
		DBString.Tables.SimexamDownloadTable, DBString.Columns.SimExamDownload {

	final String TAG ="SimExamDownloadTableManager";
    private DBManager mDBHelper;

    public SimExamDownloadTableManager(DBManager db) {
        mDBHelper = db;
    }

	@Override
	public void createTable(SQLiteDatabase db) {
		Logger.d( "DBManager", "SimExamDownloadTableManager createTable");
        db.beginTransaction();
        try {
            // The same CREATE statement is repeated in upgradeTable and recreateTable, so a schema
            // change must be made in all three places or fresh installs and upgraded installs will
            // differ.
            db.execSQL("CREATE TABLE simexamDownloadTable (resId VARCHAR(50) PRIMARY KEY, examId VARCHAR(50), examName VARCHAR(50), examBranchId VARCHAR(50), examBranchInfo TEXT, examResInfo TEXT, exerciseTime TEXT);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }	
	}

	@Override
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
		Logger.d("DBManager", "SimExamDownloadTableManager upgradeTable");
		// There are three outcomes: a missing table is created, an empty table is dropped and
		// recreated, and a table with rows has its data migrated.
		boolean isTableExisted = DBManager.existTable(db, "simexamDownloadTable");
        if (isTableExisted) {
        	String querySql = "SELECT * FROM simexamDownloadTable LIMIT 1;";
        	Cursor c = db.rawQuery(querySql, null);
            try {
				// One row is read only to learn the old table's column names; an empty table
				// yields no row and falls through to recreateTable.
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
						// Drops the leading comma, e.g. ",resId,examId" becomes "resId,examId". If
						// no name in COLUMNS matched, nothing runs and the old table is left
						// untouched.
						sbColumnNames.delete(0, 1);
						// Backup current table, and import its data into
						// new table structure.
						db.beginTransaction();
						try {
							Logger.d(
									TAG,
									"Import old data - begin");
							// Rename, create, copy and drop run in one transaction, so the new
							// table never exists alongside a half-copied one.
							db.execSQL("ALTER TABLE simexamDownloadTable RENAME TO simexamDownloadTable_tmp;");
							db.execSQL("CREATE TABLE simexamDownloadTable (resId VARCHAR(50) PRIMARY KEY, examId VARCHAR(50), examName VARCHAR(50), examBranchId VARCHAR(50), examBranchInfo TEXT, examResInfo TEXT, exerciseTime TEXT);");
							String importSql = "INSERT INTO simexamDownloadTable ("
									+ sbColumnNames.toString() + ") SELECT "
									+ sbColumnNames.toString()
									+ " FROM simexamDownloadTable_tmp;";
							Logger.d(
									TAG,
									"importSql: " + importSql);
							db.execSQL(importSql);
							db.execSQL("DROP TABLE simexamDownloadTable_tmp;");
							Logger.d(
									TAG,
									"Import old data - done ");
							db.setTransactionSuccessful();
						} catch (SQLException se) {
							// setTransactionSuccessful was skipped, so endTransaction rolls back
							// the rename and the old table stays in place.
							Logger.d(
									TAG,
									"Error occurs while upgrading - "
											+ se);
						} finally {
							db.endTransaction();
						}
					}
				} else {
					Logger.d(
							TAG,
							"Drop old empty table and recreate new version of table.");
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
		// Returns false on every path.
		return false;
	}

	@Override
	public void recreateTable(SQLiteDatabase db) {
		Logger.d("DBManager", "SimExamDownloadTableManagerrecreat table");
        db.beginTransaction();
        try {
        	// The existence check runs inside the transaction, so the drop and create commit
        	// together or not at all.
        	if (DBManager.existTable(db, "simexamDownloadTable")) {
        		Logger.d(TAG, "drop table");
        		db.execSQL("DROP TABLE simexamDownloadTable;");
        	}
        	db.execSQL("CREATE TABLE simexamDownloadTable (resId VARCHAR(50) PRIMARY KEY, examId VARCHAR(50), examName VARCHAR(50), examBranchId VARCHAR(50), examBranchInfo TEXT, examResInfo TEXT, exerciseTime TEXT);");
        	db.setTransactionSuccessful();
        } catch (SQLException se) {
        	Logger.d(
        			TAG,
					"Error while recreating table - "
							+ se);
		} finally {
			db.endTransaction();
		}	
	}
	
	
    /**
     * Upserts one row per resource, keyed by resId. The return value is the result of the last
     * update or insert, or -1 when examResourceList is empty.
     */
    public int insertExamInfo(SimExamAreaInfo.SimExamPaperInfo examInfo) {
    	int isOK = -1;
    	for (SimexamResourceInfo tmp : examInfo.examResourceList) {
    		boolean exist = isHavingInfo(tmp.mResId);
        	final ContentValues contentValues = new ContentValues();
        	contentValues.put("resId", tmp.mResId);
            contentValues.put("examId", examInfo.examID);
            contentValues.put("examName", examInfo.examName);
            contentValues.put("examBranchId", examInfo.branchInfo.examBranchID);
            contentValues.put("examBranchInfo", new Gson().toJson(examInfo.branchInfo));
            contentValues.put("examResInfo", new Gson().toJson(tmp));
            // Every save refreshes this stamp, and queryAll sorts on it.
            contentValues.put("exerciseTime", TimeFormatter.getCurrentDateFormat(TimeFormatter.DateFormater.SS.getValue()));
            if (exist) {
            	isOK = mDBHelper.update("simexamDownloadTable",
            							contentValues, WHERE_RESID,
            							new String[] { tmp.mResId });
            } else {
            	isOK = mDBHelper.insert("simexamDownloadTable", contentValues);
            }        	
    	}
    	
        return isOK;
    }
    
    private static final String WHERE_RESID = "resId=?";
    /**
     * The resId lookup decides between update and insert. A null cursor counts as "not present".
     */
    private boolean isHavingInfo(String id) {
    	boolean isHaving = false;
		Cursor cursor = mDBHelper.query("simexamDownloadTable", new String[] { "resId" },
				WHERE_RESID,
				new String[] { id }, null);
		if (cursor != null) {
			isHaving = cursor.getCount() > 0;
			cursor.close();
		}
		return isHaving;
	}
    
    public List<SimExamAreaInfo.SimExamPaperInfo> queryAll () {
    	
    	List<SimExamAreaInfo.SimExamPaperInfo> examList = new ArrayList<SimExamAreaInfo.SimExamPaperInfo>();
    	Cursor cursor = mDBHelper.query("simexamDownloadTable", null, "exerciseTime desc");
    	try {
			int count = cursor.getCount();
			// The cursor is positioned only when there are rows, and the loop then runs count
			// times.
			if (count > 0)
				cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				
				boolean isContain = false;
				
				String examId = cursor.getString(cursor
						.getColumnIndex("examId"));
				
				// Groups rows by examId with a linear search. For rows (r1,e1), (r2,e2), (r3,e1),
				// the result is two papers, and e1 holds resources r1 and r3.
				for (SimExamAreaInfo.SimExamPaperInfo tmp : examList) {
					if (tmp.examID.equals(examId)) {
						isContain = true;
						tmp.examResourceList.add(new Gson().fromJson(
								cursor.getString(cursor.getColumnIndex("examResInfo")),
								SimexamResourceInfo.class));
						break;
					}
				}
				
				if (!isContain) {
										
					// Only the first row seen for an examId supplies examName and branchInfo. With
					// the descending exerciseTime order, that is the most recently saved row.
					SimExamAreaInfo.SimExamPaperInfo examInfo = new SimExamAreaInfo.SimExamPaperInfo();
					examInfo.examID = examId;
					examInfo.examName = cursor.getString(cursor
							.getColumnIndex("examName"));
				
					examInfo.branchInfo = new Gson().fromJson(cursor.getString(cursor
							.getColumnIndex("examBranchInfo")),
							SimExamAreaInfo.SimExamBranchInfo.class);
					
					examInfo.examResourceList.add(new Gson().fromJson(
							cursor.getString(cursor.getColumnIndex("examResInfo")),
							SimexamResourceInfo.class));
					
					examList.add(examInfo);
				}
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
        
        return examList;
    }
	
	public void deleteAll () {
        // Removes every downloaded-paper row through DBManager.clearTable.
        mDBHelper.clearTable("simexamDownloadTable");
    }

}
