/*
 * Cancel button of the non-wifi update alert. No update check runs, and a checked box tells
 * AppInfo to stop showing the alert.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;

/**
 * 非wifi提示选“先算了吧”：不更新；勾了“本次启动后不再提醒”就不再提示。
 */
class UpdateAlertCancelListener extends MessageBox.MessageBoxHandler {

	UpdateAlertCancelListener(SettingActivity activity) {
	}

	@Override
	public void commandHandler(boolean isCheck) {
		if (isCheck) {
			AppInfo.setShowWifiAlertDialog(false);
		}
	}
}
