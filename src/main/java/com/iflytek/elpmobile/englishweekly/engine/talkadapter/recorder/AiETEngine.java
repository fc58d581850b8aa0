/*
 * Wraps an McsInputImpl speech evaluator, registering itself as the evaluator's callback. It
 * forwards record, volume, event, score, end and cancel notifications to one IAiETCallBack
 * listener. A single flag tracks whether an evaluation is running: startEval sets it on success,
 * and onEnd or onCancel clear it. stopEval and terminateEval only act while the flag is set.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder;

import android.content.Context;
import android.util.Log;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.weeklyframework.engines.impl.McsInputImpl;
import com.iflytek.elpmobile.weeklyframework.engines.impl.McsInputImpl.IDownloadComplete;
import com.iflytek.elpmobile.weeklyframework.engines.interfaces.IAiETCallback;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.ResultScore;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.ResultStatus;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;

public class AiETEngine implements IAiETCallback {

	public static final int AIET_ENGINE = 0;
	public static final int SPELLING_AIET_ENGINE = 1;

	private static String TAG = AiETEngine.class.getSimpleName();

	private IAiETCallBack mSpellingListen = null;
	/**
	 * True from a successful startEval until onEnd or onCancel; it blocks overlapping evaluations.
	 */
	private boolean mIsStartEval = false;
	private String mEvalText = null;
	private McsInputImpl mMcsInput = null;
	private EvalParamType mParam = null;
	private ResultScore mResultScore = null;

	public AiETEngine(Context context) {
		// The app key comes from string resources, and the evaluator is bound to the current
		// user's ID.
		String appKey = context.getString(R.string.mcs_appkey);
		mMcsInput = new McsInputImpl(context, appKey, UserInfo.getInstance()
				.getUserId());
		mMcsInput.setCallback(this);
	}

	public boolean createEngine() {
		mMcsInput.loadEngine();
		return true;
	}

	public void releaseEngine() {
		mMcsInput.releaseEngine();
	}

	public void setListen(IAiETCallBack listen) {
		mSpellingListen = listen;
	}

	public boolean startEval(EvalParamType param, String txt) {
		// Returns false while an evaluation is running and leaves the current one untouched.
		if (mIsStartEval)
			return false;
		mParam = param;
		// Voice activity detection is switched off on the caller's own object, overriding the 1
		// set by EvalParam.getEvalParam.
		mParam.VadEnable = 0;
		// Clearing the old score keeps a previous result from carrying over into this run.
		mResultScore = null;
		mEvalText = txt;

		boolean isSuccess = mMcsInput.startEval(mParam, mEvalText.toString());
		// The flag is set only if the evaluator accepted the start, so a failed start can be tried
		// again.
		if (isSuccess) {
			mIsStartEval = true;
		}
		return isSuccess;
	}

	public EvalParamType getParams() {
		return mParam;
	}

	public boolean stopEval() {
		// With no evaluation running, this returns false and never reaches the evaluator.
		if (!mIsStartEval)
			return false;
		return mMcsInput.stopEval();
	}

	public boolean terminateEval() {
		if (!mIsStartEval)
			return false;
		return mMcsInput.terminateEval();
	}

	public boolean stopAudioRecord() {
		if (mMcsInput != null) {
			return mMcsInput.stopAudioRecord();
		}
		return false;
	}

	@Override
	public void onBeginOfSpeech(String result) {

		if (mSpellingListen != null)
			mSpellingListen.onRecordBegin(result);
	}

	@Override
	public void onVolumeChanged(int volume) {
		if (mSpellingListen != null)
			mSpellingListen.onSoundEnergy(volume);
	}

	@Override
	public void onEndOfSpeech() {
		Log.d(TAG, "evaluater stoped");
		if (mSpellingListen != null)
			mSpellingListen.onRecordEnd(null);
	}

	@Override
	public void onAllResult(String result, boolean vadTimeout) {

	}

	@Override
	public void onEvent(ResultStatus result) {
		if (mSpellingListen != null)
			mSpellingListen.onEvent(result);
	}

	@Override
	public void onResultScore(String result, Object score) {
		// The score object is cast to ResultScore, so the evaluator must deliver that type.
		mResultScore = (ResultScore) score;
		if (mSpellingListen != null)
			mSpellingListen.onEvalResult(result, mResultScore);
	}

	@Override
	public void onEnd(SpeechRecordError error) {
		// The flag is cleared before the listener is told, so the listener may start a new
		// evaluation from onCompleteLearn.
		mIsStartEval = false;
		if (error == null) {
			Log.d(TAG, "evaluater over");
		}
		// A null error is reported as code 0 with an empty description.
		int errorCode = 0;
		String errorDesc = "";
		if (error != null) {
			errorCode = error.getErrorCode();
			errorDesc = error.getErrorDesc();
		}
		if (mSpellingListen != null)
			mSpellingListen.onCompleteLearn(errorCode, errorDesc);
	}

	@Override
	public void onCancel() {
		Log.d(TAG, "evaluater canceled by user");
		if (mSpellingListen != null)
			mSpellingListen.onCancelSpeech();

		// The flag is cleared only after the listener returns, so a startEval made inside
		// onCancelSpeech is still rejected.
		mIsStartEval = false;
	}

	public void downloadSpeex(String id, String url, IDownloadComplete callback) {
		mMcsInput.downloadSpeex(id, url, callback);

	}

	public interface IAiETCallBack {

		public void onStartEval(int evalType, String text);

		public void onRecordBegin(Object ojb);

		public void onRecordEnd(Object obj);

		public void onSoundEnergy(int vol);

		public void onCompleteLearn(int errorCode, String errorDesc);

		public void onPendingLearnNext(String resourceId);

		public void onTrackSentence(String evaltext);

		public void onCancelSpeech();

		public void onEvent(ResultStatus result);

		public void onEvalResult(String result, ResultScore score);

	}

}
