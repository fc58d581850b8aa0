/*
 * Shows the contents of a local text file under a title, first downloading it from a URL when the
 * file is missing, empty or unreadable. Intent extras supply the URL, local path, title, task id
 * and an optional Messenger that is notified when the download succeeds. The download success
 * callback only sends DOWNLOAD_SUCESS to a Handler bound to this activity's Handler.Callback, and
 * handleMessage then re-reads the file. initAnswerData runs before initView and initText because
 * both use the fields it fills.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.utils.FileDownloader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * 文本答案显示界面
 */
public class TextActivity extends BaseActivity implements View.OnClickListener, Handler.Callback{

	/**
	 * These are the extra keys read from the starting intent. BUNDLE_DOWNLOAD_MESSENGER is
	 * optional.
	 */
	public static final String BUNDLE_URL = "bundle_url";
	public static final String BUNDLE_PATH = "textLocalPath";
	public static final String BUNDLE_TITLE = "bundle_title";
	public static final String BUNDLE_ID = "bundle_id";
	public static final String BUNDLE_DOWNLOAD_MESSENGER = "bundle_download_messenger";
	private final int DOWNLOAD_SUCESS = 1001;
	private ImageView backImage;
	private TextView titleTxtView;
	private TextView showTxtView;
	/**
	 * A reused buffer for the file text. It is emptied at the start of every read, so the second
	 * read after a download does not append to the first.
	 */
	private StringBuilder showTxt;
	private String textWebUrl;
	private String textLocalPath;
	private String title;
	private String textID;
	private Messenger downloadMessenger;
	
	private LoadingDialog mLoadingDialog;
	private Handler uiHander;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.paper_answer_layout);
	
		// Created in onCreate, so messages sent from the download callback are handled on this
		// thread through handleMessage.
		uiHander = new Handler(this);
		
		initAnswerData();
		initView();
		initText();
	}
	
	private void initAnswerData() {
		showTxt = new StringBuilder();
		if(null == getIntent().getExtras()){
			finish();
		} else {
			textWebUrl = getIntent().getExtras().getString(BUNDLE_URL);		
			textLocalPath = getIntent().getExtras().getString(BUNDLE_PATH);
			title = getIntent().getExtras().getString(BUNDLE_TITLE);
			textID = getIntent().getExtras().getString(BUNDLE_ID);
			downloadMessenger = getIntent().getExtras().getParcelable(BUNDLE_DOWNLOAD_MESSENGER);
		} 
	}

	public void initView() {
		backImage=(ImageView) findViewById(R.id.imageViewGoBack);
		titleTxtView = (TextView) findViewById(R.id.title);
		showTxtView=(TextView) findViewById(R.id.answer_txt);
		
		backImage.setOnClickListener(this);
		
		titleTxtView.setText(title);
	}
	
	/**
	 * 从本地读取显示文本，读取失败时下载
	 */
	private void initText() {

		// A successful local read has already set the text, so a download starts only when the
		// read returns false.
		if (!readLocalTxt()) {
			
			// 本地文件不存在或出错,初始化加载框
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.setListener(new LoadingDialog.DialogDismissListener() {
				@Override
				public void onDismiss() {
					finish(); // loadingDialog被外部取消了
				}
			});
			mLoadingDialog.showDialog("正在加载中...", true);
			
			// 下载答案文本
			FileDownloader downloader = new FileDownloader(textID, textWebUrl, textLocalPath,
					new FileDownloader.OnDownloadListener() {

						@Override
						public void onDownloadStart(String taskId) {
						}

						@Override
						public void onDownloadProgress(String taskId, int progress) {
						}

						@Override
						public void onDownloadComplete(String taskId) {
							// Updating the view is left to the handler. The dialog is then closed,
							// and the optional Messenger receives a message whose obj is the task
							// id.
							uiHander.sendEmptyMessage(DOWNLOAD_SUCESS);	
							mLoadingDialog.dismissDialog();
							// Only obj is set, so what stays 0; the receiver has to identify the
							// download by its task id.
							if(null != downloadMessenger){
								Message downloadSuccessMsg = Message.obtain();
								downloadSuccessMsg.obj = taskId;
								try {
									downloadMessenger.send(downloadSuccessMsg);
								} catch (RemoteException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onDownloadCancel(String taskId) {
						}

						@Override
						public void onDownloadFailed(String taskId) {
							mLoadingDialog.dismissDialog();	
							// 提示在界面线程显示，下载线程随即结束
							uiHander.post(new Runnable() {
								@Override
								public void run() {
									CustomToast.showToast(getApplicationContext(), "答案资源下载失败！",
											5000);
								}
							});
						}
					});
			downloader.startDownload();
		}
	}
	
	/**
	 * 读取本地文件
	 * @return 是否读取成功
	 */
	private boolean readLocalTxt() {
		boolean isReadLocalFileSuccess = false;
		showTxt.delete(0, showTxt.length());
		
		File textFile = new File(textLocalPath);
		File textDir = textFile.getParentFile();
		// A missing parent folder is created for the later download and counts as a failed read.
		// In that case the view text is left unchanged.
		if (!textDir.exists()) {
			textDir.mkdirs();
			isReadLocalFileSuccess = false;
		} else {
			// A missing or empty file skips reading. setText still runs with an empty buffer, and
			// false is returned so initText starts a download.
			if (textFile.exists() && textFile.length() > 0) {
				try {
					BufferedReader br = new BufferedReader(new FileReader(textFile));
					String temp;
					while ((temp = br.readLine()) != null) {
						// readLine strips line endings, so each line is re-terminated with "\n",
						// and the shown text always ends with a newline.
						showTxt.append(temp + "\n");
					}
					br.close();
					isReadLocalFileSuccess = true;
				} catch (IOException e) {
					// On a read error the partial text is discarded, so an empty view is shown
					// rather than half a file.
					isReadLocalFileSuccess = false;
					showTxt.delete(0, showTxt.length());
					e.printStackTrace();
				}
			}
			showTxtView.setText(showTxt.toString());
		}

		return isReadLocalFileSuccess;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.imageViewGoBack:
			finish();		
			break;
		default:
			break;
		}
	}
	
	protected void onResume() {
		super.onResume();
	    StatService.onResume(this);		
	}
	
	protected void onPause() {
		super.onPause();
	    StatService.onPause(this);		
	}

	@Override
	public byte activityId() {
		return 41;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch(msg.what){
		case DOWNLOAD_SUCESS:
			// Re-reads the freshly downloaded file. The result is ignored, so a file that is still
			// empty just shows empty text.
			readLocalTxt();
			break;
		}
		// Returning false lets the Handler's own handleMessage run after this callback as well.
		return false;
	}
	
}
