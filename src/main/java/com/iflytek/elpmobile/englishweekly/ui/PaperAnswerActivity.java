/*
 * Shows the answer text of one paper, read from question.txt in the folder named by the resource
 * id under the app resource path. onCreate first tries that local file. If the file is missing,
 * empty or unreadable, onCreate creates the folder, shows a loading dialog with a cancel listener
 * and downloads question.txt from the resource URL prefix with Downloader. The Handler uses this
 * activity as its callback, and loadMessageId makes it reread the file into the text view.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.AnswerResourceInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.CustomToast;
import com.iflytek.elpmobile.utils.Downloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PaperAnswerActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener {

	private final int loadMessageId = 1001;
	private ImageView backButton;
	private TextView titleView;
	private TextView questionText;
	Handler handler;
	AnswerResourceInfo resourceInfo;
	LoadingDialog loadingDialog;
	private StringBuilder contentBuilder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paper_answer_panel);
		handler = new Handler(this);
		contentBuilder = new StringBuilder();
		resourceInfo = (AnswerResourceInfo) getIntent().getExtras().get("info");
		// Without the resource info no path can be built, so the screen toasts and finishes; the
		// return stops the rest of onCreate.
		if (resourceInfo == null) {
			CustomToast.show(this, "资源加载错误，少侠重新来过", 1000);
			finish();
			return;
		}
		backButton = (ImageView) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.title_text);
		questionText = (TextView) findViewById(R.id.paper_answer_content);
		backButton.setOnClickListener(this);
		titleView.setText(resourceInfo.mPaperVersion + " 答案解析");
		if (!loadLocalQuestion()) {
			File localDir;
			// mkdir creates only the last level, so resourcePath must already exist for the target
			// folder to be made.
			if (!(localDir = new File(EnglishWeeklyApplication.resourcePath
					+ File.separator + resourceInfo.mResId)).exists()) {
				localDir.mkdir();
			}
			String targetPath = EnglishWeeklyApplication.resourcePath + File.separator
					+ resourceInfo.mResId + File.separator + "question.txt";
			String sourcePath = resourceInfo.mUrlPrefix + File.separator
					+ "question.txt";
			loadingDialog = new LoadingDialog(this);
			loadingDialog.setOnCancelListener(new AnswerLoadingCancelListener(this));
			loadingDialog.show("正在加载中...", true);
			Downloader.getInstance().download(sourcePath, targetPath,
					new AnswerDownloadListener(this));
		}
	}

	@Override
	public byte activityId() {
		return 41;
	}

	// 读取本地已下载的答案文本并显示，读取成功返回true
	private boolean loadLocalQuestion() {
		boolean result = false;
		// Cleared first so a reload from handleMessage replaces the text instead of appending;
		// each line gets "\n", so lines "A" and "B" give "A\nB\n".
		contentBuilder.delete(0, contentBuilder.length());
		File paperFile = new File(EnglishWeeklyApplication.resourcePath + File.separator
				+ resourceInfo.mResId + File.separator + "question.txt");
		// A missing or zero-length file counts as not loaded, which makes onCreate download it.
		if (paperFile.exists() && paperFile.length() > 0) {
			try {
				BufferedReader reader = new BufferedReader(new FileReader(
						paperFile));
				String line;
				while (true) {
					line = reader.readLine();
					if (line == null) {
						reader.close();
						result = true;
						break;
					} else {
						contentBuilder.append(line + "\n");
					}
				}
			} catch (IOException e) {
				// On a read error the partial text is dropped, the view is set to empty and false
				// is returned.
				contentBuilder.delete(0, contentBuilder.length());
				e.printStackTrace();
			}
		}
		questionText.setText(contentBuilder.toString());
		return result;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case loadMessageId:
			loadLocalQuestion();
			break;
		}
		// Returning false lets the Handler's own handleMessage run as well, which does nothing for
		// a plain Handler.
		return false;
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
