/*
 * Keeps one process-wide SharedPreferences handle in a static field and offers static typed
 * getters and setters over it. createFile must run first. Until it does, every put returns false,
 * remove and clear do nothing, and every get returns the caller's default. Writes use commit, so
 * they block until the value is stored and report its boolean result.
 */
package com.iflytek.elpmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：SharedPreferences操作类
 */
public class IniUtils {

    /**
     * Shared by every method and stays null until createFile runs.
     */
    private static SharedPreferences sShare;
    static {
        sShare = null;
    }

    /**
     *
     * @param file  file name
     * @param context
     */
    public static void createFile(String file,Context context){
        // Only the first call opens a file. Later calls with a different name are ignored and keep
        // using the first file.
        if(sShare == null){
            sShare = context.getSharedPreferences(file, Context.MODE_PRIVATE);
        }
    }

    // remove sp item
    public static void remove(String key){
        if(sShare == null){
            return;
        }

        SharedPreferences.Editor edit = sShare.edit();
        edit.remove(key);
        // The commit result is dropped, so callers cannot tell whether the removal was stored.
        edit.commit();
    }

    public static boolean putString(String key,String value){
        if(sShare == null){
            return false;
        }
        SharedPreferences.Editor edit = sShare.edit();
        edit.putString(key,value);
        // Returns commit's result, true when the value was written.
        return edit.commit();
    }

    public static boolean putBoolean(String key,boolean value){
        if(sShare == null){
            return false;
        }
        SharedPreferences.Editor edit = sShare.edit();
        edit.putBoolean(key,value);
        return edit.commit();
    }

    public static boolean putInt(String key,int value){
        if(sShare == null){
            return false;
        }
        SharedPreferences.Editor edit = sShare.edit();
        edit.putInt(key,value);
        return edit.commit();
    }

    public static boolean putLong(String key,long value){
        if(sShare == null){
            return false;
        }
        SharedPreferences.Editor edit = sShare.edit();
        edit.putLong(key,value);
        return edit.commit();
    }

    public static boolean putFloat(String key,float value){
        if(sShare == null){
            return false;
        }
        SharedPreferences.Editor edit = sShare.edit();
        edit.putFloat(key, value);
        return edit.commit();
    }

    public static String getString(String key,String defValue){
        if(sShare != null){
            return sShare.getString(key, defValue);
        }
        return defValue;
    }

    public static int getInt(String key,int defValue){
        if(sShare != null){
            return sShare.getInt(key, defValue);
        }
        return defValue;
    }

    public static long getLong(String key,long defValue){
        if(sShare != null){
            return sShare.getLong(key, defValue);
        }
        return defValue;
    }

    public static boolean getBoolean(String key,boolean defValue){
        if(sShare != null){
            return sShare.getBoolean(key, defValue);
        }
        return defValue;
    }

    public static float getFloat(String key,float defValue){
        if(sShare != null){
            return sShare.getFloat(key, defValue);
        }
        return defValue;
    }

    /**
     * Removes a single key, the same as remove, rather than all entries.
     */
    public static boolean clear(String key){
        if(sShare == null){
            return false;
        }
        SharedPreferences.Editor edit = sShare.edit();
        edit.remove(key).commit();
        return false;
    }
}
