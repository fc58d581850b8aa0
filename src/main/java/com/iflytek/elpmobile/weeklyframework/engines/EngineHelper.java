/*
 * Wraps McsInputImpl to run one speech evaluation at a time. The constructor creates it, registers
 * this helper as its callback and loads a PcmFileCache from ExamStorage's cache path.
 * beginEvaluate loads the engine, fills the EvalParamType and starts evaluation; mIsStartEval then
 * rejects further starts until the engine reports onEnd or onCancel. Engine callbacks go on to the
 * listener set through setAiETCallBack, except onAllResult, which is dropped. The download methods
 * resolve audio URLs to cache paths and hand the transfer to McsInputImpl.
 */
package com.iflytek.elpmobile.weeklyframework.engines;

import android.content.Context;
import android.util.Log;

import com.iflytek.elpmobile.weeklyframework.engines.impl.McsInputImpl;
import com.iflytek.elpmobile.weeklyframework.engines.impl.McsInputImpl.IDownloadComplete;
import com.iflytek.elpmobile.weeklyframework.engines.impl.PcmFileCache;
import com.iflytek.elpmobile.weeklyframework.engines.interfaces.IAiETCallback;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.ResultStatus;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.iflytek.elpmobile.weeklyframework.exam.model.ExamStorage;

import java.util.UUID;

/**
 * 测评辅助类
 */

public class EngineHelper implements IAiETCallback {

    public static final int AIET_ENGINE = 0;
    public static final int SPELLING_AIET_ENGINE = 1;
    private static String TAG = "AiETEngine";
    private IAiETCallback mSpellingListen = null;
    /**
     * True from a successful startEval until onEnd or onCancel; endEvaluate and abortEvaluate
     * return false while it is false.
     */
    private boolean mIsStartEval = false;
    private String mEvalText = null;
    private McsInputImpl mMcsInput = null;
    private EvalParamType mParam = null;
    /**
     * Latest score from onResultScore, reset to null when an evaluation starts.
     */
    private Object mResultScore = null;
    private PcmFileCache mPcmFileCache = null;

    private String mFilePath = "";
    private String mAppId = "YOUR_APP_ID";

    private Context mContext = null;

    /**
     * Returns the engine wrapper's context, not the mContext field.
     */
    public Context getContext() {
        return mMcsInput.getContext();
    }

    public EngineHelper(Context context, String serviceSiteOnline, String serviceSiteLinetest) {
        this.mMcsInput = new McsInputImpl(context, serviceSiteOnline, serviceSiteLinetest);
        this.mMcsInput.setCallback(this);

        this.mPcmFileCache = new PcmFileCache();

        this.mPcmFileCache.setPath(ExamStorage.getPcmCachePath());

        this.mPcmFileCache.loadCache();
        this.mContext = context;
    }

    /**
     * Reports true whatever loadEngine does; beginEvaluate calls it again before every session.
     */
    public boolean createEngine() {
        this.mMcsInput.loadEngine();
        return true;
    }

    public void releaseEngine() {
        this.mMcsInput.releaseEngine();
    }

    public void setAiETCallBack(IAiETCallback listener) {
        mSpellingListen = listener;
    }

    /**
     * The busy check comes before building new params, so a running session keeps its mParam; the
     * overload repeats the check.
     */
    public boolean beginEvaluate(String targetText) {
        if (mIsStartEval) {
            return false;
        }
        mParam = new EvalParamType();
        return beginEvaluate(mParam, targetText);
    }

    /**
     * Both arguments must be non-null, since param is written to and evalText is dereferenced.
     * Returns false when busy or when startEval refuses.
     */
    public boolean beginEvaluate(EvalParamType param, String evalText) {
        boolean flag = false;
        if (!mIsStartEval) {
            createEngine();
            mParam = param;
            // A random UUID without its four hyphens gives a 32-character hex id for this
            // recording.
            mParam.SndId = UUID.randomUUID().toString().replaceAll("-", "");

            mParam.VadEnable = 0;// 关闭vad
            mParam.VadBos = 10000;
            mParam.VadEos = 10000;
            mResultScore = null;
            mEvalText = evalText;
            // The busy flag is set only on success, so a refused start leaves the helper ready to
            // try again.
            if (mMcsInput.startEval(param, mEvalText.toString())) {
                flag = true;
                mIsStartEval = true;
            }
        }
        return flag;
    }

    public EvalParamType getParams() {
        return mParam;
    }

    public PcmFileCache getPcmFileCache() {
        return mPcmFileCache;
    }

    /**
     * Does not clear mIsStartEval; that waits for the engine's onEnd or onCancel callback.
     */
    public boolean endEvaluate() {
        if (!mIsStartEval) {
            return false;
        }
        return mMcsInput.stopEval();
    }

    public boolean abortEvaluate() {
        if (!mIsStartEval)
            return false;
        return mMcsInput.terminateEval();
    }

    /**
     * Asks the cache for the local file for wavUrl, keeps it in mFilePath and downloads into it;
     * completion is reported through iDownloadComplete.
     */
    public void downloadAudio(IDownloadComplete iDownloadComplete, String wavUrl) {
        mFilePath = mPcmFileCache.getPcmFile("", wavUrl);
        mMcsInput.downloadSpeex(wavUrl, mFilePath, iDownloadComplete);
    }

    public String getPcmPath(String wavUrl) {
        return mPcmFileCache.queryPcmFile("", wavUrl);
    }

    public void downloadSpeex(String mUrl, String path, IDownloadComplete callFun) {
        mMcsInput.downloadSpeex(mUrl, path, callFun);
    }

    public boolean endRecord() {
        boolean flag = false;
        if (mMcsInput != null) {
            flag = mMcsInput.stopAudioRecord();
        }
        return flag;
    }

    @Override
    public void onBeginOfSpeech(String startTime) {
        if (mSpellingListen != null) {
            mSpellingListen.onBeginOfSpeech(startTime);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (mSpellingListen != null) {
            mSpellingListen.onVolumeChanged(volume);
        }
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(TAG, "evaluater stoped");

        if (mSpellingListen != null) {
            mSpellingListen.onEndOfSpeech();
        }
    }


    @Override
    public void onAllResult(String mAllResultString, boolean recogErrorFlag) {
    }

    @Override
    public void onEvent(ResultStatus mResultStatus) {
        if (mSpellingListen != null) {
            mSpellingListen.onEvent(mResultStatus);
        }
    }

    @Override
    public void onResultScore(String speechid, Object iResultScore) {
        mResultScore = iResultScore;

        if (mSpellingListen != null) {
            mSpellingListen.onResultScore(speechid, iResultScore);
        }
    }

    @Override
    public void onEnd(SpeechRecordError mErrorCode) {
        // Cleared before forwarding, so the listener may start a new evaluation from inside onEnd.
        mIsStartEval = false;
        if (mSpellingListen != null) {
            mSpellingListen.onEnd(mErrorCode);
        }
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "evaluater canceled by user");

        if (mSpellingListen != null) {
            mSpellingListen.onCancel();
        }

        // Here the flag is cleared only after forwarding, so a beginEvaluate call made inside the
        // listener's onCancel still sees the helper as busy and returns false.
        mIsStartEval = false;
    }

}
