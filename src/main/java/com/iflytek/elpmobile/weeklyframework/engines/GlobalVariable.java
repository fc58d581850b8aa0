/*
 * Builds the app's temp directory under the SD card, creating missing directories, and returns its
 * path ending in a slash.
 */
package com.iflytek.elpmobile.weeklyframework.engines;

import com.iflytek.elpmobile.utils.OSUtils;

import java.io.File;

public class GlobalVariable
{

    public static String getELPTempPath() {
        File tempDir = new File(OSUtils.getSdCardDirectory() + "/iflytek/" + "com.iflytek.elpmobile.englishweekly" +"/temp/");
        tempDir.mkdirs();
        return tempDir.getAbsolutePath() +"/";
    }
}
