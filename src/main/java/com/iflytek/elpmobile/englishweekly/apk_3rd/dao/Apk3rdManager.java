/*
 * Holds the parsed recommended-app list and each app's download or install state for the whole
 * process through one lazily created instance. State and button maps are keyed by the APK URL, so
 * every Apk3rdInfo with the same URL shares one status and one button. The start and complete
 * methods only record a status, except startDownload and startSetup, which also trigger their
 * action first.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.dao;

import android.content.Context;
import android.widget.Button;

import com.iflytek.elpmobile.englishweekly.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.utils.network.TaskInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Apk3rdManager {

    /**
     * Lifecycle states; an app with no recorded state is reported as Download_Unkown.
     */
    public static enum Apk3rdStatus {
        Download_Unkown,
        Download_Pending,
        Download_Cancal,
        Downloading,
        Downloaded,
        Setuping,
        Setup,
    }

    private static Apk3rdManager sApk3rdManager = null;

    private List<Apk3rdInfo> mApk3rdList = new ArrayList<Apk3rdInfo>();

    private Map<String, Apk3rdStatus> mApkStatus = new HashMap<String, Apk3rdStatus>();

    private Map<String, Button> mApkButtons = new HashMap<String, Button>();

    private Apk3rdManager() {
    }

    public static Apk3rdManager getInstance() {
        // Created on first call; every caller after that gets the same instance and therefore the
        // same list and maps.
        if (sApk3rdManager == null) {
            sApk3rdManager = new Apk3rdManager();
        }
        return sApk3rdManager;
    }

    public void clear(){
        // Empties only the app list; statuses and buttons recorded by URL are kept.
        mApk3rdList.clear();
    }

    /**
     * 添加一个下载安装按钮
     *
     * @param infor
     * @param button
     */
    public void addButton(Apk3rdInfo infor, Button button) {
        // A second button for the same APK URL replaces the first.
        mApkButtons.put(infor.getApkUrl(), button);
    }

    /**
     * 获取下载安装按钮
     *
     * @param infor
     * @return
     */
    public Button getButton(Apk3rdInfo infor) {
        return mApkButtons.containsKey(infor.getApkUrl()) ? mApkButtons
                .get(infor.getApkUrl()) : null;
    }

    /**
     * 获取下载安装按钮
     *
     * @param apkUrl
     * @return
     */
    public Button getButton(String apkUrl) {
        return mApkButtons.containsKey(apkUrl) ? mApkButtons.get(apkUrl)
                : null;
    }

    /**
     * 解析配置信息
     *
     * @param info
     */
    public void download(Context context, TaskInfo info) {
        Apk3rdHelper apkHelper = new Apk3rdHelper(context);
        // Replaces the list with the parsed task result, which is empty when parsing fails.
        mApk3rdList = apkHelper.parseApk3rd(info.getResult());
    }

    /**
     * 开始下载apk文件
     */
    private void download(Context context, Button b, Apk3rdInfo apk) {
       Apk3rdDownload apkDownload = new Apk3rdDownload(context);
        apkDownload.downFile(b, apk);
    }
    /**
     * 安装apk
     *
     * @param apk
     */
    public void setup(Apk3rdInfo apk) {
    }

    /**
     * 获取列表信息
     *
     * @return
     */
    public List<Apk3rdInfo> getApk3rdList() {
        return mApk3rdList;
    }

    /**
     * 获取apk状态
     *
     * @param apk
     * @return
     */
    public Apk3rdStatus getAPkStatus(Apk3rdInfo apk) {
        // Apps never passed to a state method report Download_Unkown instead of null.
        return !mApkStatus.containsKey(apk.getApkUrl()) ? Apk3rdStatus.Download_Unkown
                : mApkStatus.get(apk.getApkUrl());
    }

    /**
     * 设置apk状态
     *
     * @param apk
     * @param status
     */
    private void setApkStatus(Apk3rdInfo apk, Apk3rdStatus status) {
        mApkStatus.put(apk.getApkUrl(), status);
    }

    /**
     * 等待下载
     *
     * @param apk
     */
    public void pendingDownload(Apk3rdInfo apk) {
        setApkStatus(apk, Apk3rdStatus.Download_Pending);
    }

    /**
     * 开始下载
     *
     * @param apk
     */
    public void startDownload(Context context, Button b, Apk3rdInfo apk) {
        // The download is handed to Apk3rdDownload before the state is marked Downloading.
        download(context, b, apk);
        setApkStatus(apk, Apk3rdStatus.Downloading);
    }

    /**
     * 取消下载
     *
     * @param apk
     */
    public void cancalDownlaod(Apk3rdInfo apk) {
        setApkStatus(apk, Apk3rdStatus.Download_Cancal);
    }

    /**
     * 下载完成
     *
     * @param apk
     */
    public void completeDownload(Apk3rdInfo apk) {
        setApkStatus(apk, Apk3rdStatus.Downloaded);
    }

    /**
     * 开始安装
     *
     * @param apk
     */
    public void startSetup(Apk3rdInfo apk) {
        setup(apk);
        setApkStatus(apk, Apk3rdStatus.Setuping);
    }

    /**
     * 完成安装
     *
     * @param apk
     */
    public void completeSetup(Apk3rdInfo apk) {
        setApkStatus(apk, Apk3rdStatus.Setup);
    }
}
