/*
 * Callback interface whose one method receives a string naming changed tables.
 */
package com.iflytek.elpmobile.englishweekly.db;

/**
 * 更新本地数据变化
 */
public interface DataChangedListener {

    void onDataChanged(String tblNames);

}
