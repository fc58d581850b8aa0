/*
 * Serves as the object the page calls through the JavaScript interface, and as the adapter's
 * outlet for engine events. Neither side does work directly: each method only posts a Message.
 * Page commands go to the JSCallAndroidHandler held weakly as jsHandler. Engine events go to the
 * AndroidCallJSHandler held weakly as javaHandler. If the target handler has been collected, the
 * call is dropped silently.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder;

import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

import java.lang.ref.WeakReference;

public class JSRecorderDelegate implements IRecordDelegate{

	/**
	 * Must be an AndroidCallJSHandler, since the what codes used with it are that class's codes.
	 */
	private WeakReference<Handler> mJavaHandlerRef;
	/**
	 * Must be a JSCallAndroidHandler, for the same reason.
	 */
	private WeakReference<Handler> mJSHandlerRef;
	
	public JSRecorderDelegate(Handler javaHandler, Handler jsHandler) {
		mJavaHandlerRef = new WeakReference<Handler>(javaHandler);
		mJSHandlerRef = new WeakReference<Handler>(jsHandler);
	}
	
	/**
	 * Annotated methods are the ones page script can call. They run on a WebView background
	 * thread, so posting moves the work to the handler's thread.
	 */
	@JavascriptInterface
	@Override
	public void startEval(int type, String json) {
		Handler handler = mJSHandlerRef.get();
		if(handler != null){
			// For type 2 this posts what 10, arg1 2, arg2 0 and obj json.
			Message msg = handler.obtainMessage(JSCallAndroidHandler.START_EVAL_MSG, type, 0, json);
			handler.sendMessage(msg);
		}
	}

	@JavascriptInterface
	@Override
	public void stopRecord() {
		Handler handler = mJSHandlerRef.get();
		if(handler != null){
			handler.sendEmptyMessage(JSCallAndroidHandler.STOP_RECORD_MSG);
		}
	}
	
	@JavascriptInterface
	@Override
	public void stopEval() {
		Handler handler = mJSHandlerRef.get();
		if(handler != null){
			handler.sendEmptyMessage(JSCallAndroidHandler.STOP_EVAL_MSG);
		}
	}
	
	@JavascriptInterface
	@Override
	public void cancelEval() {
		Handler handler = mJSHandlerRef.get();
		if(handler != null){
			handler.sendEmptyMessage(JSCallAndroidHandler.CANCEL_EVAL_MSG);
		}
	}
	
	/**
	 * Not annotated, so the page cannot call it; the adapter calls it when the engine completes.
	 */
	public void completeLearn(int code, String reason){
		Handler handler = mJavaHandlerRef.get();
		if(handler != null){
			Message msg = handler.obtainMessage(AndroidCallJSHandler.ON_COMPLETE_LEARN_MSG, code, 0, reason);
			handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void learnNext(String json)
	{
		Handler handler = mJSHandlerRef.get();
		if(handler != null){
			Message msg = handler.obtainMessage(JSCallAndroidHandler.LEARN_NEXT_MSG, json);
			handler.sendMessage(msg);
		}
	}
	
	@JavascriptInterface
	public void onTrackSentence(String json)
	{
		Handler handler = mJSHandlerRef.get();
		if(handler != null){
			Message msg = handler.obtainMessage(JSCallAndroidHandler.TRACK_SENTENCE_MSG, json);
			handler.sendMessage(msg);
		}
	}
	
	public void onSoundEnergy(int level){
		Handler handler = mJavaHandlerRef.get();
		if(handler != null){
			// Uses the obtained message and sets its fields by hand, which is equivalent to
			// obtainMessage(what, arg1, 0).
			Message msg = handler.obtainMessage();
			msg.what = AndroidCallJSHandler.ON_Sound_Energy;
			msg.arg1 = level;
			handler.sendMessage(msg);
		}
	}
	
	public void onCancelSpeech(){
		Handler handler = mJavaHandlerRef.get();
		if(handler != null){
			handler.sendEmptyMessage(AndroidCallJSHandler.ON_Cancel_Speech);
		}
	}
	
	public void onEvent(SEResultParserEn.ResultStatus rs){
		Handler handler = mJavaHandlerRef.get();
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = AndroidCallJSHandler.ON_TRACE_MSG;
			msg.obj = rs;
			handler.sendMessage(msg);
		}
	}
	
	public void onEvalResult(String sndId, SEResultParserEn.ResultScore e){
		Handler handler = mJavaHandlerRef.get();
		if(handler != null){
			// Bundles both values into one obj, in the order sndId first and score second;
			// AndroidCallJSHandler reads them by that index.
			Object[] objs = new Object[]{sndId, e};
			Message msg = handler.obtainMessage();
			msg.what = AndroidCallJSHandler.ON_EVAL_RESULT_MSG;
			msg.obj = objs;
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * The object is passed through unchanged. The page side later receives only its toString().
	 */
	public void onRecordBegin(Object e){
		Handler handler = mJavaHandlerRef.get();
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = AndroidCallJSHandler.ON_RECORDER_BEGIN;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}
	
	public void onRecordEnd(Object e){
		Handler handler = mJavaHandlerRef.get();
		if(handler != null){
			Message msg = handler.obtainMessage();
			msg.what = AndroidCallJSHandler.ON_RECORDER_END;
			msg.obj = e;
			handler.sendMessage(msg);
		}
	}
}
