/*
 * Stores the topic list as one JSON file in the app cache folder and reads it back with Gson.
 * cache overwrites the file on each call. cache2Info returns an empty list when the file is
 * missing, cannot be read or is empty.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 话题缓存工具类
 */
public class HottopicListCacher {
    private static final String cacheFileName = "hottopic.list";
    /**
     * Resolved once, when the class is loaded.
     */
    private static final String cacheDirPath = BaseGlobalVariablesUtil.getCachePath();

    /**
     * Creates the folder if needed, deletes any earlier file, and writes the JSON only if the new
     * file was actually created.
     */
    public static void cache(List<ReadListInfo> list) {
        File dir = new File(cacheDirPath);
        if(!dir.exists()){
            dir.mkdirs();
        }

        String cacheFilePath = new StringBuilder(String.valueOf(cacheDirPath)).append(File.separator)
                .append(cacheFileName).toString();
        File cacheFile = new File(cacheFilePath);
        if (FileUtils.fileIsExist(cacheFile)) {
            cacheFile.delete();
        }
        FileUtils.createNewFile(cacheFile);
        if (FileUtils.fileIsExist(cacheFile)) {
            String userContent = new Gson().toJson(list);
            FileUtils.writeString(cacheFilePath, userContent);
        }
    }

    public static List<ReadListInfo> cache2Info() {
        String cacheFilePath = new StringBuilder(String.valueOf(cacheDirPath)).append(File.separator)
                .append(cacheFileName).toString();
        File cacheFile = new File(cacheFilePath);
        List<ReadListInfo> infos = new ArrayList<ReadListInfo>();
        if (FileUtils.fileIsExist(cacheFile)) {
            StringBuffer sb = FileUtils.readText(cacheFilePath, "UTF-8");
            if (sb != null) {
                String content = sb.toString();
                if (!StringUtils.isEmpty(content)) {
                    // The anonymous TypeToken subclass keeps the full ArrayList<ReadListInfo>
                    // type, so Gson builds ReadListInfo elements instead of generic maps.
                    Type type = new TypeToken<ArrayList<ReadListInfo>>() {
                    }.getType();
                    infos = new Gson().fromJson(content, type);
                }
            }
        }
        return infos;
    }
}
