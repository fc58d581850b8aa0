package com.iflytek.elpmobile.englishweekly.socialoauth.model;

/**
 * OAuth 操作的异步回调
 */
public interface CallBackListener {
    /**
     * 操作成功
     */
    public void onSuccess(Object successObj);

    /**
     * 操作失败
     */
    public void onFail(int errCode, String errDesc);

    /**
     * 操作取消
     */
    public void onCancel();
}
