/*
 * Holds one saved read-score record: the resource id, the list entry it came from, a sound id, an
 * integer score and the evaluation result. The result is kept as Gson JSON text, so getEvalResult
 * builds a new object on every call, and changes made to that object are not stored back.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import com.google.gson.Gson;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

import java.io.Serializable;

public class ReadRecordInfo implements Serializable{

	private static final long serialVersionUID = -2080676588950770530L;
	
	private String mResourceId;
	
	private ReadListInfo mReadInfo;
	
	private String mSndId;
	
	private String mEvalResult;
	
	private int mScore;
	
	public ReadRecordInfo(){
		
	}
	
	public String getResId(){
		return mResourceId;
	}
	
	public void setResId(String id){
		mResourceId = id;
	}
	
	public ReadListInfo getReadInfo(){
		return mReadInfo;
	}
	
	public void setReadInfo(ReadListInfo info){
		mReadInfo = info;
	}
	
	public int getScore(){
		return mScore;
	}
	
	public void setScore(int score){
		mScore = score;
	}
	
	public String getSndId(){
		return mSndId;
	}
	
	public void setSndId(String id){
		mSndId = id;
	}
	
	/**
	 * If no result text is stored, Gson returns null here.
	 */
	public SEResultParserEn.ResultScore getEvalResult(){
		return new Gson().fromJson(mEvalResult, SEResultParserEn.ResultScore.class);
	}
	
	public String getEvalResult2String(){
		return mEvalResult;
	}
	
	public void setEvalResult(SEResultParserEn.ResultScore result){
		mEvalResult = new Gson().toJson(result);
	}
	
	/**
	 * Stores JSON text as given, without parsing it; getEvalResult2String returns that same text.
	 */
	public void setEvalResult(String result){
		mEvalResult = result;
	}

}
