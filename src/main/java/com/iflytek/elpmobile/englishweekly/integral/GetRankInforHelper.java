/*
 * Fetches rank data over HTTP and reports the outcome to one registered callback. Either start
 * method sends a GET with the current user's id as the userid parameter and passes this object as
 * its own JSON response handler. A JSONObject response is stored for getResult and then reported
 * as success. Each failure variant reports failure and leaves the stored result alone. The
 * callback is read only when a response arrives, so it may be registered just after a request
 * starts.
 */
package com.iflytek.elpmobile.englishweekly.integral;

import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRankInforHelper extends JsonHttpResponseHandler{
	
	private AsyncHttpClient mClient = null;
	private GetRankInforCallback mCallback = null;
	private Object mResult = null;
	 
	private static final String UESERID_KEY = "userid";
	
	public void setCallback(GetRankInforCallback callback){
		this.mCallback = callback;
	}
	
	public void startGetMyRankInfor(String url){
		 
		RequestParams param = new RequestParams();
		
		param.put(UESERID_KEY, UserInfo.getInstance().getUserId());
		
		// A new client is created for each request, replacing the one held from any earlier call.
		mClient = new AsyncHttpClient();
		mClient.get(url, param, this); 
	}
	public void startGetRankInfor(){
		RequestParams param = new RequestParams();
		
		String url = "http://app.weekly.example/Weekly/index.php?c=UserWealthSortResultController&a=getAllWealthSortedValue";
		
		param.put(UESERID_KEY, UserInfo.getInstance().getUserId());
		
		mClient = new AsyncHttpClient();
		mClient.get(url, param, this); 
		
	}

	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		
		// The rank data arrives as a JSONObject
		mResult = response;	
		
		if(mCallback != null){
			mCallback.getRankInforOnSuccess();
		}
	}
	@Override
	public void onSuccess(JSONArray response) {
		super.onSuccess(response);
	}

	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		super.onFailure(e, errorResponse);
		if(mCallback != null){
			mCallback.getRankInforOnFailure();
		}
	}
	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		super.onFailure(e, errorResponse);
		
		if(mCallback != null){
			mCallback.getRankInforOnFailure();
		}
	}

	@Deprecated
	@Override
	public void onFailure(Throwable error) {
		super.onFailure(error);
		
		if(mCallback != null){
			mCallback.getRankInforOnFailure();
		}
	}
	
	/**
	 * Null until the first JSONObject success, and a later failure does not clear it; callers cast
	 * it to JSONObject.
	 */
	public Object getResult(){
		return mResult;
	}

	public static interface GetRankInforCallback{
		void getRankInforOnSuccess();
		void getRankInforOnFailure();
	}
	
}
