/*
 * Wraps an AsyncHttpClient so that this object is itself the response handler for every request it
 * issues. A successful JSONObject or JSONArray reply is kept as the result, and the registered
 * JsonHttpCallback is signaled with no arguments, so the caller reads the body back through
 * getResult. Failures only signal the callback.
 */
package com.iflytek.elpmobile.englishweekly.gold.manage.helper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyJsonHttpHelper extends JsonHttpResponseHandler{
	private AsyncHttpClient mHttpClient = null;
	/**
	 * Holds the body of the latest successful reply. Failures leave it unchanged, so it may still
	 * hold an earlier response.
	 */
	private Object mResult = null;
	private JsonHttpCallback mCallback;
	
	public MyJsonHttpHelper() {
		mHttpClient = new AsyncHttpClient();
	}
	
	public void setCallBack(JsonHttpCallback callBack) {
		mCallback = callBack;
	}
	
	public void get(String url) {
		mHttpClient.get(url, this);
	}
	
	public void get(String url, RequestParams params) {
		mHttpClient.get(url, params, this);
	}
	
	public void post(String url) {
		mHttpClient.post(url, this);
	}
	
	public void post(String url, RequestParams params) {
		mHttpClient.post(url, params, this);
	}
	
	public Object getResult() {
		return mResult;
	}
	
	@Override
	public void onSuccess(JSONObject response) {
		super.onSuccess(response);
		// Stored before the callback runs so that getResult, called inside onJsonSuccess, already
		// returns this body.
		mResult = response;
		if (mCallback != null) {
			mCallback.onJsonSuccess();
		}
	}
	
	@Override
	public void onSuccess(JSONArray response) {
		super.onSuccess(response);
		mResult = response;
		if (mCallback != null) {
			mCallback.onJsonSuccess();
		}
	}
	
	@Deprecated
	@Override
	public void onFailure(Throwable error) {
		super.onFailure(error);
		if (mCallback != null) {
			mCallback.OnJsonFailure();
		}
	}
	
	@Override
	public void onFailure(Throwable e, JSONObject errorResponse) {
		super.onFailure(e, errorResponse);
		if (mCallback != null) {
			mCallback.OnJsonFailure();
		}
	}
	
	@Override
	public void onFailure(Throwable e, JSONArray errorResponse) {
		super.onFailure(e, errorResponse);
		if (mCallback != null) {
			mCallback.OnJsonFailure();
		}
	}
	
	public interface JsonHttpCallback {
		public void onJsonSuccess();
		public void OnJsonFailure();
	}
}
