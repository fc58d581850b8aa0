/*
 * Stores recently practised papers per user. addUsingInfo records a local use with the current
 * time, saveUsingList stores the server's list without times, and queryAll rebuilds PaperInfo
 * objects ordered by time; toValues maps the fields shared by both writes. clear empties the table
 * for every user.
 */
package com.iflytek.elpmobile.englishweekly.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：最近练习的试卷表管理器。一行记录一个用户用过的一份试卷及使用时间（未登录用户的 uid 为 "0"）。
 */
public class UserResExerciseManager extends TableManagerBase implements
DBString.Tables.UserResExerciseTable, DBString.Columns.UserResExercise {

	private static final String TAG = "UserResExerciseManager";

	public UserResExerciseManager(DBManager dbHelper) {
		super(dbHelper, TABLE_NAME, SQL_CREATE_TABLE, SQL_DROP_TABLE, COLUMNS);
	}

	/**
	 * 记录用户刚用过的试卷，使用时间记为现在；(uid, paperId) 已有记录时只更新它。
	 */
	public void addUsingInfo(String uid, PaperInfo paperInfo) {
		ContentValues values = toValues(uid, paperInfo);
		// Only local uses get a time; rows from saveUsingList leave it null, which decides their
		// place in queryAll.
		values.put(M_EXERCISETIME, TimeFormatter.getCurrentDateFormat(TimeFormatter.DateFormater.SS.getValue()));
		String where = M_UID + "=? AND " + M_PAPERID + "=?";
		String[] whereArgs = new String[] { uid, paperInfo.getPaperId() };
		// Update first and insert only when no row matched, so using the same paper again
		// refreshes its row and time instead of adding another.
		if (mDBHelper.update(TABLE_NAME, values, where, whereArgs) <= 0) {
			mDBHelper.insert(TABLE_NAME, values);
		}
	}

	public void clear() {
		mDBHelper.clearTable(TABLE_NAME);
	}

	/**
	 * 保存服务器返回的最近练习列表，保持列表顺序（这些行没有本地使用时间）。
	 */
	public void saveUsingList(String uid, List<PaperInfo> papers) {
		if (papers == null) {
			return;
		}
		// Every paper is inserted as given, with no check for rows already present.
		for (PaperInfo paperInfo : papers) {
			mDBHelper.insert(TABLE_NAME, toValues(uid, paperInfo));
		}
	}

	/**
	 * 所有记录：本地使用过的按使用时间从新到旧在前，其余按保存顺序。
	 */
	public List<PaperInfo> queryAll() {
		List<PaperInfo> papers = new ArrayList<PaperInfo>();
		Cursor cursor = null;
		try {
			// There is no uid filter, so rows of every user come back. SQLite sorts NULL below any
			// value, so with DESC the untimed rows come last, in ascending M_ID; times compare as
			// text. Example: A with a later time, B with an earlier time, and C and D without time
			// and with ids 5 and 3 give A, B, D, C.
			cursor = mDBHelper.query(TABLE_NAME, null, null, null, M_EXERCISETIME + " DESC, " + M_ID + " ASC");
			while (cursor != null && cursor.moveToNext()) {
				PaperInfo paperInfo = new PaperInfo();
				paperInfo.setPaperId(cursor.getString(cursor.getColumnIndex(M_PAPERID)));
				paperInfo.setGrade(cursor.getString(cursor.getColumnIndex(M_GRADE)));
				paperInfo.setPress(cursor.getString(cursor.getColumnIndex(M_PRESS)));
				paperInfo.setDistrict(cursor.getString(cursor.getColumnIndex(M_DISTRICT)));
				paperInfo.setVersion(cursor.getString(cursor.getColumnIndex(M_VERSION)));
				paperInfo.setBranchOfficeId(cursor.getString(cursor.getColumnIndex(M_BRANCHOFFICEID)));
				paperInfo.setCreateTime(cursor.getString(cursor.getColumnIndex(M_CREATETIME)));
				paperInfo.setModifyTime(cursor.getString(cursor.getColumnIndex(M_MODIFYTIME)));
				paperInfo.setAddName(cursor.getString(cursor.getColumnIndex(M_ADDNAME)));
				paperInfo.setExerciseTime(cursor.getString(cursor.getColumnIndex(M_EXERCISETIME)));
				paperInfo.setCover(cursor.getString(cursor.getColumnIndex(M_COVER)));
				papers.add(paperInfo);
			}
		} catch (Exception e) {
			Logger.d(TAG, "queryAll failed - " + e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return papers;
	}

	/**
	 * Leaves out exercise time, type, paper path and read state; callers add the time where
	 * needed.
	 */
	private ContentValues toValues(String uid, PaperInfo paperInfo) {
		ContentValues values = new ContentValues();
		values.put(M_UID, uid);
		values.put(M_PAPERID, paperInfo.getPaperId());
		values.put(M_GRADE, paperInfo.getGrade());
		values.put(M_PRESS, paperInfo.getPress());
		values.put(M_DISTRICT, paperInfo.getDistrict());
		values.put(M_VERSION, paperInfo.getVersion());
		values.put(M_BRANCHOFFICEID, paperInfo.getBranchOfficeId());
		values.put(M_CREATETIME, paperInfo.getCreateTime());
		values.put(M_MODIFYTIME, paperInfo.getModifyTime());
		values.put(M_ADDNAME, paperInfo.getAddName());
		values.put(M_COVER, paperInfo.getCover());
		return values;
	}
}
