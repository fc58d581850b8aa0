/*
 * Runs page commands on this handler's thread after JSRecorderDelegate posts them from
 * JavaScript-interface calls. Stop, stop-record and cancel go to the weakly held engine. Start,
 * learn-next and track-sentence go to the listener. Codes with no case fall to default and are
 * ignored.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder;

import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.weeklyframework.engines.AiETEngine;

import java.lang.ref.WeakReference;

public class JSCallAndroidHandler extends Handler{
	
	public static final int START_EVAL_MSG = 10;
	public static final int STOP_EVAL_MSG = 11;
	public static final int STOP_RECORD_MSG = 12;
	public static final int LOAD_RESOURCE_MSG = 13;
	public static final int CANCEL_EVAL_MSG = 15;
	public static final int LEARN_NEXT_MSG = 16;
	public static final int TRACK_SENTENCE_MSG = 17;
	
	/**
	 * Weak, so each engine call is skipped once the engine has been collected.
	 */
	private WeakReference<AiETEngine> mEngineRef = null;
	/**
	 * Null until setListen is called; the listener methods below expect it to be set.
	 */
	private WeakReference<AiETEngine.IAiETCallBack> mCallBackRef = null;
	
	public JSCallAndroidHandler(AiETEngine engine){
		this.mEngineRef = new WeakReference<AiETEngine>(engine);
	}
	
	public AiETEngine getEngine(){
		return this.mEngineRef.get();
	}
	
	
	public void setListen(AiETEngine.IAiETCallBack l){
		this.mCallBackRef = new WeakReference<AiETEngine.IAiETCallBack>(l);
	}
	
	@Override
	public void handleMessage(Message msg) {
		switch(msg.what){
		// arg1 carries the evaluation type and obj carries the JSON string, as packed by
		// JSRecorderDelegate.startEval.
		case START_EVAL_MSG:
		{
			String ss = (String) msg.obj;
			startEval(msg.arg1, ss);
			break;
		}
		case STOP_EVAL_MSG:
		{
			stopEval();
			break;
		}
		case STOP_RECORD_MSG:
		{
			stopRecord();
			break;
		}
		case CANCEL_EVAL_MSG:
		{
			cancelEval();
			break;
		}
		case LEARN_NEXT_MSG:
		{
			String ss = (String) msg.obj;
			onPendingLearnNext(ss);
			break;
		}
		case TRACK_SENTENCE_MSG:
		{
			String ss = (String) msg.obj;
			onTrackSentence(ss);
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * Does not start the engine itself; the listener's onStartEval decides what to do.
	 */
	private void startEval(int type, String json){
		if (mCallBackRef.get() != null){
			mCallBackRef.get().onStartEval(type, json);
		}
	}
	
	private void onPendingLearnNext(String ss)
	{
		if (mCallBackRef.get() != null){
			mCallBackRef.get().onPendingLearnNext(ss);
		}
	}
	
	private void stopEval(){
		if(mEngineRef.get() != null){
			mEngineRef.get().stopEval();;
		}
	}
	
	/**
	 * A stop-record command maps to stopAudioRecord, and a cancel maps to terminateEval on the
	 * engine.
	 */
	private void stopRecord(){
		if(mEngineRef.get() != null){
			mEngineRef.get().stopAudioRecord();
		}
	}
	
	private void cancelEval(){
		if(mEngineRef.get() != null){
			mEngineRef.get().terminateEval();
		}
	}
	
	private void onTrackSentence(String json){
		if (mCallBackRef.get() != null){
			mCallBackRef.get().onTrackSentence(json);
		}
	}
}
