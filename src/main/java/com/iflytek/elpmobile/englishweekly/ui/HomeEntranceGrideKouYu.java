/*
 * Spoken-English list screen that keeps a click count per id in the app-private file named by
 * countFileName, stored as one line of JSON array text of id and count objects. On create it
 * starts a loading animation and requests the spoken list, sending the saved counts as a string;
 * the result goes to ClickCountCallback. recordClick raises a count and rewrites the file,
 * loadClickCounts reads it back, clearClickCounts empties it, and stopLoading hides the loading
 * view.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.ExamSubmitter;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description:口语
 */
public class HomeEntranceGrideKouYu extends BaseActivity{
	List records;
	private TextView titleText;
	private ImageView backButton;
	private ListView listView;
	BaseAdapter adapter = new ClickCountAdapter(this);
	private View clickableView;
	
	View loadingView;
	AnimationDrawable loadingAnimation;
	String countFileName = "click_count";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_entrance_gride_kouyu);	
		records = new ArrayList();
		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setText(R.string.em_spoken);
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(new BackClickListener(this));
		clickableView = (View) findViewById(R.id.ll_record_click);
		clickableView.setOnClickListener(new ClickableViewListener(this));
		listView = (ListView) findViewById(R.id.lv_spoken_english);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		loadingView = (View) findViewById(R.id.ll_loading);
		loadingAnimation = (AnimationDrawable) ((ImageView) loadingView.findViewById(R.id.iv_load_gif)).getBackground();
		loadingView.post(new HomeLoadingRunnable(this));
		loadingView.setVisibility(View.VISIBLE);
		// 拉取口语数据
		ExamSubmitter es = (ExamSubmitter) EngineProvider.getInstance().getEngine((byte) 1);
		es.requestSpokenList(loadClickCounts().toString(), new ClickCountCallback(this));
	}

	/**
	 * A static helper that takes the activity as a parameter; it stops the loading animation and
	 * hides the loading view.
	 */
	static void stopLoading(HomeEntranceGrideKouYu activity) {
		activity.loadingAnimation.stop();
		activity.loadingView.setVisibility(View.GONE);
	}

	/**
	 * Raises the count for id, or appends id with count 1, then rewrites the whole file and
	 * returns the new array text. Every entry whose id matches is raised. Example:
	 * [{"id":"a","count":2}] with id "b" becomes [{"id":"a","count":2},{"id":"b","count":1}], and
	 * with id "a" the count becomes 3.
	 */
	final String recordClick(String id) {
		JSONArray counts = null;
		try {
			// The old counts are read before openFileOutput, because opening in MODE_PRIVATE
			// truncates the file.
			JSONArray oldCounts = loadClickCounts();
			FileOutputStream fos = openFileOutput(countFileName, Context.MODE_PRIVATE);
			counts = new JSONArray();
			boolean findExist = false;
			for (int i = 0; i < oldCounts.length(); i++) {
				JSONObject data = oldCounts.getJSONObject(i);
				if (id.equals(data.getString("id"))) {
					findExist = true;
					data.put("count", data.getInt("count") + 1);
				}
				counts.put(data);
			}
			if (!findExist) {
				JSONObject newData = new JSONObject();
				newData.put("id", id);
				newData.put("count", 1);
				counts.put(newData);
			}
			StringBuilder cBuilder = new StringBuilder();
			// Written as a single line ending in a newline, because loadClickCounts reads only the
			// first line.
			fos.write(cBuilder.append(counts.toString()).append("\n").toString().getBytes());
			fos.close();		
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return counts.toString();
	}

	/**
	 * Returns an empty array when the file is missing, when its first line is absent or one
	 * character long, or when that line is not a JSON array; errors are only printed.
	 */
	private JSONArray loadClickCounts() {
		JSONArray readJson = new JSONArray();
		try {
			FileInputStream fis = openFileInput(countFileName);
			BufferedReader br = new BufferedReader(new InputStreamReader(fis));
			String line = br.readLine();
			if (line != null && line.length() > 1) {
				readJson = new JSONArray(line);
			}
			fis.close();
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return readJson;
	}

	/**
	 * Truncates the count file, so the next loadClickCounts finds no line and returns an empty
	 * array.
	 */
	static void clearClickCounts(HomeEntranceGrideKouYu activity) {
		try {
			FileOutputStream fos = activity.openFileOutput(activity.countFileName, Context.MODE_PRIVATE);
			fos.write("".getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public byte activityId() {
		return 36;
	}

}
