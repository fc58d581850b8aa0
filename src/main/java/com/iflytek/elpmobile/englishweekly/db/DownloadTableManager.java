/*
 * Stores downloaded resources in a SQLite table, one row per resId, holding some searchable fields
 * plus the whole resource object serialized to JSON. insertDownloadInfo validates the id, checks
 * whether a row already exists and then updates or inserts. The query methods read back the stored
 * type code and JSON and hand them to parseResDetail, which picks the matching resource subclass
 * parser. Rows are reached through the shared DBManager helper, while the schema hooks create,
 * rebuild or migrate the table on the SQLiteDatabase given during setup. modifyTime is stamped on
 * each write and drives the newest-first listing.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.iflytek.elpmobile.englishweekly.common.data.AnswerResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CompositionResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ImgGallryResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperListenResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.TranslationResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.VideoResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.WordResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DownloadTableManager implements ITableManager, DBString.Tables.DownloadTable, DBString.Columns.Download {

    private static final String TAG = "DownloadTableManager";
    /**
     * Helper used for every row operation after setup.
     */
    private DBManager mDBHelper = null;
    /**
     * The pattern is fixed width with a 24-hour clock, so the stored text sorts in time order;
     * queryAllDownloadInfo relies on that for its modifyTime desc ordering. One instance is shared
     * by all objects of this class.
     */
    private static SimpleDateFormat mDf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * Selection used by every single-resource lookup, update and delete; the id is always bound as
     * a string argument.
     */
    private static final String WHERE_RESID = "resId=?"; 

    public DownloadTableManager(DBManager dbHelper) {
        mDBHelper = dbHelper;
    }

    @Override
    public void createTable(SQLiteDatabase db) {
        Logger.d("DBManager", "DownloadTableManager createTable");

        // Without setTransactionSuccessful the create is rolled back by endTransaction.
        db.beginTransaction();
        try {
            db.execSQL("CREATE TABLE downloadTable (id INTEGER PRIMARY KEY autoincrement, resId TEXT, paperId VARCHAR(50), branchId TEXT, resName TEXT, resType INTEGER, resArea TEXT, resGrade TEXT, resPress TEXT, resIssue TEXT, addName TEXT, modifyTime TEXT, resSize TEXT, resDetails MEDIUMTEXT);");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.d("DBManager", "DownloadTableManager upgradeTable");

        // Same migration as the download log: create if missing, rebuild if empty, otherwise copy
        // the columns shared with COLUMNS into a fresh table. Every path returns false.
        boolean isOldVersionTableExist = DBManager.existTable(db, "downloadTable");

        if (isOldVersionTableExist) {
            String querySql = "SELECT * FROM downloadTable LIMIT 1;";
            Cursor c = db.rawQuery(querySql, null);
            try {
                if (c == null || !c.moveToNext()) {
                    // If old table is empty, recreate it directly.
                    Logger.d(TAG, "Drop old empty table and recreate new version of table.");
                    recreateTable(db);
                    return false;
                    // no need to return true.
                }

                // Get the common columns for old table and new table
                StringBuilder sbColumnNames = new StringBuilder();
                // For example, an old table with resId, resName and resType yields
                // "resId,resName,resType" once the leading comma is removed. Columns outside that
                // list take their defaults in the copied rows.
                for (String columnName : COLUMNS) {
                    if (c.getColumnIndex(columnName) > -1) {
                        sbColumnNames.append(",");
                        sbColumnNames.append(columnName);
                    }
                }

                if (sbColumnNames.length() > 0) {
                    sbColumnNames.delete(0, 1);

                    db.beginTransaction();
                    try {
                        // Import old data
                        Logger.d(TAG, "Import old data - begin");
                        // Step 1. rename old table to 'tmp'
                        db.execSQL("ALTER TABLE downloadTable RENAME TO downloadTable_tmp;");
                        // Step 2. create new table 'name'
                        db.execSQL("CREATE TABLE downloadTable (id INTEGER PRIMARY KEY autoincrement, resId TEXT, paperId VARCHAR(50), branchId TEXT, resName TEXT, resType INTEGER, resArea TEXT, resGrade TEXT, resPress TEXT, resIssue TEXT, addName TEXT, modifyTime TEXT, resSize TEXT, resDetails MEDIUMTEXT);");
                        // Step 3. import old data to the new table
                        String importSql = "INSERT INTO downloadTable (" + sbColumnNames.toString() + ") "
                                + "SELECT " + sbColumnNames.toString() + " FROM downloadTable_tmp;";
                        Logger.d(TAG, "importSql: " + importSql);
                        db.execSQL(importSql);

                        // Step 4. drop the old table
                        db.execSQL("DROP TABLE downloadTable_tmp;");

                        Logger.d(TAG, "Import old data - done ");
                        db.setTransactionSuccessful();
                    } catch (SQLException se) {
                        Logger.d(TAG, "Error occurs while upgrading - " + se);
                        return false;
                    } finally {
                        db.endTransaction();
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }

        } else {
            createTable(db);
        }

        return false;
    }

    @Override
    public void recreateTable(SQLiteDatabase db) {
        Logger.d("DBManager", "DownloadTableManagerrecreat table");
        db.beginTransaction();
        try {
            // Drops only if present, so this also serves as a first create; errors are logged and
            // rolled back.
            if (DBManager.existTable(db, "downloadTable")) {
                Logger.d(TAG, "drop table");
                db.execSQL("DROP TABLE downloadTable;");
            }
            db.execSQL("CREATE TABLE downloadTable (id INTEGER PRIMARY KEY autoincrement, resId TEXT, paperId VARCHAR(50), branchId TEXT, resName TEXT, resType INTEGER, resArea TEXT, resGrade TEXT, resPress TEXT, resIssue TEXT, addName TEXT, modifyTime TEXT, resSize TEXT, resDetails MEDIUMTEXT);");
            db.setTransactionSuccessful();
        } catch (SQLException se) {
            Logger.d(TAG, "Error while recreating table - " + se);
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 函数诠释：插入或更新下载表中的数据
     * 
     * @param resInfo
     *            资源实体类(BaseResourceInfo的子类)
     * @return 插入时为行id，更新时为影响的行数，resId无效时为-1
     */
    public int insertDownloadInfo(BaseResourceInfo resInfo) {
        // An id that does not parse as a long ends the call with -1 and nothing written.
        // String.valueOf of a null id gives "null", which fails the parse.
        boolean isCorrectResId = checkResId(String.valueOf(resInfo.mResId));
        int result = -1;

        if (isCorrectResId) {
            // The existence check comes first so a resource keeps one row per resId: an update
            // when the row is present, an insert otherwise. The check and the write are separate
            // calls, not one transaction.
            boolean isExist = isHavingInfo(String.valueOf(resInfo.mResId));
            ContentValues contentValues = new ContentValues();
            contentValues.put("resId", String.valueOf(resInfo.mResId));
            contentValues.put("paperId", String.valueOf(resInfo.mPaperId));
            contentValues.put("branchId", resInfo.mBranchId);
            contentValues.put("resName", resInfo.mResName);
            // questionType becomes resType, the key parseResDetail switches on when rows are read
            // back.
            contentValues.put("resType", Integer.valueOf(resInfo.questionType));
            contentValues.put("resArea", resInfo.mArea);
            contentValues.put("resGrade", resInfo.mGrade);
            contentValues.put("resPress", resInfo.mPress);
            contentValues.put("resIssue", resInfo.mPaperVersion);
            contentValues.put("addName", resInfo.mAddName);
            // The stored time is the moment of this write, not a time taken from resInfo.
            contentValues.put("modifyTime", mDf.format(new Date()));
            contentValues.put("resSize", resInfo.mMp3Size);
            // The whole object is kept as JSON so the matching subclass can be rebuilt later; the
            // other columns repeat some of its fields for lookup and ordering.
            contentValues.put("resDetails", new Gson().toJson(resInfo));

            if (isExist) {
                Logger.d(TAG, "update DownloadInfo data = " + resInfo.mResId);
                result = mDBHelper.update("downloadTable", contentValues, WHERE_RESID, new String[] {String.valueOf(resInfo.mResId)});
            } else {
                Logger.d(TAG, "insert DownloadInfo data = " + resInfo.mResId);
                // On this path the result is whatever the helper's insert returns; on the update
                // path above it is the helper's update result.
                result = mDBHelper.insert("downloadTable", contentValues);
            }
        }

        return result;
    }

    /**
     * 函数诠释：查询下载表中的指定数据
     * 
     * @param resId
     *            (BaseResourceInfo的resId)
     * @return 资源实体类(BaseResourceInfo的子类)
     */
    public BaseResourceInfo queryDownloadInfo(String resId) {
        Logger.d(TAG, "query DownloadInfo data = " + resId);
        BaseResourceInfo downInfo = null;
        Cursor cursor = mDBHelper.query("downloadTable", null, WHERE_RESID, new String[] {resId}, null);

        try {
            // A null cursor throws here and lands in the catch, so the method returns null. If
            // several rows match, only the first is used.
            int count = cursor.getCount();
            if (count > 0) {
                cursor.moveToFirst();
                int resType = cursor.getInt(cursor.getColumnIndex("resType"));
                String resDetail = cursor.getString(cursor.getColumnIndex("resDetails"));
                // Null when resType has no parser case, and in that case resSize is not applied.
                downInfo = parseResDetail(resType, resDetail);
                // read the size while the cursor is still open
                if (downInfo != null)
                    downInfo.mMp3Size = cursor.getString(cursor.getColumnIndex("resSize"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                    cursor = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return downInfo;
    }

    /**
     * 函数诠释：查询下载表中的全部数据
     * 
     * @return 资源实体类(BaseResourceInfo的子类)列表
     */
    public List<BaseResourceInfo> queryAllDownloadInfo() {
        Cursor cursor = null;
        List<BaseResourceInfo> downInfos = new ArrayList<BaseResourceInfo>();
        try {
            // The third argument orders rows by modifyTime, newest first, which works because the
            // stored text sorts in time order.
            cursor = mDBHelper.query("downloadTable", null, "modifyTime desc");
            cursor.moveToFirst();
            // Walks exactly getCount rows, advancing at the end of each pass, and skips rows whose
            // type has no parser. An exception stops the walk, and the rows gathered so far are
            // returned.
            for (int i = 0; i < cursor.getCount(); i++) {
                int resType = cursor.getInt(cursor.getColumnIndex("resType"));
                String resDetail = cursor.getString(cursor.getColumnIndex("resDetails"));
                BaseResourceInfo downInfo = parseResDetail(resType, resDetail);
                if (downInfo != null) {
                    // The size from the resSize column replaces whatever size the JSON held.
                    downInfo.mMp3Size = cursor.getString(cursor.getColumnIndex("resSize"));
                    downInfos.add(downInfo);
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
        return downInfos;
    }

    /**
     * 函数诠释：解析本地资源json字符串为相应资源实体类
     * 
     * @param resType
     *            资源类型
     * @param resDetail
     *            该资源对应的json字符串
     * @return 资源实体类(BaseResourceInfo的子类)
     */
    private BaseResourceInfo parseResDetail(int resType, String resDetail) {
        BaseResourceInfo downInfo = null;
        // Maps the stored type code to that subclass's parser. A code with no case, for example 5,
        // returns null, and the callers then drop or ignore the row.
        switch (resType) {
            case 0: // PAPER
                downInfo = PaperListenResourceInfo.parseListenResourceInfoFromDB(resDetail);
                break;
            case 1: // 口语资源
                downInfo = SpokeResourceInfo.parseSpokeResourceInfoFromDB(resDetail);
                break;
            case 2: // 模拟考试资源
                downInfo = SimexamResourceInfo.parseSimexamResourceInfoFromDB(resDetail);
                break;
            case 3000: // 热点解读资源
                downInfo = HotTopicResourceInfo.parseListenResourceInfoFromDB(resDetail);
                break;
            case 4000: // 点拨解析资源
                downInfo = AnswerResourceInfo.parseAnswerResourceInfoFromDB(resDetail);
                break;
            case 9000: // 单词资源
                downInfo = WordResourceInfo.parseWordResourceInfoFromDB(resDetail);
                break;
            case 7000: // 作文资源
                downInfo = CompositionResourceInfo.parseCompositionResourceInfoFromDB(resDetail);
                break;
            case 8000: // 视频资源
                downInfo = VideoResourceInfo.parseVideoResourceInfoFromDB(resDetail);
                break;
            case 11000:
                downInfo = TranslationResourceInfo.parseTransResourceInfoFromDB(resDetail);
                break;
            case 12000://图库资源
                downInfo = ImgGallryResourceInfo.parseImgGallryResourceInfoFromDB(resDetail);
                break;
            default:
                break;
        }
        return downInfo;
    }

    /**
     * 函数诠释：删除指定的下载
     * 
     * @param resId
     *            BaseResourceInfo的resId
     * @return 返回影响的行数，不存在时为-1
     */
    public int deleteDownloadInfo(String resId) {
        // Checking first lets a missing resId be reported as -1 rather than as zero deleted rows,
        // at the cost of a separate query before the delete.
        boolean isExist = isHavingInfo(resId);
        if (!isExist)
            return -1;

        int result = mDBHelper.delete("downloadTable", WHERE_RESID, new String[] {resId});
        return result;
    }

    /**
     * 函数诠释：删除全部下载资源的记录
     * 
     */
    public void deleteAllDownloadInfo() {
        // Hands clearing of the whole table to the helper.
        mDBHelper.clearTable("downloadTable");
    }

    /**
     * 函数诠释：检测resId是否为正确的类型，返回true或false
     * 
     * @param resId
     *            (BaseResourceInfo的resId)
     * @return resId可解析为long时为true
     */
    private boolean checkResId(String resId) {
        long id;
        try {
            // Worked cases: "42" returns true, "-7" also returns true after logging, and "abc"
            // throws NumberFormatException and returns false.
            id = Long.parseLong(resId);
            if (id < 0)
                Logger.d(TAG, "id = " + id);

            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 函数诠释：查询指定的下载
     * 
     * @param resId
     *            (BaseResourceInfo的resId)
     * @return 存在时为true
     */
    private boolean isHavingInfo(String resId) {
        // Projects only resId because only the row count matters; a null cursor counts as not
        // found.
        Cursor cursor = mDBHelper.query("downloadTable", new String[] {"resId"}, WHERE_RESID, new String[] {resId}, null);
        boolean isHaveInfo = false;
        if (cursor != null) {
            if (cursor.getCount() > 0)
                isHaveInfo = true;
            // Closed here on the non-null path before the result is returned.
            cursor.close();
        } else
            isHaveInfo = false;
        return isHaveInfo;
    }
}
