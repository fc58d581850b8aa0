/*
 * Captures raw PCM from the microphone through an AudioRecord and passes each buffer it reads to
 * an IRecorderListener. A worker thread created by startRecording loops on reads of either the
 * byte or the short buffer, sleeping 1 ms between reads. stopRecording ends that loop, waits on a
 * semaphore the thread releases on exit, then stops the AudioRecord. pauseRecording only stops the
 * AudioRecord and leaves the thread alive for the next startRecording. If getMinBufferSize rejects
 * the parameters, the AudioRecord stays null and the start, pause, stop and read calls do nothing.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.recorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.util.concurrent.Semaphore;

public class PcmRecorder {
    private AudioRecord _mRecorder = null;
    private byte[] _dataBuffer = null;
    private short[] _shortDataBuffer = null;
    private boolean isShortData = false;
    private IRecorderListener _recordListener = null;

    private short _channels = 0; // 通道数
    private short _bitSamples = 0; // 每次采样大小

    private int _sampleRate = 0; // 采样率
    private int _framePeriod = 0; // 采样周期

    private Semaphore mSemaphore = null;
    private DaemonThread mDaemonThread = null;

    private AudioRecord.OnRecordPositionUpdateListener _mRecordListener = new AudioRecord.OnRecordPositionUpdateListener() {

        @Override
        public void onMarkerReached(AudioRecord recorder) {

        }

        @Override
        public void onPeriodicNotification(AudioRecord recorder) {
            readRecordData();
        }

    };

    public PcmRecorder() throws Exception {
        this((short) 1, (short) 16, 16000, 20);
    }

    public PcmRecorder(short channels, short bitSamples, int sampleRate, int timeInterval)
            throws Exception {
        // Starts with no permits, so stopRecording blocks until the worker thread has left its
        // loop.
        mSemaphore = new Semaphore(0);

        _channels = channels;
        _bitSamples = bitSamples;
        _sampleRate = sampleRate;
        // Frame length in samples: 16000 Hz * 20 ms / 1000 = 320 at the defaults.
        _framePeriod = _sampleRate * timeInterval / 1000;
        // The AudioRecord buffer holds ten frames in bytes, 320*10*16*1/8 = 6400 at the defaults,
        // and is raised to the device minimum if smaller.
        int nBuffSize = _framePeriod * 10 * _bitSamples * _channels / 8;
        int nChannelConfig = _channels == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO
                : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
        int nAudioFormat = _bitSamples == 16 ? AudioFormat.ENCODING_PCM_16BIT
                : AudioFormat.ENCODING_PCM_8BIT;
        int min = AudioRecord.getMinBufferSize(_sampleRate, nChannelConfig, nAudioFormat);
        if (AudioRecord.ERROR_BAD_VALUE != min) {
            if (nBuffSize < min) {
                nBuffSize = min;
                Log.w("PCM recorder",
                        "Increasing buffer size to " + Integer.toString(nBuffSize));
            }
            _mRecorder = new AudioRecord(MediaRecorder.AudioSource.MIC, _sampleRate,
                    nChannelConfig, nAudioFormat, nBuffSize);
            if (_mRecorder.getState() != AudioRecord.STATE_INITIALIZED) {
                Log.e("PCM recorder", "create AudioRecord error");
                // A recorder that failed to initialize makes construction fail, instead of leaving
                // an object that cannot capture.
                throw new Exception("create AudioRecord error");
            }
            // One frame in bytes: 1*320*16/8 = 640 at the defaults.
            _dataBuffer = new byte[(int) (_channels * _framePeriod * _bitSamples / 8)];
        } else
            Log.e("PCM recorder", "create getMinBufferSize error");
    }

    /**
     * 开始录音
     */
    public void startRecording() {
        if (null != _mRecorder) {
            // The thread survives pauses, so only the first start after construction or after
            // stopRecording creates one.
            if (null == mDaemonThread) {
                mDaemonThread = new DaemonThread();
                mDaemonThread.start();
            }
            _mRecorder.startRecording();
            Log.i("PCM info", "startRecording");
        }
    }

    /**
     * 暂停录音
     */
    public void pauseRecording() {
        if (null != _mRecorder) {
            try {

                // Stops capture but leaves the worker thread running, so startRecording resumes
                // without creating a new thread.
                _mRecorder.stop();
                Log.i("PCM info", "pauseRecording");
            } catch (IllegalStateException e) {
                Log.e("PCM stopRecording", e.toString());
            }
        }
    }

    /**
     * 停止录音
     */
    public void stopRecording() {
        if (null != _mRecorder) {
            if (mDaemonThread!=null) {
                mDaemonThread.stop();
            }
            
            try {
                // Blocks until the worker finishes its current read and releases the permit, so
                // the AudioRecord is stopped only after the loop has ended.
                mSemaphore.acquire();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            
            try {
                _mRecorder.stop();
                Log.i("PCM info", "stopRecording");
            } catch (IllegalStateException e) {
                Log.e("PCM stopRecording", e.toString());
            }

            // Cleared so the next startRecording starts a fresh thread.
            mDaemonThread = null;
        }
    }

    public void release() {
        if (null != _mRecorder) {
            _mRecorder.release();
            _mRecorder = null;
        }
    }

    /**
     * 获取录音状态
     * 
     * @return AudioRecord.RECORDSTATE_RECORDING/AudioRecord.RECORDSTATE_STOPPED
     */
    public int getRecordingState() {
        return null == _mRecorder ? AudioRecord.RECORDSTATE_STOPPED : _mRecorder.getRecordingState();
    }

    public void setRecordListener(IRecorderListener recorderListener) {
        _recordListener = recorderListener;
    }

    public void setShortDataFalg(boolean sfalg) {
        isShortData = sfalg;
        // Sized with the same formula as the byte buffer, so at the defaults it holds 640 shorts,
        // two frames of 16-bit mono samples.
        _shortDataBuffer = new short[(int) (_framePeriod * _channels * _bitSamples / 8)];
    }

    public void readRecordData() {
        if (_mRecorder != null) {
            // Only positive counts reach the listener; empty reads and error codes are dropped.
            int bufferRead = _mRecorder.read(_dataBuffer, 0, _dataBuffer.length);
            if (bufferRead > 0 && _recordListener != null)
                _recordListener.hasRecordData(_dataBuffer, bufferRead);
        }
    }

    public void readRecordShortData() {
        if (_mRecorder != null) {
            int bufferRead = _mRecorder.read(_shortDataBuffer, 0, _shortDataBuffer.length);
            if (bufferRead > 0 && _recordListener != null)
                _recordListener.hasRecordData(_shortDataBuffer, bufferRead);
        }
    }

    private class DaemonThread implements Runnable {

        /**
         * Loop condition; stop() clears it and the loop exits after its current read.
         */
        private boolean mDaemonThreadIsRunning = false;
        private Thread mThread = null;

        public DaemonThread() {

        }

        public void start() {
            mDaemonThreadIsRunning = true;
            mThread = new Thread(this);
            mThread.start();
        }

        public void stop() {
            mDaemonThreadIsRunning = false;
        }

        public boolean isRunning() {
            return mDaemonThreadIsRunning;
        }

        @Override
        public void run() {

            while (mDaemonThreadIsRunning) {
                // Mp3Recorder selects short data in its constructor, so it receives the short
                // overload.
                if (isShortData)
                    readRecordShortData();
                else
                    readRecordData();
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            // Tells stopRecording that the loop is over.
            mSemaphore.release();
        }

    }
}
