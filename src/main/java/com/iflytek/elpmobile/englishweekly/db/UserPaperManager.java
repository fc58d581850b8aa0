/*
 * Keeps one row per paper in userpapertable, keyed by paperId, with grade, press, district,
 * version, office id, times, name and cover stored as text. savePaperInfo, deletePaper,
 * paperIsExist and queryPaperInfo all go through the DBManager given to the constructor and match
 * rows on paperId alone. The schema methods work on a raw SQLiteDatabase, each in its own
 * transaction. createTable does the first setup and recreateTable drops and rebuilds. upgradeTable
 * rebuilds the table and copies across every name in COLUMNS that the old table still has, or just
 * recreates the table when it is empty.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

/**
 * 类描述：用户试卷表管理器
 */
public class UserPaperManager implements ITableManager, DBString.Tables.UserPaperTable, DBString.Columns.UserPaper {

    private static final String TAG = "UserPaperManager";
    /**
     * Assigned only in the constructor and used by every data method, so it must be non-null.
     */
    private DBManager mDBHelper;

    public UserPaperManager(DBManager dbHelper) {
        mDBHelper = dbHelper;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d("DBManager", "UserPaperManager createTable");
        // No catch is present, so a failed CREATE rolls back in endTransaction and the
        // SQLException reaches the caller.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE userpapertable (paperId VARCHAR(50) PRIMARY KEY, grade VARCHAR(40), press VARCHAR(40), district VARCHAR(40), version VARCHAR(20), branchOfficeId VARCHAR(50), createTime VARCHAR(40), modifyTime VARCHAR(40), addName VARCHAR(40), cover TEXT);");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Always returns false. A missing table is created, an empty one is recreated, and otherwise
     * the old rows are copied into a freshly created table.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DBManager", "UserPaperManager upgradeTable");
        if (DBManager.existTable(db, "userpapertable")) {
            String querySql = "SELECT * FROM userpapertable LIMIT 1;";
            // One row is enough to learn whether the table is empty and which columns it has.
            Cursor c = db.rawQuery(querySql, null);
            try {
                // 空表，重新创建即可
                if (c == null || !c.moveToNext()) {
                    Logger.d(TAG, "Drop old empty table and recreate new version of table.");
                    recreateTable(db);
                    return false;
                }

                // 获取旧字段
                StringBuilder sbColumnNames = new StringBuilder();
                for (String columnName : COLUMNS) {
                    // Names the old table lacks give -1 and are skipped; for example, an old table
                    // with paperId and grade but no cover gives ",paperId,grade", and cover starts
                    // as NULL in the new rows.
                    if (c.getColumnIndex(columnName) > -1) {
                        sbColumnNames.append(",").append(columnName);
                    }
                }

                // 若有需要导入的旧字段，重新创建表，存入数据。
                if (sbColumnNames.length() > 0) {
                    // Removes the leading comma; when no name matched, the whole rebuild is
                    // skipped and the old table is kept as it is.
                    sbColumnNames.delete(0, 1);


                    db.beginTransaction();
                    try {
                        Logger.d(TAG, "Import old data - begin");
                        // Rename, create, copy and drop run in one transaction, so any failure
                        // rolls all four back and the original table survives.
                        db.execSQL("ALTER TABLE userpapertable RENAME TO userpapertable_tmp;");

                        // paperId is PRIMARY KEY here, so if the old rows hold a repeated paperId
                        // the INSERT fails and the whole import is rolled back.
                        db.execSQL("CREATE TABLE userpapertable (paperId VARCHAR(50) PRIMARY KEY, grade VARCHAR(40), press VARCHAR(40), district VARCHAR(40), version VARCHAR(20), branchOfficeId VARCHAR(50), createTime VARCHAR(40), modifyTime VARCHAR(40), addName VARCHAR(40), cover TEXT);");
                        String importSql = "INSERT INTO userpapertable (" + sbColumnNames.toString() + ")" + " SELECT " + sbColumnNames.toString() + " FROM userpapertable_tmp;";
                        Logger.d(TAG, "importSql: " + importSql);
                        db.execSQL(importSql);
                        db.execSQL("DROP TABLE userpapertable_tmp;");
                        Logger.d(TAG, "Import old data - done ");

                        db.setTransactionSuccessful();
                    } catch (SQLException se) {
                        Logger.d(TAG, "Error occurs while upgrading - " + se);
                        // The finally still runs endTransaction, which rolls back, and the outer
                        // finally closes the cursor.
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    return false;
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

    /**
     * An SQLException is only logged; because the transaction is not marked successful, a drop
     * that already ran is undone.
     */
    @Override
    public void recreateTable(SQLiteDatabase db) {
        Logger.d("DBManager", "UserPaperManagerrecreat table");
        db.beginTransaction();

        try {
            if (DBManager.existTable(db, "userpapertable")) {
                Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE userpapertable;");
            }

            db.execSQL("CREATE TABLE userpapertable (paperId VARCHAR(50) PRIMARY KEY, grade VARCHAR(40), press VARCHAR(40), district VARCHAR(40), version VARCHAR(20), branchOfficeId VARCHAR(50), createTime VARCHAR(40), modifyTime VARCHAR(40), addName VARCHAR(40), cover TEXT);");

            db.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.d(TAG, "Error while recreating table - " + se);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * <p>功　　能：保存PaperInfo信息 </p>
     * <p>@param paperInfo
     * <p>@return 索引</p>
     */
    public int savePaperInfo(PaperInfo paperInfo) {
        // paperInfo must be non-null. A second save with the same paperId breaks the primary key,
        // and what comes back then depends on DBManager.insert.
        int id = 0;
        ContentValues values = new ContentValues();
        values.put("paperId", paperInfo.getPaperId());
        values.put("grade", paperInfo.getGrade());
        values.put("press", paperInfo.getPress());
        values.put("district", paperInfo.getDistrict());
        values.put("version", paperInfo.getVersion());
        values.put("branchOfficeId", paperInfo.getBranchOfficeId());
        values.put("createTime", paperInfo.getCreateTime());
        values.put("modifyTime", paperInfo.getModifyTime());
        values.put("addName", paperInfo.getAddName());
        values.put("cover", paperInfo.getCover());
        id = mDBHelper.insert("userpapertable", values);
        return id;
    }

    /**
     * <p>
     * 功　　能：删除一个试卷
     * </p>
     * <p>@param paperId 要删除的试卷id
     */
    public int deletePaper(String paperId) {
        // String.valueOf turns a null id into the text "null", so a null argument only matches a
        // row whose paperId is literally that text.
        return mDBHelper.delete("userpapertable", "paperId=?", new String[]{String.valueOf(paperId)});
    }

    /**
     * <p>
     * 功　　能：判断试卷是否已经下载
     * </p>
     *
     * @param paperId 试卷id
     * @return 下载试卷true 否则返回false
     */
    public boolean paperIsExist(String paperId) {
        boolean flag = false;
        Cursor cursor = null;
        try {
            // Any exception from the query is swallowed and leaves flag false, so a database error
            // reads the same as "not saved".
            cursor = mDBHelper.query("userpapertable", null, "paperId=?", new String[]{String.valueOf(paperId)}, null);
            // On a fresh cursor, moveToNext moves to the first row, so this is true exactly when
            // at least one row matches.
            if (cursor != null && cursor.moveToNext()) {
                flag = true;
            }

        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return flag;
    }

    /**
     * <p>
     * 功　　能：查询一个试卷
     * </p>
     *
     * @param paperId 试卷id
     * @return 试卷信息
     */
    public PaperInfo queryPaperInfo(String paperId){
        Cursor cursor = null;
        PaperInfo paperInfo = null;
        try {
            // Returns null both when no row matches and when an exception is caught; only the
            // first row is read, and the primary key allows at most one.
            cursor = mDBHelper.query("userpapertable", null, "paperId=?", new String[]{String.valueOf(paperId)}, null);
            if (cursor != null && cursor.moveToNext()) {
                paperInfo = new PaperInfo();
                // Each column is found by name, so the order of the table's columns does not
                // matter.
                paperInfo.setPaperId(cursor.getString(cursor.getColumnIndex("paperId")));
                paperInfo.setGrade(cursor.getString(cursor.getColumnIndex("grade")));
                paperInfo.setPress(cursor.getString(cursor.getColumnIndex("press")));
                paperInfo.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
                paperInfo.setVersion(cursor.getString(cursor.getColumnIndex("version")));
                paperInfo.setBranchOfficeId(cursor.getString(cursor.getColumnIndex("branchOfficeId")));
                paperInfo.setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
                paperInfo.setModifyTime(cursor.getString(cursor.getColumnIndex("modifyTime")));
                paperInfo.setAddName(cursor.getString(cursor.getColumnIndex("addName")));
                paperInfo.setCover(cursor.getString(cursor.getColumnIndex("cover")));
            }
        } catch (Exception e) {
        } finally {
            if(cursor != null){
                cursor.close();
            }
        }
        return paperInfo;
    }


}
