package com.iflytek.elpmobile.englishweekly.common.oss;

/**
 * File: OssUploadListener.java<br/>
 * Purpose: OSS 文件上传结果回调<br/>
 **/
public interface OssUploadListener {
    /**
     * 文件上传成功回调
     *
     * @return 无返回值
     */
    public void onSuccess();

    /**
     * 文件上传失败回调
     *
     * @return 无返回值
     */
    public void onFailed();
}
