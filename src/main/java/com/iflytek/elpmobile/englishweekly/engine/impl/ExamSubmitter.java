/*
 * Runs the exam-related server calls. Each request builds a URL with NetworkConfig, sends a GET
 * through a new AsyncHttpClient, filters the reply through okResult and, for lists, resultArray,
 * then answers the handler: onSuccess with the parsed data or onFailed with a Chinese message.
 * Network errors give 网络君不给力~, while a reply that is not JSON or has a false resultcode gives a
 * load-failure message.
 */
package com.iflytek.elpmobile.englishweekly.engine.impl;

import com.iflytek.elpmobile.englishweekly.common.data.EntranceKouyuInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.JsonToInfo;
import com.iflytek.elpmobile.englishweekly.engine.network.NetworkConfig;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Engine 1: the exam requests. Replies are {"resultcode":true,"result":...}; the callbacks run on
 * the thread that made the request.
 */
public class ExamSubmitter {

	/**
	 * Sends the score of a finished exam; the reply's result is the average score of the paper,
	 * handed to the callback as text. test is "1" or "0".
	 */
	public void submitScore(String resId, String paperId, String score, String test,
			ResponseHandler.commonHandler handler) {
		// Only delegates, so any change to the request belongs in requestAverageScore.
		requestAverageScore(resId, paperId, score, test, handler);
	}

	/**
	 * The same request as submitScore: the server records the score and answers the average.
	 */
	public void requestAverageScore(String resId, String paperId, String score, String test,
			final ResponseHandler.commonHandler handler) {
		new AsyncHttpClient().get(NetworkConfig.avageScoreUrlByresId(resId, paperId, score, test),
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						JSONObject jObj = okResult(response);
						// A failed parse or a false resultcode reaches onFailed with 获取平均分失败,
						// distinct from the network message.
						if (jObj == null) {
							handler.onFailed("获取平均分失败");
						} else {
							// optString turns a numeric result into text, e.g. 85.5 becomes
							// "85.5".
							handler.onSuccess(jObj.optString("result"));
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						handler.onFailed("网络君不给力~");
					}
				});
	}

	/**
	 * The papers of the gaokao area, as PaperInfo.
	 */
	public void requestPaperList(final ResponseHandler.commonListHandler handler) {
		new AsyncHttpClient().get(NetworkConfig.gaokaoListUrl(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// okResult gives null for a bad reply and resultArray passes that null through, so
				// one check covers both.
				JSONArray jArray = resultArray(okResult(response));
				if (jArray == null) {
					handler.onFailed("加载失败，没有获取到资源信息");
					return;
				}
				List<PaperInfo> list = new ArrayList<PaperInfo>();
				// Items that are not objects are skipped, so the list can be shorter than the
				// array; an empty array still reaches onSuccess with an empty list.
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject o = jArray.optJSONObject(i);
					if (o != null) {
						list.add(JsonToInfo.parsePaperInfo(o));
					}
				}
				handler.onSuccess(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed("网络君不给力~");
			}
		});
	}

	/**
	 * Marks a paper read for the user, through the same request as NetworkManager.setPaperReadType.
	 */
	public void markPaperRead(String userId, String paperId, ResponseHandler.commonHandler handler) {
		((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).setPaperReadType(userId, paperId, handler);
	}

	/**
	 * The spoken papers, ordered by the server from the click counts (a JSON array such as
	 * [{"id":"7","count":2}]), which are sent URL-encoded.
	 */
	public void requestSpokenList(String clickCounts,
			final ResponseHandler.entranceKouyuResponseHandler handler) {
		String json;
		try {
			// Encoding lets the JSON's braces, quotes and colons travel inside the URL, e.g.
			// {"id":"7"} becomes %7B%22id%22%3A%227%22%7D.
			json = URLEncoder.encode(clickCounts, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			handler.onFailed(e.getMessage());
			return;
		}
		new AsyncHttpClient().get(NetworkConfig.entranceKouyu(json), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				JSONArray jArray = resultArray(okResult(response));
				if (jArray == null) {
					handler.onFailed("加载失败，没有获取到资源信息");
					return;
				}
				List<EntranceKouyuInfo> list = new ArrayList<EntranceKouyuInfo>();
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject o = jArray.optJSONObject(i);
					if (o != null) {
						EntranceKouyuInfo info = new EntranceKouyuInfo();
						// Reply field names differ from the info's: id fills paperId and imageUrl
						// fills the cover.
						info.setPaperId(o.optString("id"));
						info.setGrade(o.optString("grade"));
						info.setPress(o.optString("press"));
						info.setDistrict(o.optString("district"));
						info.setVersion(o.optString("version"));
						info.setAddName(o.optString("addname"));
						info.setCover(o.optString("imageUrl"));
						info.setCreateTime(o.optString("createtime"));
						info.setModifyTime(o.optString("modifytime"));
						info.setCount(o.optString("count"));
						list.add(info);
					}
				}
				handler.onSuccess(list);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				handler.onFailed("网络君不给力~");
			}
		});
	}

	/**
	 * The reply as JSON when its resultcode is true, else null.
	 */
	private static JSONObject okResult(String response) {
		if (response == null) {
			return null;
		}
		try {
			JSONObject jObj = new JSONObject(response);
			// optBoolean also accepts the text "true", so {"resultcode":"true"} passes; a missing
			// key counts as false.
			return jObj.optBoolean("resultcode") ? jObj : null;
		} catch (JSONException e) {
			// Malformed replies are printed and treated like a false resultcode.
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The result array, which may also come as a string holding one; null when there is none.
	 */
	private static JSONArray resultArray(JSONObject jObj) {
		if (jObj == null) {
			return null;
		}
		// Example: {"result":"[{\"id\":\"7\"}]"} has no array under result, so the text is parsed
		// into one.
		JSONArray jArray = jObj.optJSONArray("result");
		if (jArray == null) {
			try {
				jArray = new JSONArray(jObj.optString("result"));
			} catch (JSONException e) {
				// When result is neither an array nor text holding one, the callers report a load
				// failure.
				return null;
			}
		}
		return jArray;
	}
}
