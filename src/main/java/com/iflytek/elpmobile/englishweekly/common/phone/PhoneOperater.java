/*
 * Opens the system package installer for an APK file on disk.
 */
package com.iflytek.elpmobile.englishweekly.common.phone;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 手机上的系统操作
 */
public abstract class PhoneOperater {

    /**
     * 调起系统安装界面安装 apk
     */
    public static void installApk(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        // Needed because context may be a non-Activity, which cannot start an activity without a
        // new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
