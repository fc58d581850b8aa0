/*
 * Uploads a local file to the "ewapp" bucket of an Alibaba Cloud OSS service. The constructor must
 * run first: it initialises the OSS configuration and resolves the service and bucket that every
 * upload reuses. Each upload runs as a resumable background transfer and reports its outcome
 * through an optional OssUploadListener.
 */
package com.iflytek.elpmobile.englishweekly.common.oss;

import android.content.Context;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.iflytek.elpmobile.utils.Logger;

import java.io.FileNotFoundException;

/**
 * 上传 OSS 接口实现类，负责通过阿里云 OSS 上传指定文件
 **/
public class OssGetAndUploadImpl {

    /**
     * Both are set once in the constructor and shared by all uploads from this instance.
     */
    private OSSService ossService;
    private OSSBucket bucket;

    private final String TAG = "OssGetAndUploadImpl";

    /**
     * 通过 Ali OSS SDK 初始化上传工具类
     *
     * @param context Context 对象，用于加载 OSS SDK 配置
     */
    public OssGetAndUploadImpl(final Context context) {
        // oss 配置
        OSSConfig.init(context.getApplicationContext());

        // 根据 config 获取 bucket 相关配置
        ossService = OSSServiceProvider.getService();
        bucket = ossService.getOssBucket("ewapp");
    }

    /**
     * 新建一个 OSSFile 对象并执行上传，完毕后根据情况可进行监听回调
     *
     * @param srcPath     本地文件绝对路径
     * @param fileName    OSS 上的目标文件路径
     * @param contentType 文件种类，区分上传文件类型，例如：jpg 图片则为：image/jpeg
     * @param l           文件上传结果回调接口，可为空
     */
    public void upload(String srcPath, String fileName,
                       String contentType, final OssUploadListener l) {

        // fileName becomes the object key inside the bucket.
        final OSSFile bigfFile = ossService.getOssFile(bucket, fileName);
        try {
            bigfFile.setUploadFilePath(srcPath, contentType);

            // Returns before the transfer ends; the outcome arrives later through the
            // SaveCallback.
            bigfFile.ResumableUploadInBackground(new SaveCallback() {
                @Override
                public void onSuccess(String objectKey) {
                    if (l != null) {
                        l.onSuccess();
                    }
                }

                @Override
                public void onProgress(String objectKey, int byteCount, int totalSize) {
                    // Progress is only logged and is not passed on to the listener.
                    Logger.d(TAG, "[onProgress] - current upload " + objectKey + " bytes: " + byteCount + " in total: " + totalSize);
                }

                @Override
                public void onFailure(String objectKey, OSSException ossException) {
                    Logger.e(TAG, "[onFailure] - upload " + objectKey + " failed!\n" + ossException.toString());
                    ossException.printStackTrace();
                    ossException.getException().printStackTrace();
                    if (l != null) {
                        l.onFailed();
                    }
                }
            });
        } catch (FileNotFoundException e) {
            // If the local file is missing, the error is only printed and the listener gets
            // neither callback.
            e.printStackTrace();
        }
    }
}
