/*
 * Wraps a speech evaluation input (McsInputImpl) so that one evaluation runs at a time and its
 * callbacks reach a single registered listener. The constructor registers this object as the
 * input's callback and loads a PCM file cache from the temp directory. startEval loads the engine
 * and marks the session busy. onEnd or onCancel clears that flag, and until then further startEval
 * calls return false.
 */
package com.iflytek.elpmobile.weeklyframework.engines;

import android.content.Context;
import android.util.Log;

import com.iflytek.elpmobile.ewframework.R;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.weeklyframework.engines.impl.McsInputImpl;
import com.iflytek.elpmobile.weeklyframework.engines.impl.PcmFileCache;
import com.iflytek.elpmobile.weeklyframework.engines.interfaces.IAiETCallback;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;

public class AiETEngine implements IAiETCallback {

    public static final int AIET_ENGINE = 0;
    public static final int SPELLING_AIET_ENGINE = 1;
    private static String TAG = "AiETEngine";
    private Context mContext;
    /**
     * Single receiver of forwarded events. Every callback checks it for null, so events are
     * dropped until setListen is called.
     */
    private IAiETCallBack mSpellingListen = null;
    /**
     * Set only when the input accepts a start and cleared only in onEnd or onCancel. It blocks
     * overlapping evaluations and makes stopEval and terminateEval return false when idle.
     */
    private boolean mIsStartEval = false;
    private String mEvalText = null;
    private McsInputImpl mMcsInput = null;
    private EvalParamType mParam = null;
    private SEResultParserEn.ResultScore mResultScore = null;
    private PcmFileCache mPcmFileCache = null;
    private String mFilePath = "";

    public AiETEngine(Context context, String uid) {
        String app_id = context.getString(R.string.mcs_app_id);
        mMcsInput = new McsInputImpl(context, app_id, uid);
        mMcsInput.setCallback(this);
        mPcmFileCache = new PcmFileCache();
        // The path must be set before loadCache so the cache reads from the temp directory.
        mPcmFileCache.setPath(GlobalVariable.getELPTempPath());
        mPcmFileCache.loadCache();
        mContext = context;

    }

    public Context getContext() {
        return mMcsInput.getContext();
    }

    public boolean createEngine() {
        mMcsInput.loadEngine();
        return true;
    }

    public void releaseEngine() {
        mMcsInput.releaseEngine();
    }

    public void setListen(IAiETCallBack listener) {
        mSpellingListen = listener;
    }

    public boolean startEval(String text) {
        boolean result = false;
        if (!mIsStartEval) {
            // A fresh default parameter set is made per call; the overload then overwrites its VAD
            // fields.
            mParam = new EvalParamType();
            result = startEval(mParam, text);
        }
        return result;
    }

    public boolean startEval(EvalParamType param, String text) {
        boolean result = false;
        if (!mIsStartEval) {
            // The engine is loaded on every start, not only once.
            createEngine();
            mParam = param;
            // These writes change the caller's param object itself, so any VAD values passed in
            // are replaced with VAD on and 10000 for both begin and end.
            mParam.VadEnable = 1;
            mParam.VadBos = 10000;
            mParam.VadEos = 10000;
            // The previous score is dropped so it does not outlive a new session.
            mResultScore = null;
            mEvalText = text;

            // If the input refuses to start, the busy flag stays false and false is returned.
            if (mMcsInput.startEval(param, text.toString())) {
                mIsStartEval = true;
                result = true;
            }
        }
        return result;
    }

    public EvalParamType getParams() {
        return mParam;
    }

    public PcmFileCache getPcmFileCache() {
        return mPcmFileCache;
    }

    public boolean stopEval() {
        if (!mIsStartEval) {
            return false;
        }
        // Stopping does not clear the busy flag; that happens when the input later calls onEnd or
        // onCancel.
        return mMcsInput.stopEval();
    }

    public boolean terminateEval() {
        if (!mIsStartEval) {
            return false;
        }
        return mMcsInput.terminateEval();
    }

    public String getPcmPath(String sndId) {
        // The cache is queried by sound id with an empty first key.
        String filePath = mPcmFileCache.queryPcmFile("", sndId);
        return filePath;
    }

    public boolean copySpeex(String destPath) {
        return FileUtils.copyFile(mMcsInput.mPcmFilePath, destPath);
    }

    public boolean stopAudioRecord() {
        return mMcsInput != null ? mMcsInput.stopAudioRecord() : false;
    }

    @Override
    public void onBeginOfSpeech(String sndId) {
        if (mSpellingListen != null) {
            mSpellingListen.onRecordBegin(sndId);
        }
    }

    @Override
    public void onVolumeChanged(int volume) {
        if (mSpellingListen != null) {
            mSpellingListen.onSoundEnergy(volume);
        }
    }

    @Override
    public void onEndOfSpeech() {
        Log.d(TAG, "evaluater stoped");
        if (mSpellingListen != null) {
            // The end-of-speech event carries no sentence, so the listener receives null.
            mSpellingListen.onRecordEnd(null);
        }
    }

    @Override
    public void onEvent(SEResultParserEn.ResultStatus status) {
        if (mSpellingListen != null) {
            mSpellingListen.onEvent(status);
        }
    }

    @Override
    public void onAllResult(String results, boolean isLast) {

    }

    @Override
    public void onResultScore(String sndid, Object result) {
        // The input must pass a ResultScore here, or the cast throws before the listener is told.
        // The score is kept until the next startEval clears it.
        mResultScore = (SEResultParserEn.ResultScore) result;
        if (mSpellingListen != null) {
            mSpellingListen.onEvalResult(sndid, mResultScore);
        }
    }

    @Override
    public void onEnd(SpeechRecordError error) {

        // The flag is cleared before notifying, so a listener reacting to completion can start a
        // new evaluation at once.
        mIsStartEval = false;

        if (error == null) {
            Log.d(TAG, "evaluater over");
        }

        // A null error means success: the listener gets code 0 and an empty description along with
        // the null error.
        int errCode = 0;
        String errInfo = "";
        if (error != null) {
            errCode = error.getErrorCode();
            errInfo = error.getErrorDesc();
        }

        if (mSpellingListen != null) {
            mSpellingListen.onCompleteLearn(error, errCode, errInfo);
        }
    }

    @Override
    public void onCancel() {
        Log.d(TAG, "evaluater canceled by user");
        if (mSpellingListen != null) {
            mSpellingListen.onCancelSpeech();
        }
        // The flag is cleared only after the listener is notified, so a startEval issued inside
        // onCancelSpeech still sees the session as busy and returns false.
        mIsStartEval = false;
    }

    /**
     * Listener contract. This class invokes onRecordBegin, onSoundEnergy, onRecordEnd, onEvent,
     * onEvalResult, onCompleteLearn and onCancelSpeech; the other three are never called here.
     */
    public interface IAiETCallBack {
        void onRecordBegin(Object sentence);

        void onRecordEnd(Object sentence);

        void onStartEval(int rusultType, String result);

        void onEvalResult(String sndId, SEResultParserEn.ResultScore resultScore);

        void onSoundEnergy(int energyInfo);

        void onPendingLearnNext(String desc);

        void onCompleteLearn(SpeechRecordError e, int errorId, String desc);

        void onCancelSpeech();

        void onTrackSentence(String desc);

        void onEvent(SEResultParserEn.ResultStatus status);
    }


}
