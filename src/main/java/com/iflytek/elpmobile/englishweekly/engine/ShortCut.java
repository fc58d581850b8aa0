/*
 * Places a home-screen shortcut to the barcode scanner through the launcher's install-shortcut
 * broadcast, and reports from a preference whether the shortcut is still needed; nothing here sets
 * that preference.
 */
package com.iflytek.elpmobile.englishweekly.engine;

import android.app.Activity;
import android.content.Intent;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.englishweekly.zxing.activity.CaptureActivity;

/**
 * 桌面快捷方式：首次使用扫描时在桌面放一个扫描图标
 */
public class ShortCut {

	/**
	 * CaptureActivity stores key_barcode_icon_generated once the shortcut has been made.
	 */
	public static boolean isNeedToCreateBarcodeShortCut() {
		// With no stored value, the default false makes a fresh install need the shortcut.
		return !PreferencesUtil.getBoolean("key_barcode_icon_generated", false);
	}

	public static void createBarCodeShortCut(Activity activity) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.setClass(activity, CaptureActivity.class);

		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.scan_barcode));
		// Asks the launcher not to add a second icon with the same name.
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, R.drawable.ic_hp_qr_nor));
		activity.sendBroadcast(shortcut);
	}
}
