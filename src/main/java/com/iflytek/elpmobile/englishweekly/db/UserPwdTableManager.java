/*
 * Stores user names with their passwords in the userpwd table, as two text columns with no key or
 * constraint. Data calls go through the DBManager passed in. insertPwd first asks isHavingPwd
 * whether the name exists, then updates or inserts. deletePwd removes the rows for a name,
 * queryPwd returns the first stored password, and listUserName reads every name. createTable,
 * recreateTable and upgradeTable act on a raw SQLiteDatabase in their own transactions;
 * upgradeTable copies whichever names in COLUMNS survive into a rebuilt table, or recreates it
 * when it has no rows.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class UserPwdTableManager implements ITableManager, DBString.Tables.UserPwdTable, DBString.Columns.UserPwd {

    /**
     * Bound selection used by the per-user query, update and delete; the name goes in as an
     * argument, not into the SQL text.
     */
    private static final String WHERE_USER = "user=?";
    private static final String LIKE_USER = "user like ";
    private static final String TAG = "UserPwdTableManager";
    /**
     * Set only in the constructor, so every data method depends on it being non-null.
     */
    private DBManager mDBHelper;

    public UserPwdTableManager(DBManager dbHelper){
        mDBHelper = dbHelper;
    }


    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d("DBManager","UserPwdTableManager createTable");
        // user has no unique constraint, so keeping one row per name depends on insertPwd checking
        // before it writes.
        db.beginTransaction();

        try{
            db.execSQL("CREATE TABLE userpwd (user TEXT,pwd TEXT);");

            db.setTransactionSuccessful();
        }finally {
            db.endTransaction();
        }
    }

    /**
     * Always returns false. A missing table is created, an empty one is recreated, and otherwise
     * the old rows are copied into a rebuilt table.
     */
    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DBManager", "UserPwdTableManager upgradeTable");
        if(DBManager.existTable(db, "userpwd")){

            String querySql = "SELECT * FROM userpwd LIMIT 1;";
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
                    // Names the old table lacks give -1 and are left out; an old table holding
                    // both columns gives ",user,pwd".
                    if (c.getColumnIndex(columnName) > -1) {
                        sbColumnNames.append(",").append(columnName);
                    }
                }

                // 若有需要导入的旧字段，重新创建表，存入数据。
                if (sbColumnNames.length() > 0) {
                    // Drops the leading comma; when no name matched, the rebuild is skipped and
                    // the old table is left unchanged.
                    sbColumnNames.delete(0, 1);


                    db.beginTransaction();
                    try {
                        Logger.d(TAG, "Import old data - begin");
                        // All four steps share one transaction, so a failure in any of them rolls
                        // back to the original table.
                        db.execSQL("ALTER TABLE userpwd RENAME TO userpwd_tmp;");

                        db.execSQL("CREATE TABLE userpwd (user TEXT,pwd TEXT);");
                        String importSql = "INSERT INTO userpwd (" + sbColumnNames.toString() + ")"
                                + " SELECT " + sbColumnNames.toString() + " FROM userpwd_tmp;";
                        Logger.d(TAG, "importSql: " + importSql);
                        db.execSQL(importSql);
                        db.execSQL("DROP TABLE userpwd_tmp;");
                        Logger.d(TAG, "Import old data - done ");

                        db.setTransactionSuccessful();
                    } catch (SQLException se) {
                        Logger.d(TAG, "Error occurs while upgrading - " + se);
                        // The finally still ends the transaction without success, so nothing is
                        // changed, and the outer finally closes the cursor.
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                    return false;
                }

            }finally {
                if (c != null) {
                    c.close();
                }
            }
        }else {
            createTable(db);
        }
        return false;
    }

    /**
     * A failed drop or create is logged and rolled back, so the previous table stays in place.
     */
    @Override
    public void recreateTable(SQLiteDatabase db) {
        Logger.d("DBManager", "UserPwdTableManagerrecreat table");
        db.beginTransaction();

        try {
            if (DBManager.existTable(db, "userpwd")) {
                Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE userpwd;");
            }

            db.execSQL("CREATE TABLE userpwd (user TEXT,pwd TEXT);");

            db.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.d(TAG, "Error while recreating table - " + se);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * <p>功　　能：保存用户的一条密码信息
     * <p>@param user 用户名
     * <p>@param pwd 密码
     * <p>@return
     */
    public int insertPwd(String user, String pwd){
        //根据输入的用户名，判断数据库中是否已经存在该用户名，
        //如果存在，则修改该用户名的密码为输入的密码
        //如果不存在，则直接插入改用户名和密码
        boolean isUpdate = isHavingPwd(user);
        // If the name exists, the update rewrites pwd on every row with that name and result is
        // the update's return; otherwise one new row is inserted. For example, insertPwd("a","x")
        // then insertPwd("a","y") leaves pwd "y" for "a".
        ContentValues contentValues = new ContentValues();
        contentValues.put("user", user);
        contentValues.put("pwd", pwd);
        int result = 0;
        if (isUpdate){
            result = mDBHelper.update("userpwd", contentValues, WHERE_USER, new String[]{user});
        }else{
            result = mDBHelper.insert("userpwd", contentValues);
        }

        return result;
    }

    /**
     *
     * <p>功　　能：删除一条保存的用户名密码
     * <p>@param user 需要删除的用户名
     * <p>@return 大于＝１删除成功
     */
    public int deletePwd(String user){
        // The cursor is only used to count the matching rows; each loop pass sends the same delete
        // on user, once per row found.
        Cursor cursor = mDBHelper.query("userpwd", null, WHERE_USER, new String[]{user}, null);
        cursor.moveToFirst();
        try {
            for(int i=0; i<cursor.getCount();i++){
                mDBHelper.delete("userpwd", WHERE_USER, new String[]{user});
                cursor.moveToNext();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        // Returns 1 in every case, including when no row matched or an exception was caught, so
        // the result does not show whether anything was deleted.
        return 1;
    }

    /**
     *
     * <p>功　　能：根据用户名查询对应的密码
     * <p>@param user 用户名
     * <p>@return 密码
     */
    public String queryPwd(String user){
        Cursor cursor = mDBHelper.query("userpwd", null, WHERE_USER, new String[]{user}, null);
        String pwd = null;
        try {
            //只取第一条记录的密码
            int count = cursor.getCount();
            // When one name has several rows, only the first row's pwd is returned; no match or a
            // caught exception gives null.
            if (count > 0) {
                cursor.moveToFirst();
                pwd = cursor.getString(cursor.getColumnIndex("pwd"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            if(cursor != null){
                try{
                    cursor.close();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return pwd;
    }

    /**
     *
     * <p>功　　能：判断是否存在改用户名
     * <p>@param user 用户名
     * <p>@return true存在， false不存在
     */
    public boolean isHavingPwd(String user){
        boolean ishav = false;
        // Only the user column is fetched, since just the row count is needed; a null cursor
        // counts as not found.
        Cursor cursor = mDBHelper.query("userpwd", new String[]{"user"}, WHERE_USER, new String[]{user}, null);
        if (cursor != null) {
            int count = cursor.getCount();
            if (count > 0) {
                ishav = true;
            }
            cursor.close();
        }
        return ishav;
    }

    /**
     *
     * <p>功　　能：查询所有的用户名
     * <p>@return 用户名list
     */
    public List<String> listUserName() {
        List<String> listUserName = new ArrayList<String>();
        // Reads every row with selection "1=1" and collects the user column in cursor order, so a
        // name stored twice appears twice.
        Cursor cursor = mDBHelper.query("userpwd", "1=1", null);
        while (cursor.moveToNext()) {
            String userName = cursor.getString(cursor.getColumnIndex("user"));
            listUserName.add(userName);
        }
        cursor.close();
        return listUserName;
    }
}
