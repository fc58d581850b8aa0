/*
 * Callback contract through which a recorder hands over each buffer of captured audio.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.recorder;

public interface IRecorderListener {
    /**
     * 回调录音数据
     */
    public void hasRecordData(byte[] data, int size);

    public void hasRecordData(short[] data, int size);
}
