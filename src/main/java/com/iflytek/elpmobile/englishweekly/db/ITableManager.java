package com.iflytek.elpmobile.englishweekly.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Implemented per table. upgradeTable keeps existing rows where it can; recreateTable discards
 * them.
 */
public interface ITableManager {
	/**
	 * Create the table.
	 * @param db 
	 */
	public void createTable(SQLiteDatabase db);
	
	/**
	 * Upgrade the current table structure for next version.
	 * @param db
	 * @param oldVersion
	 * @param newVersion
	 * @return Result of the upgrade.
	 */
	public boolean upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion);
	
	/**
	 * Drop the old table and create a new one.
	 * @param db
	 */
	public void recreateTable(SQLiteDatabase db);
}
