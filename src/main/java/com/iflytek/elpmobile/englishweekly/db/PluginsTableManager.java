/*
 * Keeps plugin records in the SQLite table "pluginsTable", one row per metaData value, which is
 * the primary key. createTable, upgradeTable and recreateTable work on a raw SQLiteDatabase to
 * build or migrate the schema. The query, insert and delete methods instead go through the
 * DBManager passed to the constructor. upgradeTable carries over only the columns that both
 * COLUMNS and the old table contain, then rebuilds the table with the current schema. insertPlugin
 * looks up the key first, so an existing row is updated rather than inserted a second time.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.engine.apkplug.WeeklyPluginInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * COLUMNS, used by upgradeTable, is not declared here and comes through the implemented
 * interfaces, since the class has no other superclass.
 */
public class PluginsTableManager implements ITableManager, DBString.Tables.PluginsTable, DBString.Columns.PluginsTable {
    private final String TAG = getClass().getSimpleName();

    private DBManager mDBHelper;

    public PluginsTableManager(DBManager db) {
        this.mDBHelper = db;
    }

    private static final String WHERE_METADATA = "metaData=?";

    @Override
    public void createTable(SQLiteDatabase db) {
        // The CREATE runs in a transaction with no catch. If execSQL throws,
        // setTransactionSuccessful is skipped, endTransaction rolls back and the exception reaches
        // the caller.
        db.beginTransaction();
        try {
        	StringBuffer buffer = new StringBuffer();
            buffer.append("CREATE TABLE ").append("pluginsTable").append(" (");
            buffer.append("metaData").append(" VARCHAR(50) PRIMARY KEY").append(", ");
            buffer.append("apkName").append(" VARCHAR(50),");
            buffer.append("description").append(" TEXT,");
            buffer.append("md5").append(" TEXT,");
            buffer.append("plugName").append(" VARCHAR(50),");
            buffer.append("downloadUrl").append(" TEXT,");
            buffer.append("version").append(" VARCHAR(50),");
            buffer.append("versionCode").append(" INTEGER");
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
        // A database without the table just gets it created. Every path of this method returns
        // false.
        if (!DBManager.existTable(db, "pluginsTable")) {
            createTable(db);
            return false;
        }

        // Query if there exists old data in table.
        String querySql = "SELECT * FROM " + "pluginsTable" + " LIMIT 1;";
        // Reading at most one row is enough to learn the old table's column set from the cursor
        // and whether it holds any data at all.
        Cursor cursor = db.rawQuery(querySql, null);

        try {
            if (cursor == null || !cursor.moveToNext()) {
            	// If table is empty, recreate it directly, no need to import old data.
                Logger.d(TAG, "Drop old empty table and recreate new version of table.");
                recreateTable(db);
                return false;
            }

            StringBuilder sbColumnNames = new StringBuilder();

            // Builds the column list shared by the old and new schemas. For example, an old table
            // with only metaData, apkName and md5 gives ",metaData,apkName,md5", and the leading
            // comma is removed below. New columns get no copied value, and old columns missing
            // from COLUMNS are not carried over.
            for (String column : COLUMNS) {
                int columnIndex = cursor.getColumnIndex(column);
                if (columnIndex > -1) {
                	sbColumnNames.append(",").append(column);
                }
            }

            // When no column is shared, nothing is changed and the old table stays as it is.
            if (sbColumnNames.length() > 0) {
            	sbColumnNames.delete(0, 1);
            	db.beginTransaction();
                try {
                    Logger.d(TAG, "Import old data - begin");
                    // Rename, create, copy and drop run in one transaction. A SQLException is
                    // logged and swallowed, and because the transaction is not marked successful,
                    // endTransaction rolls back and the old table remains under its original name.
                    db.execSQL("ALTER TABLE " + "pluginsTable" +
                            " RENAME TO "+ "pluginsTable" + "_tmp;");
                    // This schema must stay identical to the one built in createTable and
                    // recreateTable.
                    db.execSQL("CREATE TABLE pluginsTable (metaData VARCHAR(50) PRIMARY KEY, apkName VARCHAR(50),description TEXT,md5 TEXT,plugName VARCHAR(50),downloadUrl TEXT,version VARCHAR(50),versionCode INTEGER);");

                    String importSql = "INSERT INTO " + "pluginsTable" + " (" + sbColumnNames.toString()
                            + ") SELECT " + sbColumnNames.toString()
                            + " FROM "+ "pluginsTable" + "_tmp;";
                    Logger.d(TAG, "importSql: " + importSql);
                    db.execSQL(importSql);

                    db.execSQL("DROP TABLE " + "pluginsTable" + "_tmp;");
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
            // The DROP runs only when the table exists, so a fresh database does not fail here.
            if (DBManager.existTable(db, "pluginsTable")) {
            	Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE " + "pluginsTable" + ";");
            }

            db.execSQL("CREATE TABLE pluginsTable (metaData VARCHAR(50) PRIMARY KEY, apkName VARCHAR(50),description TEXT,md5 TEXT,plugName VARCHAR(50),downloadUrl TEXT,version VARCHAR(50),versionCode INTEGER);");
            db.setTransactionSuccessful();

        } catch (SQLException e) {
            Logger.d(TAG, "Error while recreating table - " + e);
        } finally {
            db.endTransaction();
        }
    }
	
	/**
	 * Returns one WeeklyPluginInfo per row, with rows requested ordered by metaData descending. On
	 * an exception it keeps the entries read so far, and an empty table gives an empty list.
	 */
	public List<WeeklyPluginInfo> queryAllPlugInfo(){
		List<WeeklyPluginInfo> lsInfos = new ArrayList<WeeklyPluginInfo>();
		Cursor cursor = mDBHelper.query("pluginsTable", null, "metaData" + " desc");
		try {
			int count = cursor.getCount();
			// The loop runs exactly count times, and each pass ends with moveToNext, so the cursor
			// is placed on the first row only when there is one.
			if (count > 0)
				cursor.moveToFirst();
			for (int i = 0; i < count; i++) {
				WeeklyPluginInfo info = new WeeklyPluginInfo();
				info.setApkFileName(cursor.getString(cursor
						.getColumnIndex("apkName")));
				info.setDescription(cursor.getString(cursor
						.getColumnIndex("description")));
				info.setDownUrl(cursor.getString(cursor
						.getColumnIndex("downloadUrl")));
				info.setMd5(cursor.getString(cursor
						.getColumnIndex("md5")));
				info.setMetadata(cursor.getString(cursor
						.getColumnIndex("metaData")));
				info.setPluginName(cursor.getString(cursor
						.getColumnIndex("plugName")));
				info.setPluginVersion(cursor.getString(cursor
						.getColumnIndex("version")));
				info.setVersionCode(cursor.getInt(cursor
						.getColumnIndex("versionCode")));
				lsInfos.add(info);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}

		return lsInfos;
	}
	
	/**
	 * Upserts by metaData. The return value is whatever DBManager's update or insert returns for
	 * the chosen branch.
	 */
	public int insertPlugin(WeeklyPluginInfo info){
		boolean exist = isHavingInfo(info.getMetadata());
		ContentValues contentValues = new ContentValues();
		contentValues.put("apkName", info.getApkFileName());
		contentValues.put("description", info.getDescription());
		contentValues.put("md5", info.getMd5());
		contentValues.put("metaData", info.getMetadata());
		contentValues.put("plugName", info.getPluginName());
		contentValues.put("downloadUrl", info.getDownUrl());
		contentValues.put("version", info.getPluginVersion());
		contentValues.put("versionCode", info.getVersionCode());
		
		int result = 0;
		if(exist){
			// The WHERE matches the same metaData value that isHavingInfo looked up, so only that
			// row is overwritten.
			result = mDBHelper.update("pluginsTable", contentValues, WHERE_METADATA, new String[]{String.valueOf(info.getMetadata())});
		}else{
			result = mDBHelper.insert("pluginsTable", contentValues);
		}
		
		return result;
	}
	
	public void deleteAllPluginInfo(){
		mDBHelper.clearTable("pluginsTable");
	}
	
	/**
	 * True only when at least one row has the given metaData. A null cursor counts as not found.
	 */
	private boolean isHavingInfo(String where){
		boolean result = false;
		Cursor cursor = mDBHelper.query("pluginsTable", new String[]{"metaData"}, WHERE_METADATA, new String[]{where}, null);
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
}
