/*
 * Stores per-user reading exercise scores in "readScoreTable", with one row for each user and
 * resource id pair. The schema has no key on that pair, so uniqueness rests on insertExerciseInfo
 * checking for an existing row before it writes. Schema creation, upgrade and recreation follow
 * the same rename, copy and drop scheme as the other table managers, using COLUMNS for the copied
 * column list. The readInfo and results fields are saved as Gson JSON text, and the saved time
 * orders each user's records newest first.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.hottopic.ReadListInfo;
import com.iflytek.elpmobile.englishweekly.hottopic.ReadRecordInfo;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class ReadScoreTableManager implements ITableManager, DBString.Tables.ReadScoreTable,
        DBString.Columns.ReadScores {

    /**
     * Used in log messages only.
     */
    final String TAG = "ReadScoreTableManager";
    private DBManager mDBHelper;

    public ReadScoreTableManager(DBManager db) {
        this.mDBHelper = db;
    }
    
    /**
     * Matches every row of one user. Used by the list and delete methods.
     */
    private static final String WHERE_USER = "userId=?";
    
    /**
     * Matches one user's record for one resource, for both the existence check and the update.
     */
    private static final String WHERE_RESID = "userId=?AND resId=?";

    @Override
    public void createTable(SQLiteDatabase db) {
    	Logger.d("DBManager", TAG+" createTable");
        db.beginTransaction();
        try {
        	// No primary key is declared, so duplicate (userId, resId) rows are prevented only by
        	// the check in insertExerciseInfo.
        	StringBuffer buffer = new StringBuffer();
            buffer.append("CREATE TABLE ").append("readScoreTable").append(" (");
            buffer.append("resId").append(" VARCHAR(50)").append(", ");
            buffer.append("userId").append(" TEXT, ");
            buffer.append("readInfo").append(" TEXT, ");
            buffer.append("score").append(" INTEGER, ");
            buffer.append("soundId").append(" TEXT, ");
            buffer.append("results").append(" TEXT, ");
            buffer.append("time").append(" TEXT");
            buffer.append(");");
            db.execSQL(buffer.toString());
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
    	Logger.d("DBManager", TAG+" upgradeTable");
        if (!DBManager.existTable(db, "readScoreTable")) {
            createTable(db);
            return false;
        }

        String querySql = "SELECT * FROM " + "readScoreTable" + " LIMIT 1;";
        Cursor cursor = db.rawQuery(querySql, null);

        try {
            // An empty old table is rebuilt through recreateTable, since there is no data worth
            // copying.
            if (cursor == null || !cursor.moveToNext()) {
            	// If table is empty, recreate it directly, no need to import old data.
                Logger.d(TAG, "Drop old empty table and recreate new version of table.");
                recreateTable(db);
                return false;
            }

            StringBuilder sbColumnNames = new StringBuilder();

            // Keeps each COLUMNS entry the old table also has. Columns that are new get no copied
            // value in the rebuilt table.
            for (String column : COLUMNS) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex > -1) {
                	sbColumnNames.append(",").append(column);
                }
            }

            if (sbColumnNames.length() > 0) {
            	sbColumnNames.delete(0, 1);
            	// On a SQLException the log entry is the only trace, and the rollback leaves the
            	// old table unchanged.
            	db.beginTransaction();
                try {
                    Logger.d(TAG, "Import old data - begin");
                    db.execSQL("ALTER TABLE " + "readScoreTable" +
                            " RENAME TO "+ "readScoreTable" + "_tmp;");
                    // This must match the schema in createTable and recreateTable, or upgraded and
                    // fresh databases would differ.
                    db.execSQL("CREATE TABLE readScoreTable (resId VARCHAR(50), userId TEXT, readInfo TEXT, score INTEGER, soundId TEXT, results TEXT, time TEXT);");

                    String importSql = "INSERT INTO " + "readScoreTable" + " (" + sbColumnNames.toString()
                            + ") SELECT " + sbColumnNames.toString()
                            + " FROM "+ "readScoreTable" + "_tmp;";
                    Logger.d(TAG, "importSql: " + importSql);
                    db.execSQL(importSql);

                    db.execSQL("DROP TABLE " + "readScoreTable" + "_tmp;");
                    Logger.d(TAG, "Import old data - done ");
                    db.setTransactionSuccessful();

                } catch (SQLException e) {
                    Logger.d(TAG, "Error occurs while upgrading - " + e);
                } finally {
                    db.endTransaction();
                }
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return false;
    }

    @Override
    public void recreateTable(SQLiteDatabase db) {
    	Logger.d("DBManager", TAG+"recreat table");
    	db.beginTransaction();
        try {
            // The DROP runs only when the table exists, so recreating on a fresh database does not
            // fail.
            if (DBManager.existTable(db, "readScoreTable")) {
            	Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE " + "readScoreTable" + ";");
            }

            db.execSQL("CREATE TABLE readScoreTable (resId VARCHAR(50), userId TEXT, readInfo TEXT, score INTEGER, soundId TEXT, results TEXT, time TEXT);");
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.d(TAG, "Error while recreating table - " + e);
        } finally {
            db.endTransaction();
        }
    }
    
    /**
     * insert or update one read record of the given user
     */
    public int insertExerciseInfo(String userId, ReadRecordInfo recordInfo){
    	// An empty userId returns -1 without touching the database. -1 is also the initial result.
    	if(StringUtils.isEmpty(userId))
    		return -1;
    	int result = -1;
    	boolean exist = isHavingInfo(userId, String.valueOf(recordInfo.getResId()));
    	ContentValues contentValues = new ContentValues();
    	contentValues.put("resId", String.valueOf(recordInfo.getResId()));
    	contentValues.put("userId", userId);
    	contentValues.put("score", recordInfo.getScore());
    	contentValues.put("soundId", recordInfo.getSndId());
    	// queryAllRecordByUser parses readInfo back as ReadListInfo, so the stored JSON must keep
    	// that shape.
    	contentValues.put("readInfo", new Gson().toJson(recordInfo.getReadInfo()));
    	contentValues.put("results", new Gson().toJson(recordInfo.getEvalResult()));
    	// The time is rewritten on every save, including updates, so a re-saved record moves to
    	// the front of the time-descending list.
    	contentValues.put("time", TimeFormatter.getCurrentDateFormat(TimeFormatter.DateFormater.SS.getValue()));
    	if(exist){
    		result = mDBHelper.update("readScoreTable", contentValues, WHERE_RESID, new String[]{userId, String.valueOf(recordInfo.getResId())});
    	}else{
    		result = mDBHelper.insert("readScoreTable", contentValues);
    	}
    	return result;
    }
    
    /**
     * determine the database has an information
     */
    private boolean isHavingInfo(String userId, String resId){
    	boolean result = false;
    	// Only the match count matters, so just the two key columns are selected.
    	Cursor cursor = mDBHelper.query("readScoreTable", new String[]{"userId", "resId"}, WHERE_RESID, new String[]{userId, resId}, null);
    	if (cursor != null) {
    		if(cursor.getCount() > 0)
    			result = true;
    		else
    			result = false;
    		cursor.close();
		}else{
			result = false;
		}
		return result;
    	
    }

    /**
     * Query all read records of the given userId, newest first
     */
    public List<ReadRecordInfo> queryAllRecordByUser(String userId){
    	List<ReadRecordInfo> result = new ArrayList<ReadRecordInfo>();
    	// Rows are requested ordered by the stored time text, descending. time itself is not
    	// copied into the returned objects.
    	Cursor cursor = mDBHelper.query("readScoreTable", null, WHERE_USER, new String[]{userId}, "time" + " desc");
    	try {
			// On an exception the entries already read are kept, so the list can be partial. A
			// user with no rows gives an empty list.
			int count = cursor.getCount();
			if(count > 0)
				cursor.moveToFirst();
			for(int i = 0 ; i < count ; i++){
				ReadRecordInfo info = new ReadRecordInfo();
				info.setResId(cursor.getString(cursor.getColumnIndex("resId")));
				info.setReadInfo(new Gson().fromJson(cursor.getString(cursor.getColumnIndex("readInfo")), ReadListInfo.class));
				info.setScore(cursor.getInt(cursor.getColumnIndex("score")));
				info.setSndId(cursor.getString(cursor.getColumnIndex("soundId")));
				info.setEvalResult(cursor.getString(cursor.getColumnIndex("results")));
				result.add(info);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor != null){
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
    	return result;
    }

    /**
     * Delete all read records of the specified userId
     */
	public int deleteAllRecord(String userId) {
		// This query only counts the user's rows. The first delete call already removes every row
		// matching the user, and the later passes match nothing. With no rows, delete is never
		// called. The method returns 1 in every case that does not throw.
		Cursor where = mDBHelper.query("readScoreTable", null, WHERE_USER, new String[]{userId}, null);
		
		where.moveToFirst();
		try {
			for (int i = 0; i < where.getCount(); i++) {
				mDBHelper.delete("readScoreTable", WHERE_USER, new String[] { userId });
				where.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(where != null){
				try {
					where.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		return 1;
	}

}
