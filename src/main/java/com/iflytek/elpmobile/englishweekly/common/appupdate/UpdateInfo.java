/*
 * Value object for one server update response, built from a string map by parseUpdateInfo and
 * passed to DownloaderService as a Serializable bundle extra. It carries the update notes, the
 * download URL, the version name used in the dialog text and the file name, the build id as a
 * string that UpdateHelper compares numerically, and the expected MD5.
 */
package com.iflytek.elpmobile.englishweekly.common.appupdate;

import java.io.Serializable;
import java.util.HashMap;

public class UpdateInfo implements Serializable {

    /**
     * These are the two update types; UpdateDialog shows nothing for any other value.
     */
    public final static int UPDATE_TYPE_SUGGESTION = 0;
    public final static int UPDATE_TYPE_FORCE = 1;

    private static final long serialVersionUID = 857537096337573972L;

    /**
     * Holds one of the UPDATE_TYPE constants and stays 0, the suggestion type, unless it is set.
     */
    private int uodateType = 0;//0：建议升级，1：强制升级

    private String updateMsg;
    private String publicTime;
    private String appUrl;

    private String appName;
    private String newVersionName;
    private String newVersionCode;

    private String md5;

    public int getUpdateType() {
        return uodateType;
    }

    public void setUpdateType(int flag) {
        uodateType = flag;
    }

    public String getUpdateMsg() {
        return updateMsg;
    }

    public void setUpdateMsg(String msg) {
        this.updateMsg = msg;
    }

    public String getPublicTime() {
        return publicTime;
    }

    public void setPublicTime(String time) {
        this.publicTime = time;
    }

    public String getAppUrl() {
        return appUrl;
    }

    public void setAppUrl(String url) {
        this.appUrl = url;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String name){
        this.appName = name;
    }

    public String getAppVersion(){
        return newVersionName;
    }

    public void setAppVersion(String ver) {
        this.newVersionName = ver;
    }

    public String getVersionCode() {
        return newVersionCode;
    }

    public void setVersionCode(String code) {
        this.newVersionCode = code;
    }

    public String getMD5() {
        return md5;
    }

    public void setMD5(String s) {
        md5 = s;
    }

    public static UpdateInfo parseUpdateInfo(HashMap<String, String> dataContainer) {

        UpdateInfo updateInfo = new UpdateInfo();
        int type = 0;
        try {
            // A missing key gives parseInt(null), which throws NumberFormatException just as a
            // non-numeric value does, so both fall back to 0; "1" selects the forced type.
            type = Integer.parseInt(dataContainer.get("updatetype"));
        } catch (NumberFormatException e) {
        }
        updateInfo.setUpdateType(type);

        // A missing key leaves its field null, and no value is checked here.
        updateInfo.setUpdateMsg(dataContainer.get("note"));

        updateInfo.setPublicTime(dataContainer.get("time"));

        updateInfo.setAppUrl(dataContainer.get("appurl"));

        updateInfo.setAppName(dataContainer.get("appname"));
        updateInfo.setAppVersion(dataContainer.get("version"));
        updateInfo.setVersionCode(dataContainer.get("buildid"));
        updateInfo.setMD5(dataContainer.get("md5"));
        return updateInfo;
    }
	
}
