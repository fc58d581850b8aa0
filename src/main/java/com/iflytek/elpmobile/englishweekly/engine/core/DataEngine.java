/*
 * Looks up table managers through the DBManager registered in AppEngine under id 2.
 */
package com.iflytek.elpmobile.englishweekly.engine.core;

import com.iflytek.elpmobile.englishweekly.db.ITableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;

/**
 * Engine 2: the table managers of the database, by table name.
 */
public class DataEngine {

	public ITableManager getManager(String table) {
		// Before AppEngine.setApplication that manager is absent and this throws
		// NullPointerException.
		return ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager(table);
	}
}
