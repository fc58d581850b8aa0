/*
 * Wraps android.util.Log and can also append lines to a file, routing each message by a static
 * output mode: console, file, both, or none. The mode starts as LOG_CONSOLE. A static initializer
 * may override it from the first line of the LOG_SWITCH file, and once that file is found
 * setLogType is ignored. The d/i/v/w/e methods pass the current mode and a level to the private
 * log dispatcher, which calls Log, writeLog or both. writeLog opens the LOG_PATH file on its first
 * use and keeps the stream open for all later writes.
 */
package com.iflytek.elpmobile.utils;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

/**
 * 类名称：Logger
 * 类描述：封装系统Log类
 */
public final class Logger {

    /*
     * 调试信息
     */
    private final static byte TAG_DEBUG = 1;

    /*
     * 一般信息
     */
    private final static byte TAG_INFO  = 2;

    /*
     * 详细信息
     */
    private final static byte TAG_VERBOSE = 3;

    /*
     * 警告信息
     */
    private final static byte TAG_WARN = 4;

    /*
     * 错误信息
     */
    private final static byte TAG_ERROR = 5;

    private final static String TAG = "Logger";

    /**
     * These are the values mLogType can hold. LOG_NULL prints nothing, because log's switch has no
     * case for it.
     */
    public static final byte LOG_NULL = -1;

    public static final byte LOG_CONSOLE = 0;

    public static final byte LOG_FILE = 1;

    public static final byte LOG_BOTH = 2;

    /**
     * Read when writeLog first opens the file, so it must be set before the first file write. The
     * opened stream is reused afterwards.
     */
    public static String LOG_PATH = "";

    /**
     * Read only by the static initializer, which runs before any outside assignment to this field
     * can happen, so setting it later does not change the mode.
     */
    public static String LOG_SWITCH = "";

    private static byte mLogType = LOG_CONSOLE;

    private static FileOutputStream fos = null;

    /**
     * 2 * 1024 * 1024 = 2097152 bytes. This size is checked only when the file is opened, not on
     * each write.
     */
    private static final int LOG_MAX_SIZE = 2 * 1024 * 1024;

    /**
     * Set once the switch file is found. From then on setLogType returns early, so the file's
     * setting wins.
     */
    private static boolean fileSwitch = false;

    private Logger() {
    }

    static {
        File f = new File(LOG_SWITCH);
        if (f != null && f.exists()) {
            // Console is the fallback when the first line is missing, not a number, or out of
            // range.
            mLogType = 0;
            fileSwitch = true;
            BufferedReader br = null;
            FileReader fr = null;
            try {
                fr = new FileReader(f);
                br = new BufferedReader(fr);
                // For example, a first line of "2" selects LOG_BOTH, while "7" is out of range and
                // leaves console. A missing line makes parseByte throw, and the catch below keeps
                // console.
                byte logType = Byte.parseByte(br.readLine());
                // only values from LOG_NULL to LOG_BOTH are accepted
                if (logType >= LOG_NULL && logType <= LOG_BOTH) {
                    mLogType = logType;
                }
            } catch (Exception e) {
                Log.w(TAG, new StringBuilder("exception=").append(e.getMessage()).toString());
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                        Log.w(TAG, new StringBuilder("exception=").append(e.getMessage()).toString());
                    }
                }
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (Exception e) {
                        Log.w(TAG, new StringBuilder("exception=").append(e.getMessage()).toString());
                    }
                }
            }
        }
    }

    /**
     * 设置log输出方式
     * 
     * @param setLogType
     *            输出方式，可选值:LOG_CONSOLE/LOG_FILE
     */
    public static void setLogType(byte setLogType) {
        if (fileSwitch) {
            return;
        }
        Logger.mLogType = setLogType;
    }

    /**
     * 获取log输出方式
     * 
     * @return log输出方式
     */
    public static byte getLogType() {
        return Logger.mLogType;
    }

    /**
     * debug信息
     * 
     * @param tag
     *            信息tag
     * @param msg
     *            信息内容
     */
    public static void d(String tag, String msg) {
        log(tag, msg, TAG_DEBUG, Logger.mLogType);
    }

    /**
     * debug信息，同d
     */
    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    /**
     * 普通信息，同i
     */
    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    /**
     * 普通信息
     * 
     * @param tag
     *            信息tag
     * @param msg
     *            信息内容
     */
    public static void i(String tag, String msg) {
    	log(tag, msg, TAG_INFO, Logger.mLogType);
    }

    /**
     * 详细信息
     * 
     * @param tag
     *            信息tag
     * @param msg
     *            信息内容
     */
    public static void v(String tag, String msg) {
        log(tag, msg, TAG_VERBOSE, Logger.mLogType);
    }

    /**
     * warning信息
     * 
     * @param tag
     *            信息tag
     * @param msg
     *            信息内容
     */
    public static void w(String tag, String msg) {
        log(tag, msg, TAG_WARN, Logger.mLogType);
    }

    /**
     * error信息
     * 
     * @param tag
     *            信息tag
     * @param msg
     *            信息内容
     */
    public static void e(String tag, String msg) {
        log(tag, msg, TAG_ERROR, Logger.mLogType);
    }

    /**
     * 打印信息
     * 
     * @param tag
     *            信息tag
     * @param msg
     *            信息内容
     * @param tagType
     *            信息类型
     */
    private static void log(String tag, String msg, byte tagType, byte logType) {
        switch (logType) {
        case LOG_CONSOLE:
            log(tag, msg, tagType);
            break;
        case LOG_FILE:
            writeLog(tag, msg);
            break;
        case LOG_BOTH:
            log(tag, msg, tagType);
            writeLog(tag, msg);
            break;
        default:
            break;
        }
        return;
    }

    /**
     * 打印信息
     * 
     * @param tag
     *            信息tag
     * @param msg
     *            信息内容
     * @param tagType
     *            信息类型
     */
    private static void log(String tag, String msg, byte tagType) {
        switch (tagType) {
        case TAG_DEBUG:
            Log.d(tag, msg);
            break;
        case TAG_INFO:
            Log.i(tag, msg);
            break;
        case TAG_VERBOSE:
            Log.v(tag, msg);
            break;
        case TAG_WARN:
            Log.w(tag, msg);
            break;
        case TAG_ERROR:
            Log.e(tag, msg);
        default:
            
            break;
        }
    }

    private static void writeLog(String tag, String msg) {
        StringBuilder sb = null;
        try {
            // The size check and reset happen only while no stream is open, that is, on the first
            // successful open. Later writes append regardless of size.
            if (fos == null) {
                File f = new File(LOG_PATH);
                if (f.exists()) {
                    if (f.length() >= LOG_MAX_SIZE) {
                        // A file at or past the limit is deleted and recreated empty, which
                        // discards its old contents.
                        f.delete();
                        f.createNewFile();
                    }
                } else {
                    f.createNewFile();
                }
                // Append mode keeps earlier lines when the file is under the limit.
                fos = new FileOutputStream(f, true);
            }
            sb = new StringBuilder();
            // Each line is written as timestamp, colon, tab, tag, tab, message, newline.
            sb.append(TimeFormatter.nowTime(1)).append(":\t");
            sb.append(tag).append("\t").append(msg).append("\n");
            // String.getBytes uses the platform default charset.
            byte[] msgBytes = sb.toString().getBytes();
            fos.write(msgBytes, 0, msgBytes.length);
        } catch (Exception e) {
            // Failures are only reported to the console. If opening failed, fos stays null, so the
            // next write tries to open the file again.
            Log.w(TAG, e.getMessage());
        }
    }
}
