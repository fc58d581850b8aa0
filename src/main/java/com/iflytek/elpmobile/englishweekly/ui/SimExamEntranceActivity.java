/*
 * Loading screen shown before a simulated exam. onCreate needs a mounted SD card and a
 * SimexamResourceInfo extra. It builds the resource folder and paper.zip path from the resource id
 * and picks a random, matching background and progress drawable. Each onResume checks the disk:
 * unpacked files post what 4 to the handler and a present zip posts what 2. Otherwise a non-wifi
 * confirm dialog may appear, or what 1 is posted. startSimExam hands the same extras to
 * SimExamActivity and closes this screen, and disableBackPress makes the back key do nothing.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.DownloadPolicy;
import com.iflytek.elpmobile.englishweekly.simexam.SimExamActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.ConfirmDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;
import com.iflytek.elpmobile.englishweekly.utils.PreferenceUtils;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.DownloadCompleteListener;
import com.iflytek.elpmobile.utils.DownloadErrorListener;
import com.iflytek.elpmobile.utils.DownloadListener;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SimExamEntranceActivity extends BaseActivity {

	ProgressBar progressBar;
	TextView statusText;
	ImageView backgroundView;
	SimexamResourceInfo resourceInfo;
	Thread downloadThread;

	/**
	 * Parallel two-entry lists; onCreate uses one index for both, so the background and progress
	 * drawable always match.
	 */
	private List backgroundBitmaps;
	private List progressDrawables;

	String paperZipPath = null;
	String resourceDir = null;
	/**
	 * Set by onResume and never cleared in this class, so once true it stays true on later
	 * resumes.
	 */
	boolean resourceReady = false;
	private boolean zipReady = false;
	/**
	 * Cleared through disableBackPress; onCreate resets it to true.
	 */
	boolean backAllowed = true;

	int entryType = -1;

	SimExamEntranceHandler handler = new SimExamEntranceHandler(this, (byte) 0);

	// 禁止返回键退出
	static void disableBackPress(SimExamEntranceActivity activity) {
		activity.backAllowed = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_progress_loading);
		backAllowed = true;
		// Checked before anything is built, so with no SD card the bitmap list stays null, which
		// onDestroy allows for.
		if (!OSUtils.isSdCardMounted()) {
			CustomToast.show(SimExamEntranceActivity.this, "很抱歉，需要安装SD卡才能使用模考功能~", 1000);
			finish();
			return;
		}
		resourceInfo = (SimexamResourceInfo) getIntent().getExtras()
				.get("info");
		entryType = getIntent().getIntExtra("entertype", 0);
		if (resourceInfo == null) {
			finish();
			return;
		}
		resourceDir = EnglishWeeklyApplication.resourcePath + File.separator
				+ resourceInfo.mResId;
		File resourceFile = new File(resourceDir);
		if (!resourceFile.exists()) {
			resourceFile.mkdirs();
		}
		paperZipPath = resourceDir + File.separator + "paper.zip";
		progressBar = (ProgressBar) findViewById(R.id.loading_progress);
		statusText = (TextView) findViewById(R.id.loading_status_txt);
		backgroundView = (ImageView) findViewById(R.id.progress_view);
		backgroundBitmaps = new ArrayList();
		backgroundBitmaps.add(BitmapUtils.decodeResource(SimExamEntranceActivity.this,
				R.drawable.loading_background1));
		backgroundBitmaps.add(BitmapUtils.decodeResource(SimExamEntranceActivity.this,
				R.drawable.loading_background2));
		progressDrawables = new ArrayList();
		progressDrawables.add(getResources().getDrawable(
				R.drawable.loading_progress1));
		progressDrawables.add(getResources().getDrawable(
				R.drawable.loading_progress2));
		int len = backgroundBitmaps.size();
		// Math.random() is in [0,1), so with two entries i is 0 or 1; for example 0.73 * 2 = 1.46
		// truncates to 1.
		int i = (int) (Math.random() * len);
		Bitmap b = (Bitmap) backgroundBitmaps.get(i);
		backgroundView.setBackgroundDrawable(new BitmapDrawable(b));
		progressBar.setProgressDrawable((Drawable) progressDrawables
				.get(i));
	}

	@Override
	protected void onPause() {
		// downloadThread is package-private and is not set in this class; when it is set, every
		// pause interrupts it before the base pause runs.
		if (downloadThread != null) {
			downloadThread.interrupt();
		}
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		File paperFile = new File(resourceDir + File.separator + "paper.xml");
		File commonFile = new File(resourceDir + File.separator + "common");

		// paper.xml and the common entry must both exist to count as unpacked; only otherwise is
		// the zip checked.
		if (paperFile.exists() && commonFile.exists()) {
			resourceReady = true;
		} else {
			File zipFile = new File(paperZipPath);
			if (zipFile.exists()) {
				zipReady = true;
			}
		}
		if (resourceReady) {
			statusText.setText("正在加载...");
			Message msg = Message.obtain();
			msg.what = 4;
			handler.sendMessage(msg);
		} else if (zipReady) {
			statusText.setText("正在加载...");
			Message msg = Message.obtain();
			msg.what = 2;
			handler.sendMessage(msg);
		} else if (PreferenceUtils.getBoolean("alert_in_unwifi", true)
				&& NetworkUtils.isConnected(this)
				&& !NetworkUtils.isWifi(this)
				&& DownloadPolicy.needsAlert()) {
			ConfirmDialog.showChoiceDialog(SimExamEntranceActivity.this,
					"现在不是wifi环境，下载会花你一点流量…", "本次启动后不再提醒", "先算了吧", "继续下载",
					new SimExamAlertCancelListener(this),
					new SimExamAlertConfirmListener(this));
		} else if (!resourceReady) {
			statusText.setText("正在加载...");
			handler.sendEmptyMessage(1);
		}
	}

	@Override
	protected void onDestroy() {
		if (backgroundBitmaps != null) {
			// Only the decoded bitmaps are recycled; null or already recycled ones are skipped.
			synchronized (backgroundBitmaps) {
				for (Bitmap b : (List<Bitmap>) backgroundBitmaps) {
					if (b != null && !b.isRecycled()) {
						b.recycle();
					}
				}
			}
		}
		super.onDestroy();
	}

	// 进入模考页面并关闭当前页
	static void startSimExam(SimExamEntranceActivity activity) {
		Intent intent = new Intent(activity, SimExamActivity.class);
		Bundle bundle = new Bundle();
		// The same "info" and "entertype" keys are passed on, and finishing removes this screen so
		// back does not return to it.
		bundle.putSerializable("info", activity.resourceInfo);
		bundle.putInt("entertype", activity.entryType);
		intent.putExtras(bundle);
		activity.startActivity(intent);
		activity.finish();
	}

	@Override
	public void onBackPressed() {
		if (backAllowed) {
			super.onBackPressed();
		}
	}

	/**
	 * These listeners are created with each instance, and each one holds this activity.
	 */
	DownloadListener progressListener = new SimExamProgressListener(this);

	DownloadCompleteListener downloadCallback = new SimExamCompleteListener(this);

	DownloadErrorListener errorCallback = new SimExamErrorListener(this);

	@Override
	public byte activityId() {
		return 38;
	}
}
