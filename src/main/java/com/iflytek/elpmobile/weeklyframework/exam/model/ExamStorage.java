/*
 * Static, process-wide paths of the running exam; resourcePath is empty until setResourcePath is
 * called.
 */
package com.iflytek.elpmobile.weeklyframework.exam.model;

import com.iflytek.elpmobile.weeklyframework.engines.GlobalVariable;

/**
 * Where the running exam keeps its files: the root of the unzipped paper (section directories and
 * "common") and the directory of the cached recordings.
 */
public class ExamStorage {
    private static String resourcePath = "";
    private static String pcmCachePath = null;

    public static String getResourcePath() {
        return resourcePath;
    }

    public static void setResourcePath(String path) {
        resourcePath = path;
    }

    /**
     * The temp directory of the speech engine, created on first use.
     */
    public static String getPcmCachePath() {
        // GlobalVariable is asked once and its answer kept, so later changes there aren't seen; a
        // null answer is asked for again on the next call.
        if (pcmCachePath == null) {
            pcmCachePath = GlobalVariable.getELPTempPath();
        }
        return pcmCachePath;
    }
}
