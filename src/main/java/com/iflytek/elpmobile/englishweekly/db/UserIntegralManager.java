/*
 * Stores reward score records in the SQLite table UserIntegral, one row per userid, score and
 * type, all kept as text. The DBManager given to the constructor does the row work for save,
 * delete and the two find methods. createTable, upgradeTable and recreateTable instead take a raw
 * SQLiteDatabase and run their schema steps inside their own transactions. upgradeTable keeps old
 * rows by copying whichever names in COLUMNS the old table still has into a fresh table, and falls
 * back to recreateTable when the table holds no rows. Rows come back through cursorToRewardInfor,
 * which reads each column by name.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardInfor;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：用户积分管理器
 */
public class UserIntegralManager implements ITableManager, DBString.Tables.UserIntegralTable, DBString.Columns.UserIntegral {

    private static final String TAG = "UserIntegralManager";

    /**
     * Does all row reads and writes; it is set only in the constructor, so it must be non-null
     * before any data method runs.
     */
    private DBManager mDBHelper;

    public UserIntegralManager(DBManager dbHelper) {
        mDBHelper = dbHelper;
    }


    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d("DBManager", "UserIntegralManager createTable");
        // There is no catch here: if CREATE TABLE throws, endTransaction runs without
        // setTransactionSuccessful, the work rolls back and the SQLException reaches the caller.
        db.beginTransaction();

        try {
            db.execSQL("CREATE TABLE UserIntegral (userid VARCHAR(20) NOT NULL, score VARCHAR(100),type VARCHAR(50) NOT NULL);");

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * Every path returns false. A missing table is created, an empty one is dropped and recreated,
     * and otherwise its rows are carried into a new table built from the current CREATE statement.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int cvOldVersion, int cvNewVersion) {
        Logger.d("DBManager", "UserIntegralManager upgradeTable");
        if (DBManager.existTable(db, "UserIntegral")) {
            String querySql = "SELECT * FROM UserIntegral LIMIT 1;";
            // LIMIT 1 is enough, because the cursor only shows whether any row exists and which
            // column names the old table has.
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
                    // getColumnIndex gives -1 for a name the old table lacks, so only shared
                    // columns are copied; for example, an old table with userid and score but no
                    // type yields ",userid,score".
                    if (c.getColumnIndex(columnName) > -1) {
                        sbColumnNames.append(",").append(columnName);
                    }
                }

                // 若有需要导入的旧字段，重新创建表，存入数据。
                if (sbColumnNames.length() > 0) {
                    // Drops the leading comma, so ",userid,score" becomes "userid,score" for both
                    // the INSERT and the SELECT lists; when no name matched, this block is skipped
                    // and the old table stays untouched.
                    sbColumnNames.delete(0, 1);


                    db.beginTransaction();
                    try {
                        Logger.d(TAG, "Import old data - begin");
                        // Rename, create, copy and drop share one transaction, so a failure at any
                        // step undoes all of them and leaves the original table in place.
                        db.execSQL("ALTER TABLE UserIntegral RENAME TO UserIntegral_tmp;");

                        // userid and type are NOT NULL, so an old row with NULL there, or an old
                        // table with no type column to copy, makes the INSERT fail and triggers
                        // that rollback.
                        db.execSQL("CREATE TABLE UserIntegral (userid VARCHAR(20) NOT NULL, score VARCHAR(100),type VARCHAR(50) NOT NULL);");
                        String importSql = "INSERT INTO UserIntegral (" + sbColumnNames.toString() + ")" + " SELECT " + sbColumnNames.toString() + " FROM UserIntegral_tmp;";
                        Logger.d(TAG, "importSql: " + importSql);
                        db.execSQL(importSql);
                        db.execSQL("DROP TABLE UserIntegral_tmp;");
                        Logger.d(TAG, "Import old data - done ");

                        db.setTransactionSuccessful();
                    } catch (SQLException se) {
                        Logger.d(TAG, "Error occurs while upgrading - " + se);
                        // The finally still runs after this return, so endTransaction rolls back;
                        // the outer finally then closes the cursor.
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
     * Drop and create share one transaction. An SQLException is logged and swallowed, and because
     * the transaction was never marked successful, the drop is undone and the old table remains.
     */
    @Override
    public void recreateTable(SQLiteDatabase db) {
        Logger.d("DBManager", "UserIntegralManagerrecreat table");
        db.beginTransaction();

        try {
            if (DBManager.existTable(db, "UserIntegral")) {
                Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE UserIntegral;");
            }

            db.execSQL("CREATE TABLE UserIntegral (userid VARCHAR(20) NOT NULL, score VARCHAR(100),type VARCHAR(50) NOT NULL);");

            db.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.d(TAG, "Error while recreating table - " + se);
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 保存积分奖励信息
     */
    public int saveRewardInfor(RewardInfor rewardInfor) {

        // This stays 0 for a null record or one whose userid or type is empty by
        // StringUtils.isEmpty; otherwise it takes the value of DBManager.insert.
        int id = 0;

        if (null == rewardInfor || StringUtils.isEmpty(rewardInfor.getUserid())
                || StringUtils.isEmpty(rewardInfor.getType())) {
            return id;
        }


        ContentValues contentValues = new ContentValues();
        contentValues.put("userid", rewardInfor.getUserid());
        contentValues.put("score", rewardInfor.getScores());
        contentValues.put("type", rewardInfor.getType());


        // 执行插入操作
        id = mDBHelper.insert("UserIntegral", contentValues);

        return id;
    }

    /**
     * 删除一条（条）积分奖励信息,userid 用户 不能为空, type 类型 不为空.
     */
    public int deleteReward(RewardInfor rewardInfor) {

        // rewardInfor must be non-null, and only its userid and type pick the rows, so its score
        // plays no part.
        String userId = rewardInfor.getUserid();
        String type = rewardInfor.getType();

        return deleteReward(userId, type);
    }


    /**
     * 删除一条（条）积分奖励信息,userid 用户 不能为空, type 类型 不为空.
     */
    public int deleteReward(String userId, String type) {

        // Both keys are required: an empty one returns 0 without touching the table, so a call
        // never clears every row of one user or of one type.
        if (StringUtils.isEmpty(userId) || StringUtils.isEmpty(type)) {
            return 0;
        }
        // 删除 条件
        String where = "userid= ? and type= ?";
        // The table has no unique key, so every row matching both userid and type is deleted; the
        // result is whatever DBManager.delete returns.
        String[] whereArgs = new String[]{userId, type};

        // 执行删除
        return mDBHelper.delete("UserIntegral", where, whereArgs);
    }



    /**
     * 获取本地的一个用户的所有积分信息
     */
    public List<RewardInfor> findAllRewards(String userId) {
        // An empty userId returns null rather than a list, so callers must check for null; a null
        // cursor or no matching rows gives an empty list.
        if (StringUtils.isEmpty(userId)) {
            return null;
        }
        List<RewardInfor> rewardInforList = null;
        String sql = "select * from UserIntegral where userid= ?";
        rewardInforList = new ArrayList<RewardInfor>();
        Cursor mCursor = mDBHelper.rawQuery(sql, new String[]{userId});
        if (mCursor != null) {
            // For an empty cursor, moveToFirst fails and isAfterLast is already true, so the loop
            // body never runs.
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                rewardInforList.add(cursorToRewardInfor(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
            return rewardInforList;
        }
        return rewardInforList;
    }


    /**
     * 获取全部的本地的积分信息
     */
    public List<RewardInfor> findAllRewards() {
        // Unlike the per-user overload, this never returns null: a null cursor and an empty table
        // both give an empty list.
        String sql = "select * from UserIntegral";
        List<RewardInfor> rewardInforList = new ArrayList<RewardInfor>();
        Cursor mCursor = mDBHelper.rawQuery(sql, null);
        if (mCursor != null) {
            mCursor.moveToFirst();
            while (!mCursor.isAfterLast()) {
                rewardInforList.add(cursorToRewardInfor(mCursor));
                mCursor.moveToNext();
            }
            mCursor.close();
            return rewardInforList;
        }
        return rewardInforList;
    }


    /**
     * rewardInfor 转成 ContentValues
     */
    private ContentValues rewardInforToContentValues(RewardInfor rewardInfor) {
        // Builds the same userid, score and type mapping that saveRewardInfor writes inline, so
        // its keys must match the CREATE TABLE column names.
        ContentValues contentValue = new ContentValues();
        contentValue.put("userid", rewardInfor.getUserid());
        contentValue.put("score", rewardInfor.getScores());
        contentValue.put("type", rewardInfor.getType());
        return contentValue;
    }

    /**
     * 游标转实体
     */
    private RewardInfor cursorToRewardInfor(Cursor cursor) {
        RewardInfor rewardInfor = new RewardInfor();
        // Columns are looked up by name, so the order of SELECT * does not matter; the cursor must
        // already sit on a row.
        rewardInfor.setUserid(cursor.getString(cursor
                .getColumnIndex("userid")));
        rewardInfor.setScores(cursor.getString(cursor
                .getColumnIndex("score")));
        rewardInfor.setType(cursor.getString(cursor
                .getColumnIndex("type")));

        return rewardInfor;

    }
}
