/*
 * Screen for reading a topic aloud: a HotTopicWebPage shows the resource and a HotTopicFootBar
 * drives playback and recording, the two exchanging Android Messages with integer codes. Footbar
 * events reach the page through notifyWebView. The page answers through a Handler that reveals the
 * footbar, shows the error view, scores evaluations or forwards codes to the footbar. From the
 * score dialog, sharing uploads the recording, then a capture of the page, before a share board
 * opens. onCreate runs initData, initUI and initWebView in that order because each reads fields
 * the one before sets.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.common.oss.OssGetAndUploadImpl;
import com.iflytek.elpmobile.englishweekly.common.oss.OssUploadListener;
import com.iflytek.elpmobile.englishweekly.common.share.CustomShareBoard;
import com.iflytek.elpmobile.englishweekly.common.share.ShareEntity;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

import java.io.File;
import java.util.UUID;

public class HotTopicActivity extends BaseActivity {

	private HotTopicResourceInfo mResourceInfo;
	private ReadRecordInfo mRecordInfo;
	private HotTopicFootBar mFootBar;
	private HotTopicWebPage mWebPage;
	private ImageView mBackBtn;
	private TextView mTitle; 
	private LinearLayout mWebViewLayout;
	private LinearLayout mLoadingErrorView;
	private LoadingDialog mLoadingDialog;
	private TextView scoreView;
	final int BAD_SCORE_COLOR = 0xffff4c1c; 
	final int GOOD_SCORE_COLOR = 0xffffa61b;
	final int EXCELLENT_SCORE_COLOR = 0xff00cd99;
	/**
	 * One of FROM_PAPER, FROM_READ_AREA or FROM_MY_READ_RECORD. It decides whether a stored score
	 * is shown, whether downloads are logged and where evaluation results are forwarded.
	 */
	private int fromWhere;
	public static final String BUNDLE_RESOURCE_INFO = "bundle_resource_info";
	public static final String BUNDLE_FROM_WHERE = "bundle_from_where";
	public static final String BUNDLE_RECORD_INFO = "bundle_record_info";
	public static final int FROM_PAPER = 0;
	public static final int FROM_READ_AREA = 1;
	public static final int FROM_MY_READ_RECORD = 2;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initUI();
		initWebView();
	}

	private void initData() {
		// A missing extra falls back to FROM_PAPER. Only the record origin fills mRecordInfo, and
		// its resource comes from the stored record rather than a separate extra; elsewhere
		// mRecordInfo stays null.
		fromWhere = getIntent().getIntExtra(BUNDLE_FROM_WHERE, FROM_PAPER);
		if (fromWhere == FROM_MY_READ_RECORD) {
			mRecordInfo = (ReadRecordInfo)getIntent().getSerializableExtra(BUNDLE_RECORD_INFO);
			mResourceInfo = mRecordInfo.getReadInfo().getResourceInfo();
		} else {
			mResourceInfo = (HotTopicResourceInfo) getIntent().getSerializableExtra(BUNDLE_RESOURCE_INFO);
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		mFootBar.onResume();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mFootBar.onPause();
	}
	
	private void initUI() {
		setContentView(R.layout.hottopic);
		
		mTitle = (TextView)findViewById(R.id.title);
		scoreView = (TextView)findViewById(R.id.score);
		// A non-null record means the screen was opened from a stored record, so its earlier score
		// is shown at once.
		if (mRecordInfo != null) {
			scoreView.setVisibility(View.VISIBLE);
			showScoreText(mRecordInfo.getScore());
		}
		mBackBtn = (ImageView)findViewById(R.id.back);
		mBackBtn.setOnClickListener(btnClickListener);
		
		mWebViewLayout = (LinearLayout)findViewById(R.id.hottopic_webview);
		mLoadingErrorView = (LinearLayout)findViewById(R.id.hottopic_loading_error);
		mLoadingErrorView.setOnClickListener(
			new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					mLoadingErrorView.setVisibility(View.GONE);
					// Tapping the error view hides it and sends code -3 to the page; the view
					// reappears only if the page reports -2 again.
					notifyWebView(-3, null);
				}
			}
		);
		
		mFootBar = (HotTopicFootBar)findViewById(R.id.footbar);
		mFootBar.setResourceInfo(mResourceInfo);
		// The footbar stays invisible until the page's handler receives code -1.
		mFootBar.setVisibility(View.INVISIBLE);
		mTitle.setText(mResourceInfo.mResName);
		mFootBar.setOnFootBarClickListener(
			new HotTopicFootBar.OnFootBarClickListener() {
				
				@Override
				public void onPlayStarted() {
					notifyWebView(0, null);
				}
				
				@Override
				public void onPlayStop() {
					notifyWebView(1, null);
				}
				
				@Override
				public void onPlayProgress(int curPos, long percent) {
					notifyWebView(4, curPos);
				}
				
				@Override
				public void onPlayPaused() {
					notifyWebView(2, null);
				}
				
				@Override
				public void onPlayContinue() {
					notifyWebView(3, null);
				}
				
				@Override
				public void onRecordEnd() {
					notifyWebView(12, null);
				}

				@Override
				public void onRecordCancel() {
					notifyWebView(13, null);
				}
				
				@Override
				public void onRecordBegin() {
					notifyWebView(11, null);
				}

				@Override
				public void onDownloaded(String filePath) {
					// Only screens opened from the paper log the downloaded resource in
					// downloadTable.
					if (fromWhere == FROM_PAPER) {
						DownloadTableManager manager = ((DownloadTableManager) ((DBManager) AppEngine.getInstance()
								.getManager((byte) 2)).getTableManager("downloadTable"));
						manager.insertDownloadInfo(mResourceInfo);
					}
				}
			});
	}
	
	private void initWebView() {
		mWebPage = new HotTopicWebPage(
			this, mResourceInfo,
			new Handler() {
				@Override
				public void handleMessage(Message msg) {
					switch(msg.what) {
						case -1:
							mFootBar.setVisibility(View.VISIBLE);
							// For a stored record, the earlier result and recording are pushed to
							// the page once it reports -1, not during creation.
							if (fromWhere == FROM_MY_READ_RECORD) {
								showFormerScoreOnWeb();
							}
							break;
						case -2:
							mLoadingErrorView.setVisibility(View.VISIBLE);
							break;
						case -4:
							SEResultParserEn.ResultScore re = (SEResultParserEn.ResultScore)msg.obj;
							// TotalScore is scaled by 20 and truncated. A TotalScore of 4.13 gives
							// 82.6, which is cast to 82 and colored as excellent by showScoreText.
							int score = (int)(re.TotalScore * 20.0);
							showScoreDialog(score);
							showScoreText(score);
							// A fresh copy is forwarded because the looper recycles msg once
							// handleMessage returns; what, obj and data are carried over.
							Message evalMsg = Message.obtain();
							evalMsg.what = msg.what;
							evalMsg.obj = msg.obj;
							evalMsg.setData(msg.getData());
							// Only the read area and record origins forward the result, each to
							// its own activity id; FROM_PAPER forwards nothing.
							if (fromWhere == FROM_READ_AREA) {
								((ActivityManager)AppEngine.getInstance().getManager((byte) 0))
								.sendMessageByActivityId((byte) 36, evalMsg);
							} else if (fromWhere == FROM_MY_READ_RECORD) {
								((ActivityManager)AppEngine.getInstance().getManager((byte) 0))
								.sendMessageByActivityId((byte) 46, evalMsg);
							}
							// The truncated score is passed as text to the reward record.
							RewardsManage.record(String.valueOf(score), HotTopicActivity.this);
							break;
						case 14:
						case 16:
						case 17:
						case 18:
							mFootBar.onMessage(msg);
							break;
						default:
							break;
					}
				}
			});
		mWebViewLayout.addView(mWebPage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
	}
	
	private void notifyWebView(int what, Object obj) {
		Message msg = Message.obtain();
		msg.what = what;
		// A null obj leaves the obtained message's obj unset. Messages sent before mWebPage exists
		// are dropped.
		if (obj != null) {
			msg.obj = obj;
		}
		if (mWebPage != null) 
			mWebPage.onMessage(msg);
	}
	
	private void showFormerScoreOnWeb() { 
		// The stored result string goes to the page under the same code, -4, that the page uses to
		// report a fresh evaluation.
		notifyWebView(-4, mRecordInfo.getEvalResult2String());
		Message msg = Message.obtain();
		msg.what = 16;
		// The recording path is built from the first question's localPath, so mQuestions must be
		// non-empty. The footbar gets code 16 only when that file exists.
		String recordPath =  mResourceInfo.mQuestions.get(0).localPath + File.separator +  mResourceInfo.RECORD_TMP_NAME;
		if (new File(recordPath).exists()) {
			msg.obj = recordPath;
			mFootBar.onMessage(msg);
		}
	}
	
	private View.OnClickListener btnClickListener = 
		new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back:
					finish();
					break;
				}
			}
		};
	
	private void showScoreDialog(final int score) {
		final HotTopicScoreDialog dialog = new HotTopicScoreDialog.Builder(this)
				.setUserName(UserInfo.getInstance().getUserName())
				.setTotalScore(score)
				.setOnceMoreClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						recordAgain();
					}
				})
				.onBackClickListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.onShareClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						uploadShareRecord(score);
					}
				}).create();
		dialog.show();
	}
	
	private Handler shareHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ShareEntity entity = (ShareEntity) msg.obj;
				CustomShareBoard shareBoard = new CustomShareBoard(
						HotTopicActivity.this, entity);
				shareBoard.showAtLocation(getWindow().getDecorView(),
						Gravity.BOTTOM, 0, 0);
			}
		};
	
	private void uploadShareRecord(final int score) {
		showLoading();				
		// The UUID without dashes (32 hex characters) names the folder shared by the recording,
		// the score image and the share link. Both uploads and the link must use this same value.
		final String shareID = UUID.randomUUID().toString().replaceAll("-", "");
		// The recording is read from myrecord.tmp in the resource's own folder under the global
		// resource path.
		String filepath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + mResourceInfo.mResId + File.separator  +  "myrecord.tmp";
		final String ossPath = "appshare/" + mResourceInfo.mResId + "/" + shareID + "/record.mp3";
		
		OssGetAndUploadImpl ossGetAndUploadImpl = new OssGetAndUploadImpl(this);
		ossGetAndUploadImpl.upload(filepath, ossPath,"audio/mp3",
				new OssUploadListener() {
					@Override
					public void onSuccess() {								
						// The page is captured on the UI thread: WebView methods must not run on the upload thread.
						runOnUiThread(new Runnable() {
							public void run() {
								uploadShareImage(score, shareID);
							}
						});
					}
					
					@Override
					public void onFailed() {									
						// A failed recording upload closes the loading dialog without capturing or
						// sharing anything.
						dismissLoading();
						
					}
				});
	
	}
	
	private void uploadShareImage(final int score, final String shareID) {
		final String imagepath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + mResourceInfo.mResId + File.separator  +  "score.jpg";
		final String ossPath = "appshare/" + mResourceInfo.mResId + "/" + shareID + "/score.jpg";
		
		Picture picture = mWebPage.getWebView().capturePicture();
		// The whole captured page is drawn into an RGB_565 bitmap of the picture's size and saved
		// as score.jpg before upload.
		Bitmap bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		picture.draw(canvas);
		BitmapUtils.saveFile(bitmap, imagepath);
		
		OssGetAndUploadImpl ossGetAndUploadImpl = new OssGetAndUploadImpl(this);
		ossGetAndUploadImpl.upload(imagepath, ossPath,"image/jpeg",
				new OssUploadListener() {
					@Override
					public void onSuccess() {
						dismissLoading();
						
						ShareEntity entity = new ShareEntity(HotTopicActivity.this);
						// The *** placeholder in the share text is replaced with the score, for
						// example 82.
						entity.setContent(getResources().getString(R.string.hottopic_share_content).replace("***", String.valueOf(score)));
						entity.setTargetUrl("http://app.service.example/AppFiles/appShare/appShare.html?id=" + mResourceInfo.mResId + "/" + shareID);
						entity.setTitle("每份《英语周报》都可以朗读并智能评分，再也不用担心练习口语没有素材了！");
						entity.setImage(R.drawable.app_share_img);
						Message msg = Message.obtain();
						msg.obj = entity;
						// The share board is opened through shareHandler, created on the
						// activity's thread, rather than directly from the upload callback.
						shareHandler.sendMessage(msg);	
						
						// The local image is removed on both success and failure; only the
						// uploaded copy remains.
						new File(imagepath).delete();
						
					}
					@Override
					public void onFailed() {
						dismissLoading();
						new File(imagepath).delete();
					}
				});
	
	}
	
	private static final String LOADING_LOCKER = "loadingLocker";
	private void showLoading() {
		// Any dialog still showing is dismissed first so that only one loading dialog exists. The
		// lock serializes this with dismissLoading, which the upload callbacks call.
		synchronized (LOADING_LOCKER) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
				mLoadingDialog = null;
			}				
			mLoadingDialog = new LoadingDialog(this);
			mLoadingDialog.showDialog("上传文件...");
		}
	}
	
	private void dismissLoading() {
		synchronized (LOADING_LOCKER) {
			if (mLoadingDialog != null) {
				mLoadingDialog.dismissDialog();
				mLoadingDialog = null;
			}
		}
	}

	private void showScoreText(int score) {
		scoreView.setText(score + "分");
		// Three bands, each with its own color: 80 and above, 60 to 79, and below 60.
		if (score >= 80) {
			scoreView.setTextColor(EXCELLENT_SCORE_COLOR);
		} else if (score >= 60) {
			scoreView.setTextColor(GOOD_SCORE_COLOR);
		} else {
			scoreView.setTextColor(BAD_SCORE_COLOR);
		}
	}
	
	private void recordAgain() {
		Message msg = Message.obtain();
		// The once-more action in the score dialog only sends code 15 to the footbar.
		msg.what = 15;
		mFootBar.onMessage(msg);
	}
	
	@Override
	public void finish() {
		// Both views are released before the activity finishes. onBackPressed routes here, so the
		// back key gets the same cleanup.
		mFootBar.onDestroy();
		mWebPage.onDestroy();
		super.finish();
	}

	@Override
	public void onBackPressed() {
		finish();
	}

	@Override
	public byte activityId() {
		return 42;
	}
	
}
