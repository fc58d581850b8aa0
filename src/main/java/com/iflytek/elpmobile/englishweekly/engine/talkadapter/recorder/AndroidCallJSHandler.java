/*
 * Relays engine events from the handler's thread into a WebView page and to an optional listener.
 * JSRecorderDelegate posts each event as a Message using the what codes below. handleMessage
 * unpacks arg1 or obj by code, then runs JavaScript through loadUrl and repeats the event on the
 * listener. The WebView and the listener are both held weakly, and most events are dropped once
 * the WebView is gone. Recorder events address AndroidRecorder('android_recorder').jsInterface,
 * while the three learn calls use global page functions.
 */
package com.iflytek.elpmobile.englishweekly.engine.talkadapter.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.iflytek.elpmobile.weeklyframework.engines.AiETEngine;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

import java.lang.ref.WeakReference;

public class AndroidCallJSHandler extends Handler{
	
	/**
	 * What codes posted by JSRecorderDelegate; each must match a case in handleMessage, or the
	 * message is ignored.
	 */
	public static final int ON_TRACE_MSG = 20;
	public static final int ON_COMPLETE_LEARN_MSG = 21;
	public static final int ON_EVAL_RESULT_MSG = 22;
	public static final int ON_Sound_Energy = 23;
	public static final int ON_Cancel_Speech = 24;
	public static final int ON_RECORDER_BEGIN = 26;
	public static final int ON_RECORDER_END = 27;
	public static final int ON_LEARN_NEXT = 28;
	public static final int ON_STOP_LEARN = 29;
	
	/**
	 * Id passed to AndroidRecorder(...) in every recorder-scoped script, so the page can find its
	 * recorder object.
	 */
	private static final String RECORDER_ID = "android_recorder";
	
	/**
	 * Held weakly so a queued message does not keep the page alive; the methods check get() before
	 * use.
	 */
	private WeakReference<WebView> mWebViewRef = null;
	/**
	 * Stays null until setListen is called, so the methods that read it expect setListen to have
	 * run first.
	 */
	private WeakReference<AiETEngine.IAiETCallBack> mCallBackRef = null;
	
	public AndroidCallJSHandler(WebView webView){
		this.mWebViewRef = new WeakReference<WebView>(webView);
	}
	
	/**
	 * Returns null once the WebView has been collected.
	 */
	public Context getContext(){
		return this.mWebViewRef.get()==null?null:this.mWebViewRef.get().getContext();
	}
	
	public void setListen(AiETEngine.IAiETCallBack l){
		this.mCallBackRef = new WeakReference<AiETEngine.IAiETCallBack>(l);
	}
	
	/**
	 * Calls the listener directly on the caller's thread and never touches the page; handleMessage
	 * has no code for it.
	 */
	public void onStartEval(int type, String json){
		if (mCallBackRef.get() != null){
			mCallBackRef.get().onStartEval(type, json);
			
			LOG("type = " + type + " json = " + json);
		}
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message msg) {
		// Payload by code: a ResultStatus in obj, a reason in obj with the code in arg1, an
		// Object[]{sndId, score}, or a level in arg1.
		switch(msg.what){
		case ON_TRACE_MSG:
		{
			onEvent((SEResultParserEn.ResultStatus)msg.obj);
			break;
		}
		case ON_COMPLETE_LEARN_MSG:
		{
			onCompleteLearn(msg.arg1, msg.obj.toString());
			break;
		}
		case ON_EVAL_RESULT_MSG:
		{
			// The index order matches the array that JSRecorderDelegate.onEvalResult builds.
			Object[] objs = (Object[]) msg.obj;
			onEvalResult(objs[0].toString(), (SEResultParserEn.ResultScore)objs[1]);
			break;
		}
		case ON_Sound_Energy:
		{
			onSoundEnergy(msg.arg1);
			break;
		}
		case ON_Cancel_Speech:
		{
			onCancelSpeech();
			break;
		}
		case ON_RECORDER_BEGIN:
		{
			onRecordBegin(msg.obj);
			break;
		}
		case ON_RECORDER_END:
		{
			onRecordEnd(msg.obj);
			break;
		}
		case ON_LEARN_NEXT:
		{
			onLearnNext(msg.obj.toString());
			break;
		}
		case ON_STOP_LEARN:
		{
			onStopLearn();
			break;
		}
		}
	}
	
	/**
	 * Calls the global onReadyLearn() on the page; there is no null check on the WebView here.
	 */
	public void onReadyLearn(){
		String url = String.format("javascript:onReadyLearn();");
		mWebViewRef.get().loadUrl(url);
		LOG("onReadyLearn");
	}
	
	public void onStopLearn(){
		String url = String.format("javascript:onStopLearn();");
		mWebViewRef.get().loadUrl(url);
		LOG("onStopLearn");
	}
	
	/**
	 * The json text is placed as a literal argument, so it must be a valid JavaScript expression.
	 */
	public void onLearnNext(String json){
		String url = String.format("javascript:onLearnNext(" + json + ");");
		mWebViewRef.get().loadUrl(url);
		LOG("onLearnNext " + json);
	}
	
	// Results of type 7 are passed to the page as track info; every result goes to the listener.
	private void onEvent(SEResultParserEn.ResultStatus rs){
		if (mWebViewRef.get() != null){
			if(rs.resultType == 7){
				// For TrackType 1, ReadStatus 2 and Index 3 this builds
				// {"TrackType":1,"ReadStatus":2,"Index":3}.
				String args = "{\"TrackType\":" + rs.TrackType + ",\"ReadStatus\":" + rs.ReadStatus + ",\"Index\":" + rs.Index +"}";
				String url = String.format("javascript:AndroidRecorder('%s').jsInterface.onTrackInfo(" + args + ");", RECORDER_ID);
				mWebViewRef.get().loadUrl(url);
			}
			if (mCallBackRef.get() != null){
				mCallBackRef.get().onEvent(rs);
			}
		}
	}
	
	private void onCompleteLearn(int code, String reason){
		if(mWebViewRef.get() != null){
			// Code 0 with reason ok gives {"code":0, "reason": "ok" }; the reason goes in
			// unquoted-escape, so it must hold no double quote. The listener receives null as its
			// SpeechRecordError.
			String args = "{\"code\":" + code + ", \"reason\": \"" + reason + "\" }";
			String url = String.format("javascript:AndroidRecorder('%s').jsInterface.onCompleteLearn(" + args + ");", RECORDER_ID);
			mWebViewRef.get().loadUrl(url);
			if(mCallBackRef.get() != null){
				mCallBackRef.get().onCompleteLearn(null, code, reason);
			}
			LOG("onCompleteLearn " + args);
		}
		
	}
	
	private void onEvalResult(String sndid, SEResultParserEn.ResultScore e){
		if(mWebViewRef.get() != null){
			try{
				// The score is serialized to JSON with Gson, and sndid is added as a quoted
				// string. Any Exception or Error here is only printed, so the listener below is
				// still notified.
				String url = String.format("javascript:AndroidRecorder('%s').jsInterface.onEvalResult(" + new Gson().toJson(e) + ", '%s');", RECORDER_ID, sndid);
				mWebViewRef.get().loadUrl(url);
			}catch(Exception ex){
				ex.printStackTrace();
			}catch(Error ee){
				ee.printStackTrace();
			}
			
			if(mCallBackRef.get() != null){
				mCallBackRef.get().onEvalResult(sndid, e);
			}
		}
	}
	
	private void onSoundEnergy(int level){
		if(mWebViewRef.get() != null){
			String url = String.format("javascript:AndroidRecorder('%s').jsInterface.onSoundEnergy(" + level + ");", RECORDER_ID);
			mWebViewRef.get().loadUrl(url);
			
			if(mCallBackRef.get() != null){
				mCallBackRef.get().onSoundEnergy(level);
			}
		}
	}
	
	public void onCancelSpeech(){
		if(mWebViewRef.get() != null){
			String url = String.format("javascript:AndroidRecorder('%s').jsInterface.onCancelSpeech();", RECORDER_ID);
			mWebViewRef.get().loadUrl(url);
			
			if(mCallBackRef.get() != null){
				mCallBackRef.get().onCancelSpeech();
			}
		}
	}
	
	public void onRecordBegin(Object e){
		if(mWebViewRef.get() != null){
			// The page receives e.toString() in single quotes, while the listener receives the
			// object itself.
			String url = String.format("javascript:AndroidRecorder('%s').jsInterface.onRecordBegin('%s');", RECORDER_ID, e.toString());
			mWebViewRef.get().loadUrl(url);
			
			if(mCallBackRef.get() != null){
				mCallBackRef.get().onRecordBegin(e);
			}
		}
	}
	
	public void onRecordEnd(Object e){
		if(mWebViewRef.get() != null){
			// The page call has no argument; only the listener sees e.
			String url = String.format("javascript:AndroidRecorder('%s').jsInterface.onRecordEnd();", RECORDER_ID);
			mWebViewRef.get().loadUrl(url);
			if(mCallBackRef.get() != null){
				mCallBackRef.get().onRecordEnd(e);
			}
		}
	}
	
	private void LOG(String log){
	}
}
