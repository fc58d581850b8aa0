/*
 * Returns the running Android API level, for example 19 on Android 4.4, for version checks.
 */
package com.iflytek.elpmobile.englishweekly.common.phone;

import android.os.Build;

/**
 * 设备机型信息
 */
public abstract class DeviceModel {

    /**
     * 系统 SDK 版本号 (API level)
     */
    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }
}
