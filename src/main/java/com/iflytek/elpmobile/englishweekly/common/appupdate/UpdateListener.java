/*
 * Receives checkUpdate results: newer build, already current, or request failure.
 */
package com.iflytek.elpmobile.englishweekly.common.appupdate;

public interface UpdateListener {
	
	public void onHasNew(UpdateInfo updateInfo);
	public void onAlreadyNew();
	public void onFailed(String error);

}
