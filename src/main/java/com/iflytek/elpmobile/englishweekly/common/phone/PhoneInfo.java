/*
 * Static helpers for device facts: cached screen size and status-bar height, telephony
 * identifiers, model and OS release, total memory and a CPU speed figure read from /proc, and
 * dp/px conversion. The size and status-bar values live in static fields shared across the app and
 * read 0 until their setters run, so a screen-setup step has to call the setters before any getter
 * is used. Both /proc readers return 0 when anything fails.
 */
package com.iflytek.elpmobile.englishweekly.common.phone;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 手机当前信息，包括IMEI等
 *
 */
public abstract class PhoneInfo {

    private static final String TAG = "PhoneInfo";
    private static int displayWidth = 0;
    private static int displayHeight = 0;
    private static int statusBarHeight = 0;

    /**
     * Stores whatever the caller passes without validation, so the getters echo it back unchanged.
     */
    public static void setDisplayMatrics(int width, int height) {
        displayWidth = width;
        displayHeight = height;
    }

	public static int getDeviceMatricsWidth() {
		return displayWidth;
	}

    public static int getDeviceMatricsHeight() {
        return displayHeight;
    }

    public static int getStatusBarHeight() {
        return statusBarHeight;
    }

    /**
     * Computed once: after a non-zero height is stored, later calls return at once, even from
     * other activities.
     */
    public static void setStatusBarHeight(Activity activity) {

        if (statusBarHeight != 0) {
            return;
        }

        // 由窗口可见区域顶部取状态栏高度，取不到时使用默认尺寸
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top can be 0 before the window is laid out or in full-screen mode, hence the
        // fallback to the statebar_height dimension, rounded to whole pixels.
        int systemTopBarHeight = frame.top;
        if (systemTopBarHeight <= 0) {
            systemTopBarHeight = Math.round(activity.getResources().getDimension(R.dimen.statebar_height));
        }

        statusBarHeight = systemTopBarHeight;
    }

    /**
     * TelephonyManager -> getDeviceId
     * <p/>
     * 需要权限：android.permission.READ_PHONE_STATE
     *
     * @param context
     * @return
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }

    /**
     * TelephonyManager -> getLine1Number
     * <p/>
     * 需要权限：android.permission.READ_PHONE_STATE
     *
     * @param context
     * @return
     */
    public static String getLine1Number(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getLine1Number();
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getOSRelease() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Runs cat on /proc/meminfo and reads lines until it reaches the one containing MemTotal.
     */
    public static int getTotalMemory() {
        String str2;
        int initial_memory = 0;

        BufferedReader localBufferedReader = null;
        InputStreamReader localInputStreamReader =  null;
        try {
            String[] cmd = {
                    "/system/bin/cat", "/proc/meminfo"
            };
            ProcessBuilder pb = new ProcessBuilder(cmd);
            Process process = pb.start();

            localInputStreamReader = new InputStreamReader(process
                    .getInputStream());

            localBufferedReader = new BufferedReader(
                    localInputStreamReader);
            int lineCount = 1;
            while (true) {

                str2 = localBufferedReader.readLine();
                if (str2 == null) break;

                if (str2.contains("MemTotal")) {
                    // Stripping every non-digit leaves the kB figure: "MemTotal: 2048000 kB"
                    // becomes 2048000, and shifting right by 10 divides by 1024 to give 2000 MB.
                    str2 = str2.replaceAll("\\D+", "");
                    initial_memory = Integer.parseInt(str2) >> 10; // 获得系统总内存，单位是MB
                    break;
                }

                lineCount++;
            }
        } catch (Exception e) {
            Logger.w(TAG, "[getTotalMemory] exception=" + e.getMessage());
        } finally {
            // The buffered reader is closed first; any error from closing the inner reader
            // afterwards is only logged.
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception e) {
                    Logger.w(TAG, "[getTotalMemory] exception=" + e.getMessage());
                }
            }

            if (localInputStreamReader != null) {
                try {
                    localInputStreamReader.close();
                } catch (Exception e) {
                    Logger.w(TAG, "[getTotalMemory] exception=" + e.getMessage());
                }
            }
        }
        // 0 when the process or the parsing fails, or when no MemTotal line exists.
        return initial_memory;
    }

    public static int getCPUSpeed() {
        int CPUSpeed = 0;

        BufferedReader localBufferedReader = null;
        InputStreamReader localInputStreamReader = null;
        try {
            String[] cmd = {
                    "/system/bin/cat", "/proc/cpuinfo"
            };
            ProcessBuilder pb = new ProcessBuilder(cmd);
            Process process = pb.start();

            localInputStreamReader = new InputStreamReader(process.getInputStream());

            localBufferedReader = new BufferedReader(localInputStreamReader);

            int lineCount = 1;
            while (true) {
                String tmp = localBufferedReader.readLine();
                if (tmp == null) break;

                if (tmp.contains("BogoMIPS")) {
                    // The class intersection removes every non-digit except the dot, so "BogoMIPS
                    // : 38.40" becomes "38.40", which is truncated to 38. Only the first BogoMIPS
                    // line is read.
                    tmp = tmp.replaceAll("[[\\D+]&&[^.]]", "");
                    CPUSpeed = (int) Float.parseFloat(tmp);
                    break;
                }

                lineCount++;
            }

        } catch (Exception e) {
            Logger.w(TAG, "[getCpuSpeed] exception=" + e.getMessage());
        } finally {
            if (localBufferedReader != null) {
                try {
                    localBufferedReader.close();
                } catch (Exception e) {
                    Logger.w(TAG, "[getCpuSpeed] exception=" + e.getMessage());
                }
            }

            if (localInputStreamReader != null) {
                try {
                    localInputStreamReader.close();
                } catch (Exception e) {
                    Logger.w(TAG, "[getCpuSpeed] exception=" + e.getMessage());
                }
            }
        }

        // 0 if reading fails or no line mentions BogoMIPS.
        return CPUSpeed;
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results: 3 dp at density 1.5 is 4.5, which
        // gives 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // The same rounding in the other direction: 5 px at density 1.5 is about 3.33 dp, which
        // gives 3.
        return (int) (pxValue / scale + 0.5f);
    }
}
