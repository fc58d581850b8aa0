/*
 * Plain data holder for one third-party apk entry: image address, title, memo, package name,
 * download address and a class name, each read and written through a getter and setter pair. Every
 * field starts as an empty string, and each setter stores whatever it is given, null included.
 */
package com.iflytek.elpmobile.englishweekly.apk_3rd.model;

public class Apk3rdInfo {

    private String mImageUrl = ""; //!< 网络图片地址

    private String mTitle = ""; //!< apk相关信息标题

    private String mMemo = ""; //!< apk的相关信息

    private String mPackageName = ""; //!< apk的包名

    private String mApkUrl = ""; //!< apk的下载地址

    private String mClassName = "";

    public String getImageUrl()
    {
        return mImageUrl;
    }

    public void setImageUrl(String imageUrl)
    {
        this.mImageUrl = imageUrl;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public void setTitle(String title)
    {
        this.mTitle = title;
    }

    public String getMemo()
    {
        return mMemo;
    }

    public void setMemo(String memo)
    {
        this.mMemo = memo;
    }

    public String getPackageName()
    {
        return mPackageName;
    }

    public void setPackageName(String packageName)
    {
        this.mPackageName = packageName;
    }

    public String getApkUrl()
    {
        return mApkUrl;
    }

    public void setApkUrl(String apkUrl)
    {
        this.mApkUrl = apkUrl;
    }

    public String getClassName() {
        return mClassName;
    }

    /**
     * The parameter has the same name as the field, so this. is needed to write the field instead
     * of the parameter.
     */
    public void setClassName(String mClassName) {
        this.mClassName = mClassName;
    }
}
