/*
 * Records microphone audio to an MP3 file. It takes 16-bit PCM frames from a PcmRecorder, encodes
 * them with SimpleLame and writes the encoded bytes to a file stream. The PcmRecorder's reading
 * thread calls hasRecordData for each frame, while start, pause, reStart and stop run on the
 * caller's thread. The static lock keeps frame writes from overlapping with the stream being
 * closed or reopened. The expected order is start, then any pause/reStart pairs, then stop or
 * release, which flushes the encoder's tail into the file and closes it. Encoded frames also
 * produce a volume level for the listener.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.recorder;

import android.util.Log;

import com.iflytek.elpmobile.utils.FileUtils;
import com.uraroji.garage.android.lame.SimpleLame;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class Mp3Recorder implements IRecorderListener {
    public static final String TAG = "Mp3Recorder";

    static {
        System.loadLibrary("mp3lame");
    }

    private PcmRecorder mRecorder; // 录音类

    private String mFilePath = "";
    private boolean mIsRecording = false;
    private boolean mIsStarted = false; // true from start() until stop(), also while paused
    private FileOutputStream mOutput = null; // 录音文件输出流
    private byte[] mp3buffer;
    private int mSampleRate;
    /**
     * Static, so one lock is shared by every instance; it guards mOutput against the encoding
     * callback on the reading thread.
     */
    private static final Object sLockObj = new Object();

    private int mVolLevel = 0; // 录音音量
    private Mp3RecorderListener mListener = null;

    protected final class DEFAULE_PARAMS {
        public static final short DEFAULT_CHANNELS = 1;
        public static final short DEFAULT_BIT_SAMPLES = 16;
        public static final int DEFAULT_SAMPLE_RATE = 16000;
        public static final int DEFAULE_TIMES_INTERVAL = 20;
    }

    public Mp3Recorder(String filePath) throws Exception {
        this(filePath, DEFAULE_PARAMS.DEFAULT_SAMPLE_RATE);
    }

    public Mp3Recorder(String filePath, int sampleRate) throws Exception {
        this(filePath, DEFAULE_PARAMS.DEFAULT_CHANNELS,
                DEFAULE_PARAMS.DEFAULT_BIT_SAMPLES, sampleRate,
                DEFAULE_PARAMS.DEFAULE_TIMES_INTERVAL);
    }

    public Mp3Recorder(String filePath, short channels, short bitSamples,
            int sampleRate, int timeInterval) throws Exception {
        mRecorder = new PcmRecorder(channels, bitSamples, sampleRate,
                timeInterval);
        mRecorder.setRecordListener(this);
        // Switches the reader to short samples, the form passed to SimpleLame.encode here; the
        // byte overload below does nothing.
        mRecorder.setShortDataFalg(true);
        mFilePath = filePath;
        mSampleRate = sampleRate;
        // Encoder output buffer: at the default 16000 Hz, 16-bit mono this is 7200 +
        // 16000*2*1*5*2*1.25 = 407200 bytes.
        mp3buffer = new byte[(int) (7200 + (mSampleRate * (bitSamples / 8) * channels
                * 5 * 2 * 1.25))];
    }

    public void setRecordFilePath(String filePath) {
        mFilePath = filePath;
    }

    public void setRecordListener(Mp3RecorderListener listener) {
        this.mListener = listener;
    }

    public String getRecordFilePath() {
        return mFilePath;
    }

    public boolean isRecording() {
        return mIsRecording;
    }

    /**
     * This controller base the mOutput, so first
     * you should set the record file path
     */
    public void start() {
        try {
            // Opening the file truncates it; reStart and stop reopen it in append mode so paused
            // segments join into one file.
            mOutput = new FileOutputStream(new File(mFilePath));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Log.e(TAG, "start()" + e.getMessage());
            // On failure nothing starts and mIsStarted stays false, so a later stop() does
            // nothing.
            return;
        }
        mIsRecording = true;
        mIsStarted = true;
        // The encoder is set up before any PCM frame can arrive; flush() closes it again.
        SimpleLame.init(mSampleRate, 1, mSampleRate, 32);
        mRecorder.startRecording();
    }

    /**
     * Restart the record, you can call it after pause
     */
    public void reStart() {
        synchronized (sLockObj) {
            try {
                FileUtils.closeCloseable(mOutput);
                // pause() closed the stream, so it is reopened in append mode to continue the same
                // file.
                mOutput = new FileOutputStream(new File(mFilePath), true);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG, "reStart()" + e.getMessage());
            }
        }
        mIsRecording = true;
        mRecorder.startRecording();
    }

    public void pause() {
        if (mIsRecording) {
            mIsRecording = false;
            mRecorder.pauseRecording();
            synchronized (sLockObj) {
                // Closing under the lock waits for a frame that is already being written to finish
                // first.
                FileUtils.closeCloseable(mOutput);
            }
        }
    }

    /**
     * This controller base the mOutput, so first
     * you should set the record file path
     */
    public void stop() {
        if (mIsStarted) {
            // A paused session has a closed stream, so only then is it reopened in append mode,
            // giving flush() a stream to write to.
            final boolean wasPaused = !mIsRecording;
            mIsStarted = false;
            mIsRecording = false;
            // Waits until the reading thread has left its loop, so no frame is encoded while the
            // encoder is flushed below.
            mRecorder.stopRecording();
            if (wasPaused) {
                synchronized (sLockObj) {
                    try {
                        mOutput = new FileOutputStream(new File(mFilePath), true);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        Log.e(TAG, "stop()" + e.getMessage());
                    }
                }
            }
            flush();
        }
    }

    public void release() {
        if (mIsStarted) {
            stop();
        }
        mRecorder.release();
    }

    private void flush() {
        final int flushResult = SimpleLame.flush(mp3buffer);
        if (flushResult > 0) {
            try {
                mOutput.write(mp3buffer, 0, flushResult);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "flush()" + e.getMessage());
            }
        }
        SimpleLame.close();

        synchronized (sLockObj) {
            FileUtils.closeCloseable(mOutput);
        }
    }

    /**
     * Turns sample variance into a level. The mean is subtracted, the squared deviations are
     * summed, 400000 is added, and 8*log10 of that sum divided by half the frame length is mapped
     * from the 40..90 range. For 640 silent samples: 400000/320 = 1250, 8*log10(1250) ≈ 24.8,
     * giving level 0.
     */
    private int calculateVolume(short[] data) {
        if (data.length < 1) {
            return 0;
        }
        double avarage = 0;
        for (int i = 0; i < data.length; i++) {
            avarage += data[i];
        }
        avarage /= data.length;
        double sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum += (data[i] - avarage) * (data[i] - avarage);
        }
        sum += 400000;
        float x = (float) (8 * Math.log10(sum / (data.length >> 1)));
        int level = 0;
        if (x < 40) {
            level = 0;
        } else if (x > 90) {
            level = 10;
        } else {
            level = (int) (10 * (x - 40) / 25);
        }
        return level;
    }

    @Override
    public void hasRecordData(byte[] data, int size) {

    }

    @Override
    public void hasRecordData(short[] data, int size) {
        synchronized (sLockObj) {
            final int encResult = SimpleLame.encode(data, data, size,
                    mp3buffer);
            // Encoded output is written only while recording; during a pause frames are still
            // encoded but dropped and the level is reset to 0.
            if (mIsRecording && encResult > 0) {
                if (mListener != null) {
                    // The volume is computed only when a listener is set, and the callback runs on
                    // the reading thread.
                    mVolLevel = calculateVolume(data);
                    mListener.onVolumeChanged(mVolLevel);
                }
                try {
                    mOutput.write(mp3buffer, 0, encResult);
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.e(TAG, "hasRecordData()" + e.getMessage());
                }
            } else {
                mVolLevel = 0;
            }
        }
    }

    public interface Mp3RecorderListener {

        /**
         * 当音量发生变化时回调此函数
         * 
         * @param level
         *            0~10(静音~最大音量)
         */
        public void onVolumeChanged(int level);
    }
}
