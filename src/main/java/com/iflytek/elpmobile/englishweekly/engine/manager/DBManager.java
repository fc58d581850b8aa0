/*
 * Wraps one SQLite database for the app behind a lazily opened SQLiteOpenHelper and a shared
 * singleton. Per-table managers are registered in a name-keyed map. When the helper first creates
 * the file, or finds a stored version older than VER_CURRENT, it calls create or upgrade, and
 * these hand the database to every registered manager. Reads and writes go through getDBHelper,
 * which opens the connection on first use. Most insert, replace, update, delete and clear methods
 * then notify the single DataChangedListener registered for that table name.
 */
package com.iflytek.elpmobile.englishweekly.engine.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.iflytek.elpmobile.englishweekly.db.BookExerciseTableManager;
import com.iflytek.elpmobile.englishweekly.db.BookResTableManager;
import com.iflytek.elpmobile.englishweekly.db.DataChangedListener;
import com.iflytek.elpmobile.englishweekly.db.DownloadBookTableManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.db.ITableManager;
import com.iflytek.elpmobile.englishweekly.db.PluginsTableManager;
import com.iflytek.elpmobile.englishweekly.db.ReadScoreTableManager;
import com.iflytek.elpmobile.englishweekly.db.SimExamDownloadTableManager;
import com.iflytek.elpmobile.englishweekly.db.ThreadsCacheManager;
import com.iflytek.elpmobile.englishweekly.db.UserBookManager;
import com.iflytek.elpmobile.englishweekly.db.UserCollectionTableManager;
import com.iflytek.elpmobile.englishweekly.db.UserIntegralManager;
import com.iflytek.elpmobile.englishweekly.db.UserPaperManager;
import com.iflytek.elpmobile.englishweekly.db.UserPwdTableManager;
import com.iflytek.elpmobile.englishweekly.db.UserResExerciseManager;
import com.iflytek.elpmobile.englishweekly.engine.IManager;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DBManager implements IManager {

    public static final String TAG = "DBManager";

    /**
     * Schema versions are written with major and minor as tens and units, so 2.2 is 22; the value
     * handed to the helper decides whether onUpgrade runs.
     */
    public static final int VER_1_0 = 10;
    public static final int VER_1_1 = 11;
    public static final int VER_1_2 = 12;
    public static final int VER_1_3 = 13;
    public static final int VER_1_4 = 14;
    public static final int VER_1_5 = 15;
    public static final int VER_1_6 = 16;
    public static final int VER_1_7 = 17;
    public static final int VER_1_8 = 18;
    public static final int VER_1_9 = 19;
    public static final int VER_2_0 = 20;
    public static final int VER_2_1 = 21;
    public static final int VER_2_2 = 22;

    /**
     * Raising this above the version stored in the file makes the helper call onUpgrade with the
     * old and new numbers, and each table manager's upgradeTable receives them.
     */
    public static final int VER_CURRENT = VER_2_2;

    /**
     * These change kinds are passed to fireDataChangedListener, but the listener itself only
     * receives the table name, not the kind.
     */
    public static final int DATA_DEL = 0;
    public static final int DATA_ADD = 1;
    public static final int DATA_CHANGED = 2;

    private OpenHelper openHelper;
    private Context mContext;

    private HashMap<String, ITableManager> tableManagers = null;
    /**
     * There is at most one listener per table name; registering another for the same table
     * replaces the previous one.
     */
    private HashMap<String, DataChangedListener> listeners;

    /**
     * onUpgrade records these each time the helper upgrades the file; both stay 0 when no upgrade
     * ran.
     */
    private int mOldVersion;
    private int mNewVersion;

    private static DBManager instance = null;

    private static final String DB_NAME = "database";

    /**
     * Builds one shared instance on first use. The first caller's context is kept and later
     * context arguments are ignored.
     */
    public static DBManager getInstance(Context context) {
        if (instance == null) {
            instance = new DBManager(context);
        }
        return instance;
    }

    public DBManager(Context context) {
        mContext = context;
        listeners = new HashMap<String, DataChangedListener>();
        // This map must be filled before the constructor's final getDBHelper call, because opening
        // the database runs onCreate or onUpgrade, and those walk this map.
        tableManagers = new HashMap<String, ITableManager>();

        // 注册数据表管理器
        ITableManager tableManager = new DownloadTableManager(this);
        addTableManager("downloadTable", tableManager);

        tableManager = new UserPwdTableManager(this);
        addTableManager("userpwd", tableManager);

        tableManager = new UserResExerciseManager(this);
        addTableManager("userresexercise", tableManager);

        tableManager = new UserPaperManager(this);
        addTableManager("userpapertable", tableManager);

        tableManager = new UserCollectionTableManager(this);
        addTableManager("userCollection", tableManager);

        tableManager = new DownloadLogManager(this);
        addTableManager("downloadLog", tableManager);

        tableManager = new ThreadsCacheManager(this);
        addTableManager("talkbarThreadsCache", tableManager);

        tableManager = new UserIntegralManager(this);
        addTableManager("UserIntegral", tableManager);

        tableManager = new PluginsTableManager(this);
        addTableManager("pluginsTable", tableManager);

        tableManager = new DownloadBookTableManager(this);
        addTableManager("downloadBook", tableManager);

        tableManager = new BookExerciseTableManager(this);
        addTableManager("bookExercise", tableManager);

        tableManager = new UserBookManager(this);
        addTableManager("userbooktable", tableManager);

        tableManager = new BookResTableManager(this);
        addTableManager("bookResJson", tableManager);

        tableManager = new ReadScoreTableManager(this);
        addTableManager("readScoreTable", tableManager);

        tableManager = new SimExamDownloadTableManager(this);
        addTableManager("simexamDownloadTable", tableManager);

        // open连接数据库
        getDBHelper();
    }

    /**
     * Null names or managers are skipped. A repeated name replaces the earlier manager, so only
     * the last one would create or upgrade that table.
     */
    private void addTableManager(String table, ITableManager tableManager) {
        if (table == null || tableManager == null) {
            return;
        }
        Logger.d(TAG, "addTableManager, table = " + table);
        tableManagers.put(table, tableManager);
    }

    /**
     * 注册数据变化监听
     */
    public void addTableListener(final String table, DataChangedListener listener) {
        if (table == null || listener == null) {
            return;
        }

        listeners.put(table, listener);
    }

    /**
     * Looks up the listener by exact table name and silently skips tables with none registered;
     * the tip argument is not passed on.
     */
    private void fireDataChangedListener(final String table, int tip) {
        DataChangedListener listener = listeners.get(table);
        if (listener != null) {
            listener.onDataChanged(table);
        }
    }

    /**
     * 开启连接
     */
    public void openConnection(String databaseName) {
        // If constructing the helper throws, this retries under the next temporary name from
        // getTempDatabase, such as database0 and then database1, recursing until construction
        // succeeds.
        try {
            Logger.d(TAG, "openConnection");
            this.openHelper = new OpenHelper(this.mContext, databaseName, null, VER_CURRENT);
        } catch (Exception localException) {
            openConnection(getTempDatabase());
        }
    }

    /**
     * The counter is static, so numbering continues across instances; because of the
     * post-increment, the first fallback name is database0.
     */
    private static int tempIndex = 0;

    private String getTempDatabase() {
        return DB_NAME + tempIndex++;
    }

    /**
     * Opens the connection with DB_NAME on first use, then asks for a writable database on each
     * call, which is when onCreate or onUpgrade run. A failure there is printed and null is
     * returned.
     */
    private SQLiteDatabase getDBHelper() {
        SQLiteDatabase db = null;
        if (this.openHelper == null) {
            this.openConnection(DB_NAME);
        }
        try {
            db = this.openHelper.getWritableDatabase();
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
        return db;
    }

    /**
     * Runs a statement that has no result and no bound arguments; errors are printed and
     * swallowed, and no listener is notified.
     */
    public void execSQL(String sql) {
        try {
            getDBHelper().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows with select count(1); for a table named bookExercise the query is select
     * count(1) from bookExercise;. The cursor is closed in finally, and num stays 0 if the cursor
     * has no first row.
     */
    public int getRowCount(String table) {
        Cursor cur = null;
        int num = 0;
        try {
            StringBuilder query = new StringBuilder();
            query.append("select count(1) from ").append(table).append(";");
            cur = query(query.toString());
            if (cur.moveToFirst()) {
                num = cur.getInt(0);
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return num;
    }

    /**
     * Asks sqlite_master on the open database, through existTable, whether the table is present.
     */
    public boolean exist(String tableName) {
        return existTable(getDBHelper(), tableName);
    }

    /**
     * Reports the schema version stored in the file, which after a successful open equals
     * VER_CURRENT.
     */
    public int getVersion() {
        return getDBHelper().getVersion();
    }

    /**
     * 从数据库删除某个表
     *
     * @param tableName
     */
    public void deleteTable(String tableName) {
        // A plain DROP TABLE, so a missing table makes SQLite raise an error to the caller; no
        // listener is notified.
        getDBHelper().execSQL("DROP TABLE " + tableName + ";");
    }

    /**
     * delete table data
     */
    public void clearTable(String tableName) {
        // Deletes every row, then notifies the table's listener with DATA_DEL.
        getDBHelper().execSQL("DELETE FROM " + tableName + ";");
        fireDataChangedListener(tableName, DATA_DEL);
    }

    public void clearTable(String table, String where) {
        // An empty where falls back to the full clear. Otherwise where is spliced into the SQL
        // text as written, so any values inside it must already be quoted.
        if (StringUtils.isEmpty(where)) {
            clearTable(table);
        } else {
            String sql = "DELETE FROM " + table + " WHERE " + where + ";";
            getDBHelper().execSQL(sql);
            fireDataChangedListener(table, DATA_DEL);
        }
    }

    /**
     * Uses SQLiteDatabase.delete with bound arguments and returns the deleted row count, or -1 if
     * the delete throws. Unlike the other clearTable overloads, it notifies no listener.
     */
    public int clearTable(String table, String whereClause, String[] whereArgs) {
        int tip = -1;
        try {
            tip = getDBHelper().delete(table, whereClause, whereArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tip;
    }

    public int insert(String table, ContentValues cv) {
        SQLiteDatabase dbHelper = getDBHelper();
        // The nullColumnHack column name lets an empty ContentValues still insert a row. The long
        // row id is narrowed to int and -1 marks a failed insert, so only successful inserts fire
        // DATA_ADD.
        int id = (int) dbHelper.insert(table, "Null", cv);
        if (id != -1) {
            fireDataChangedListener(table, DATA_ADD);
        }
        return id;
    }

    public void replace(String table, ContentValues cv) {
        SQLiteDatabase dbHelper = getDBHelper();
        // replace inserts, or replaces the row on a constraint conflict. Its result is ignored,
        // and the listener fires DATA_CHANGED either way.
        dbHelper.replace(table, "Null", cv);
        fireDataChangedListener(table, DATA_CHANGED);
    }

    /**
     * 统一入口
     *
     * @param query sql语句
     * @return
     */
    public Cursor query(String query) {
        // No arguments are bound, so every value must be written into the SQL text.
        return getDBHelper().rawQuery(query, null);
    }

    /**
     * 统一入口
     *
     * @param table    表名
     * @param selection
     * @param groupBy
     * @param having
     * @param orderBy
     * @return
     */
    public Cursor query(boolean distinct, String table, String selection, String groupBy,
                        String having, String orderBy, String limit) {
        // Always selects all columns and passes null selectionArgs, so a selection containing ?
        // placeholders has nothing to bind.
        return getDBHelper().query(distinct, table, new String[]{"*"}, selection, null, groupBy, having,
                orderBy, limit);
    }

    /**
     * 列出所有数据
     *
     * @param table
     * @return
     */
    public Cursor listAll(String table, String orderBy) {
        // Returns every row of the table, ordered by orderBy when it is given.
        return query(false, table, null, null, null, orderBy, null);
    }

    /**
     * 执行自定义查询
     *
     * @param query
     * @param params
     * @return
     */
    public Cursor rawQuery(String query, String[] params) {
        return getDBHelper().rawQuery(query, params);
    }

    /**
     * 统一查询方法
     *
     * @param table
     * @param selection
     * @return
     */
    public Cursor query(String table, String selection) {
        return query(false, table, selection, null, null, null, null);
    }

    /**
     * 统一查询方法
     *
     * @param table
     * @param selection
     * @return
     */
    public Cursor query(String table, String selection, String orderBy) {
        return query(false, table, selection, null, null, orderBy, null);
    }

    /**
     * 统一查询方法
     *
     * @param table
     * @param selection
     * @return
     */
    public Cursor query(String table, String[] columns, String selection,
                        String[] selectionArgs, String orderBy) {
        // This is the only query overload here that takes columns and selectionArgs, so it suits
        // selections with ? placeholders; grouping and having are not passed.
        return getDBHelper().query(table, columns, selection, selectionArgs, null, null, orderBy);
    }

    /**
     * 统一删除方法
     *
     * @param table
     * @param whereClause
     * @return
     */
    public int delete(String table, String whereClause) {
        return delete(table, whereClause, null);
    }

    /**
     * 统一删除方法
     *
     * @param table
     * @param whereClause
     * @return
     */
    public int delete(String table, String whereClause, String[] whereArgs) {
        SQLiteDatabase dbHelper = getDBHelper();
        // Not wrapped in try, so database errors reach the caller; the listener fires even when
        // zero rows matched.
        int rowCount = dbHelper.delete(table, whereClause, whereArgs);
        fireDataChangedListener(table, DATA_DEL);
        return rowCount;
    }

    /**
     * 统一更新方法
     *
     * @param table
     * @param cv
     * @param whereClause
     * @return
     */
    public int update(String table, ContentValues cv, String whereClause) {
        return update(table, cv, whereClause, null);
    }

    /**
     * 统一更新方法
     *
     * @param table
     * @param cv
     * @param whereClause
     * @param whereArgs
     * @return
     */
    public int update(String table, ContentValues cv, String whereClause, String[] whereArgs) {
        // Returns -1 when the update throws. The listener fires only after the update call
        // succeeds, even if zero rows changed.
        int rowCount = -1;
        try {
            SQLiteDatabase dbHelper = getDBHelper();
            rowCount = dbHelper.update(table, cv, whereClause, whereArgs);
            fireDataChangedListener(table, DATA_CHANGED);
        } catch (Exception throwable) {
            throwable.printStackTrace();
        }
        return rowCount;
    }

    public void init(Context context) {
        // Only replaces the stored context; an OpenHelper that is already built keeps the context
        // it was given.
        mContext = context;
    }

    public static boolean existTable(SQLiteDatabase localSQLiteDatabase, String tableName) {
        StringBuilder localQuery = new StringBuilder();
        localQuery.append("select 1 from sqlite_master where type='table' and name=?;");
        Cursor localCursor = null;
        boolean result = false;
        try {
            // The name is bound as a parameter; String.valueOf turns a null name into the text
            // null.
            localCursor = localSQLiteDatabase.rawQuery(localQuery.toString(),
                    new String[]{String.valueOf(tableName)});
            // Any returned row means a table with that name exists.
            result = localCursor.moveToNext();
        } finally {
            if (localCursor != null) {
                localCursor.close();
            }
        }
        return result;
    }

    public void upgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d(TAG, "upgrade, oldVersion = " + oldVersion + ", newVersion = " + newVersion);
        // HashMap iteration has no fixed order, so no upgradeTable may rely on another table being
        // upgraded first.
        Iterator<Map.Entry<String, ITableManager>> itor = tableManagers.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, ITableManager> entry = itor.next();
            entry.getValue().upgradeTable(db, oldVersion, newVersion);
        }
    }

    public void create(SQLiteDatabase db) {
        Logger.d(TAG, "create");
        // Creation order is likewise unspecified, so each createTable must stand on its own.
        Iterator<Map.Entry<String, ITableManager>> itor = tableManagers.entrySet().iterator();
        while (itor.hasNext()) {
            Map.Entry<String, ITableManager> entry = itor.next();
            entry.getValue().createTable(db);
        }
    }

    /**
     * Returns null for any name not registered in the constructor.
     */
    public ITableManager getTableManager(final String table) {
        return tableManagers.get(table);
    }

    /**
     * This byte id identifies the manager as an IManager; SplashManager fetches a manager by id 1
     * in the same way.
     */
    @Override
    public byte managerId() {
        return 2;
    }

    /**
     * Passes SQLiteOpenHelper's callbacks to the outer create and upgrade, which fan out to every
     * table manager.
     */
    private class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
            super(context, name, factory, version);
            Logger.d(TAG, "OpenHelper");
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Logger.d(TAG, "OpenHelper, onCreate");
            create(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Logger.d(TAG, "OpenHelper, onUpgrade");
            // Saves the version pair on the outer instance before delegating.
            mOldVersion = oldVersion;
            mNewVersion = newVersion;
            upgrade(db, oldVersion, newVersion);
        }

    }

}
