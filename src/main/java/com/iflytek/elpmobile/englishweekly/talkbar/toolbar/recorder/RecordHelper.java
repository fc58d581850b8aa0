/*
 * Runs one voice recording session for the UI. startRecord creates an Mp3Recorder that writes to
 * PostConstants.ADD_VOICE_PATH, shows a VoiceDialog and starts a once-per-second tick on a
 * Handler. Ticks update the elapsed seconds and the dialog. Volume levels arrive from the
 * recorder's reading thread and are posted to the same Handler, so dialog updates run on the
 * Handler's thread. Recording ends through stopRecord, or automatically at 120 seconds, and the
 * callback receives the whole seconds recorded unless that is under one.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.PostConstants;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view.VoiceDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.utils.FileUtils;

/**********************************
 * 录音控制操作类
 */
public class RecordHelper implements Handler.Callback {
    // 录音结束后，回调接口
    public interface RecordImp {
        /**
         * 录音结束，回调录音时间
         */
        void recordEnd(int recodetime);
    }
    private static final int TIME_OVER = 200;
    private static final int FRESH_VOL_LEVLE = 202;
    private static final int TICK_WHAT = 203;

    // 录音计时器间隔
    private static final long INTERVAL = 1000L;

    private Context mContext = null;
    private Mp3Recorder mRecorder = null;
    private VoiceDialog mVoiceDialog = null;
    private Handler mHandler = null;
    // 录音时间
    private long mRecodeTime = 0;
    // 录音开始时间
    private long mBase = 0;
    // 录音音量级别
    private int mVoiceLevel = 0;
    // 是否正在录音
    private boolean mIsRecordIng = false;

    private RecordImp mCallback = null;

    public RecordHelper(Context context) {
        mContext = context;
    }

    public void setRecordCallback(RecordImp callback) {
        mCallback = callback;
    }

    public void startRecord() {
        try {
            if (null == mRecorder) {
                // Bound to the calling thread's Looper, so the first startRecord has to run on a
                // thread that has one.
                mHandler = new Handler(this);
                // The recorder is reused across sessions until release(); only the first call
                // builds it, at 44100 Hz.
                mRecorder = new Mp3Recorder(PostConstants.ADD_VOICE_PATH, 44100);
                mRecorder.setRecordListener(mMp3Listener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Construction errors are swallowed above, which leaves mRecorder null; that case is
        // reported with a toast.
        if (null == mRecorder) {
            CustomToast.showToast(mContext, "录音失败，请重新录制！", 1000);
        } else {
            final String filefullpath = PostConstants.ADD_VOICE_PATH;
            FileUtils.createNewFile(filefullpath);
            mVoiceDialog = new VoiceDialog(mContext);
            mVoiceDialog.show();
            // Set before capture starts so the first tick and the first volume update see an
            // active session.
            mIsRecordIng = true;
            mRecorder.start();

            startControl();
        }
    }

    private void startControl() {
        mRecodeTime = 0;
        // Elapsed time is measured from this wall-clock base rather than by counting ticks, so
        // late messages do not make the count drift.
        mBase = System.currentTimeMillis();
        mHandler.sendMessageDelayed(
                Message.obtain(mHandler, TICK_WHAT), INTERVAL);
    }

    public void stopRecord() {
        if (mIsRecordIng) {
            mIsRecordIng = false;
            if (mRecorder != null) {
                mRecorder.stop();
            }
            if (mVoiceDialog != null && mVoiceDialog.isShowing()) {
                mVoiceDialog.dismiss();
                mVoiceDialog = null;
            }
            // Sessions under one whole second show a warning instead of reaching the callback. For
            // example, stopping at 900 ms comes before the first tick, so mRecodeTime is still 0.
            if (mRecorder != null && mRecodeTime < 1) {
                CustomToast.showViewToast(mContext, R.layout.warn_toast_layout,
                        1000);
            } else {
                if (mCallback != null) {
                    mCallback.recordEnd((int) mRecodeTime);
                }
            }
        }
    }

    public void release() {
        // Releasing and dropping the recorder makes the next startRecord build a new one.
        mIsRecordIng = false;
        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        synchronized (this) {
            switch (msg.what) {
            case TIME_OVER:
                CustomToast.showToast(mContext, "亲，可录时常为2分钟哦~", 1000);
                stopRecord();
                break;
            case TICK_WHAT:
                // Each tick schedules the next one only while recording, so stopping ends the
                // chain.
                if (mIsRecordIng) {
                    updateText(System.currentTimeMillis());
                    mHandler.sendMessageDelayed(
                            Message.obtain(mHandler, TICK_WHAT), INTERVAL);// 单位是毫秒
                } else
                    mHandler.removeMessages(TICK_WHAT);
                break;
            case FRESH_VOL_LEVLE:
                refreshDialog();
                break;
            default:
                break;
            }
            return false;
        }
    }

    private void refreshDialog() {
        if (mIsRecordIng) {
            if (mVoiceDialog != null && mVoiceDialog.isShowing()) {
                mVoiceDialog.setDialogTime((int) mRecodeTime); // 更新ui显示时间
                mVoiceDialog.setDialogImage(mVoiceLevel); // 更新ui显示音量
            }
        }
    }

    private synchronized void updateText(long nowtime) {
        // Whole seconds since mBase: 120400 ms elapsed gives 120, which reaches the limit and
        // posts TIME_OVER.
        mRecodeTime = (nowtime - mBase) / INTERVAL;
        if (mRecodeTime >= 120) {
            mHandler.sendEmptyMessage(TIME_OVER);
        } else {
            refreshDialog();
        }
    }

    private Mp3Recorder.Mp3RecorderListener mMp3Listener = new Mp3Recorder.Mp3RecorderListener() {
        @Override
        public void onVolumeChanged(int level) {
            // Runs on the PcmRecorder reading thread; the level is stored and the dialog refresh
            // is posted to the Handler.
            mVoiceLevel = level;
            mHandler.sendEmptyMessage(FRESH_VOL_LEVLE);
        }
    };

}
