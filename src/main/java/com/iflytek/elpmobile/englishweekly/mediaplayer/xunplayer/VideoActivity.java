/*
 * Plays a video from a local path built from the intent, downloading it first when the file is
 * missing or empty. The download is written to a temp file that is renamed on completion, and a
 * broadcast is then sent. Results reach the screen only through mHandler, which closes the dialog
 * and then either plays or shows an error and finishes. Leaving during a download stops it and
 * deletes the partial file.
 */
package com.iflytek.elpmobile.englishweekly.mediaplayer.xunplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import java.io.File;

/**
 * 视频播放：本地没有视频文件时先下载，下载完成后广播 download_video_success（extra "id"）再播放
 */
public class VideoActivity extends BaseActivity {

	private static final int DOWNLOAD_SUCCESS = 0;
	private static final int DOWNLOAD_FAILED = 1;

	private VideoView mVideoView;
	private LoadingDialog mLoadingDialog;
	private FileDownloader mDownloader;
	private String mVideoFile;
	private String mTempFile;
	private String mDownloadId;
	private boolean mDownloading = false;

	/**
	 * Handling either result clears mDownloading, so onDestroy no longer stops the download or
	 * deletes the temp file.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mDownloading = false;
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
			}
			if (msg.what == DOWNLOAD_SUCCESS) {
				play();
			} else {
				CustomToast.showToast(VideoActivity.this, "视频下载失败！", 2000);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		Intent intent = getIntent();
		// The two extras are joined with the platform separator, so "/sdcard/v" and "a.mp4" give
		// "/sdcard/v/a.mp4"; a missing extra becomes the text "null".
		mVideoFile = intent.getStringExtra("video_path") + File.separator + intent.getStringExtra("file_name");
		mTempFile = mVideoFile + ".tmp";
		mDownloadId = intent.getStringExtra("download_id");

		((TextView) findViewById(R.id.title)).setText(intent.getStringExtra("video_name"));
		((ImageView) findViewById(R.id.imageViewGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mVideoView.setMediaController(new MediaController(this));

		File video = new File(mVideoFile);
		// An empty file counts as missing, so a zero-length leftover triggers a new download.
		if (video.exists() && video.length() > 0) {
			play();
		} else {
			download(intent.getStringExtra("video_url"));
		}
	}

	private void play() {
		mVideoView.setVideoPath(mVideoFile);
		mVideoView.start();
	}

	/**
	 * The file is written under a temporary name and renamed when complete, so an interrupted
	 * download is never taken for the video.
	 */
	private void download(String url) {
		// With no network the screen closes at once, since there is nothing to play.
		if (!NetworkUtils.isnetWorkAvilable(this)) {
			CustomToast.showToast(this, "网络君不给力~", 2000);
			finish();
			return;
		}
		mLoadingDialog = new LoadingDialog(this);
		// Dismissing the loading dialog closes the screen, and onDestroy then stops the download
		// and removes the temp file.
		mLoadingDialog.setListener(new LoadingDialog.DialogDismissListener() {
			@Override
			public void onDismiss() {
				finish();
			}
		});
		mLoadingDialog.showDialog("正在加载中...", true);
		mDownloading = true;
		mDownloader = new FileDownloader(mDownloadId, url, mTempFile, new FileDownloader.OnDownloadListener() {

			@Override
			public void onDownloadStart(String tag) {
			}

			@Override
			public void onDownloadProgress(String tag, int progress) {
			}

			@Override
			public void onDownloadComplete(String tag) {
				// A failed rename counts as a failed download. The success broadcast carries the
				// tag that the downloader passes back.
				if (new File(mTempFile).renameTo(new File(mVideoFile))) {
					Intent done = new Intent("download_video_success");
					done.putExtra("id", tag);
					sendBroadcast(done);
					// Sending through mHandler moves playback and dialog work onto the thread that
					// created the activity.
					mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
				} else {
					mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
				}
			}

			@Override
			public void onDownloadCancel(String tag) {
			}

			@Override
			public void onDownloadFailed(String tag) {
				mHandler.sendEmptyMessage(DOWNLOAD_FAILED);
			}
		});
		mDownloader.startDownload();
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
		mVideoView.pause();
	}

	@Override
	protected void onDestroy() {
		if (mDownloading && mDownloader != null) {
			mDownloader.stopDownload();
			// The download is stopped first, then the partial file is deleted, so the next visit
			// starts a fresh download.
			new File(mTempFile).delete();
		}
		// Pending download results are dropped, so a late success cannot call play on a destroyed
		// screen.
		mHandler.removeCallbacksAndMessages(null);
		mVideoView.stopPlayback();
		super.onDestroy();
	}

	@Override
	public byte activityId() {
		return VIDEO_ID;
	}
}
