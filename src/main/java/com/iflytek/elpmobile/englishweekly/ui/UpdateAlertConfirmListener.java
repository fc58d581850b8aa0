/*
 * Confirm button of the non-wifi update alert.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;

/**
 * 非wifi提示选“继续更新”：检查更新；勾了“本次启动后不再提醒”就不再提示。
 */
class UpdateAlertConfirmListener extends MessageBox.MessageBoxHandler {
	private final SettingActivity activity;

	UpdateAlertConfirmListener(SettingActivity activity) {
		this.activity = activity;
	}

	@Override
	public void commandHandler(boolean isCheck) {
		if (isCheck) {
			AppInfo.setShowWifiAlertDialog(false);
		}
		// The check runs whether or not the box was checked, and the flag is written before
		// checkUpdate starts.
		activity.checkUpdate();
	}
}
