/*
 * Lets a logged-in user photograph or pick a picture of their composition and post it, together
 * with the composition question, as a new forum thread. On start it reads the question text from a
 * local file, downloading that file first if needed, then a worker thread fetches the question
 * image and signals the handler, which hides the loading dialog and re-reads the text into
 * questionStr. The user picks an image through a dialog, onActivityResult turns it into a preview
 * and records imageName, and sendPost builds a PostInfor from questionStr, queImageName and
 * imageName. On success parseThread builds a ThreadInfo, which is forwarded to another screen and
 * opened in the detail view.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.CompositionResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.helper.MyJsonHttpHelper;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostInfor;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.model.PostType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.AddContentUtil;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.PostConstants;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.SendPostHttpHelper;
import com.iflytek.elpmobile.englishweekly.talkbar.view.RoundSquareImageView;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CompositionIndexActivity extends BaseActivity implements
        View.OnClickListener, Handler.Callback {

	private ImageView backBtn;
	private RoundSquareImageView showImage;
	private TextView titleTxt;
	private RelativeLayout takePhotoBtn;
	private LinearLayout showLayout;
	private Button reTakeBtn, sendBtn;
	private String title, titleStr;
	private Dialog mDialog;
	private Bitmap mBitmap;// 压缩后的文件
	/**
	 * tempName names the image currently being captured or chosen; imageName takes its value only
	 * once a result comes back with RESULT_OK.
	 */
	private String tempName = "";
	private String imageName = "";
	/**
	 * Written on the worker thread in loadImage; stays null when neither question image could be
	 * fetched.
	 */
	private String queImageName;// 题目图片
	private Handler uiHander;
	/**
	 * Message codes sent to uiHander from the download listener and from the loadImage thread.
	 */
	private final int DOWNLOAD_SUCESS = 1000;// 下载成功
	private final int DOWNLOAD_FAIL = 1001;// 下载失败
	private LoadingDialog mLoadingDialog;
	private StringBuffer questionStr;// 题目
	private String textLocalPath;
	private CompositionResourceInfo resInfo;
	private PostInfor mPostInfor;
	private LoadingDialog mWaitingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compostion_index_layout);
		initView();
		initData();
	}

	private void initData() {
		resInfo = (CompositionResourceInfo) getIntent().getSerializableExtra(
				"info");

		// Used in the post subject, wrapped by the text in sendPost.
		title = resInfo.mGrade + resInfo.mResName;
		
		// Per-resource folder under the resource path; the question text file lives here and is
		// read by readLocalTxt.
		String dir = BaseGlobalVariablesUtil.getResourcePath() + File.separator
				+ resInfo.mResId + File.separator;
		textLocalPath = dir  + resInfo.TTS_FILE_NAME;


		if (resInfo != null) {
			initText();
		}
	}

	/**
	 * @Title: initView
	 * @Description: 初始化组件
	 */
	private void initView() {
		backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
		titleTxt = (TextView) findViewById(R.id.title);
		takePhotoBtn = (RelativeLayout) findViewById(R.id.take_photo);
		showImage = (RoundSquareImageView) findViewById(R.id.show_image);
		reTakeBtn = (Button) findViewById(R.id.takephoto_adain);
		sendBtn = (Button) findViewById(R.id.send);
		showLayout = (LinearLayout) findViewById(R.id.show_photo);

		backBtn.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
		reTakeBtn.setOnClickListener(this);
		sendBtn.setOnClickListener(this);

		titleTxt.setText("作文点评");
		
		// Created on the main thread, so messages posted from the download callback or the worker
		// thread run handleMessage on the UI thread.
		uiHander = new Handler(this);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.imageViewGoBack:
			finish();
			break;

		case R.id.take_photo:
		case R.id.takephoto_adain:// 重拍
			// First capture and retake open the same picture-source dialog.
			showDialog("作文上传");
			break;

		case R.id.send:

			sendPost();

			break;

		case R.id.take_pictures_layout:
			// A timestamp name gives each capture its own file under ADD_PIC_PATH;
			// onActivityResult later reads it back through takePicture.
			tempName = System.currentTimeMillis() + ".png";
			AddContentUtil.takePicture(this, PostConstants.ADD_PIC_PATH
					+ tempName);
			if (mDialog != null) {
				mDialog.dismiss();
			}
			break;

		case R.id.select_photo_layout:
			// Gallery pick uses request code 200, which onActivityResult matches.
			Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
	        innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	        startActivityForResult(innerIntent, 200);
	        
			if (mDialog != null) {
				mDialog.dismiss();
			}
			break;

		case R.id.select_cancel:
			if (mDialog != null) {
				mDialog.dismiss();
			}
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent imageReturnIntent) {
		super.onActivityResult(requestCode, resultCode, imageReturnIntent);
		// A cancelled result leaves the previous preview and imageName unchanged.
		if (resultCode == RESULT_OK) {
			// Request 201 is handled as a camera result whose file is expected at ADD_PIC_PATH
			// plus tempName.
			if (requestCode == 201) {
				takePicture(tempName);
			} else if (requestCode == 200) {
				// A gallery pick gets a fresh name, which getChoiceBitmap receives as picName.
				tempName = System.currentTimeMillis() + ".png";
				choosePicture(imageReturnIntent.getData(), tempName);
			}

			// Copied for both request codes, so the last successful result decides which picture
			// sendPost attaches.
			imageName = tempName;
		}
	}

	private void choosePicture(Uri originalUri, String picName) {
		try {
			// Cleared first so that the finally check also reports a null returned by
			// getChoiceBitmap as an error.
			mBitmap = null;

			mBitmap = AddContentUtil.getChoiceBitmap(this, originalUri, picName);

			showLayout.setVisibility(View.VISIBLE);
			takePhotoBtn.setVisibility(View.GONE);

			showImage.setImageBitmap(mBitmap);
		} catch (Exception e) {
			e.printStackTrace();
			CustomToast.showToast(this, "获取图像出错，请重试！", 1000);
		} finally {
			if (mBitmap == null) {
				CustomToast.showToast(this, "获取图像出错，请重试！", 1000);
			}
		}
	}

	private void takePicture(String picName) {

		showLayout.setVisibility(View.VISIBLE);
		takePhotoBtn.setVisibility(View.GONE);

		String path = PostConstants.ADD_PIC_PATH + picName;
		if (!FileUtils.fileIsExist(path)) {
			CustomToast.showToast(this, "获取图像出错，请重试！", 1000);
		} else {
			File file = new File(path);
			// Size in whole kilobytes by integer division, e.g. 2,560,000 bytes gives 2500; passed
			// to getShowBitmap along with the name.
			long size = file.length() / 1024;

			mBitmap = AddContentUtil.getShowBitmap(picName, size);

			showImage.setImageBitmap(mBitmap);

		}

	}

	public void sendPost() {

		// Posting needs a user id; without one only a toast is shown and nothing is sent.
		if (TextUtils.isEmpty(UserInfo.getInstance().getUserId())) {
			CustomToast.showToast(this, "亲，您还没有登录哦", 1000);
		} else {
			mWaitingDialog = new LoadingDialog(this);
			mWaitingDialog.showDialog("正在发表...");
			mPostInfor = new PostInfor();
			mPostInfor.setUserId(UserInfo.getInstance().getUserId());
			mPostInfor.setUsername(UserInfo.getInstance().getUserName());
			mPostInfor.setSubject("作文表达(" + title + ")");
			mPostInfor.setFid("1");
			// The post body is the question text collected by readLocalTxt.
			mPostInfor.setContent(questionStr.toString());

			// Picture order: the question image first when it was saved, then the user's own
			// photo.
			ArrayList<String> list = new ArrayList<String>();
			if (!TextUtils.isEmpty(queImageName)) {
				list.add(queImageName);
			}
			list.add(imageName);
			mPostInfor.setPicture(list);
			
			final SendPostHttpHelper mSendHelper = new SendPostHttpHelper(
					mPostInfor, PostType.POST);
			mSendHelper.setCallBack(new MyJsonHttpHelper.JsonHttpCallback() {

				@Override
				public void onJsonSuccess() {
					mWaitingDialog.dismissDialog();
					// The helper's result is read as a JSONObject whose boolean resultcode decides
					// success.
					JSONObject jObj = (JSONObject) mSendHelper.getResult();
					try {
						boolean resultCode = jObj.getBoolean("resultcode");
						if (resultCode) {
							// 成功
							ThreadInfo thread = parseThread(jObj);
							// The message carries the new thread and is handed to the activity
							// manager with fixed what and target id values.
							Message msg = Message.obtain();
							msg.what = 13;
							msg.obj = thread;
							ActivityManager manager = (ActivityManager) AppEngine
									.getInstance().getManager((byte) 0);

							
							manager.sendMessageByActivityId((byte) 4, msg);

							CustomToast.showToast(CompositionIndexActivity.this, PostType.POST.getSuccessTitle(), 1000);

							// The detail screen gets the same ThreadInfo, and this screen closes.
							Intent i = new Intent(CompositionIndexActivity.this, ThreadDetailActivity.class);
							i.putExtra("threadInfo", (ThreadInfo)msg.obj);
							startActivity(i);
							finish();
						} else {
							// 失败
							String msg = jObj.getString("result");
							CustomToast.showToast(CompositionIndexActivity.this, msg, 1000);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed response falls back to the generic failure title.
						CustomToast.showToast(CompositionIndexActivity.this, PostType.POST.getFialureTitle(), 1000);
					}
				}

				@Override
				public void OnJsonFailure() {
					mWaitingDialog.dismissDialog();
					CustomToast.showToast(CompositionIndexActivity.this, PostType.POST.getFialureTitle(), 1000);
				}

			});
			mSendHelper.sendPostInfor();
		}
	}
	
	// 发表主题贴返回消息
	private ThreadInfo parseThread(JSONObject response) {
		// Filled from the current user and mPostInfor first; server fields are added only when
		// resultcode is true, and a JSONException still returns the partly filled object.
		ThreadInfo thread = new ThreadInfo();
		try {
			boolean resultCode = response.getBoolean("resultcode");
			thread.threadPoster = UserInfo.getInstance().getUserId();
			thread.threadPosterNick = UserInfo.getInstance().getUserName();

			thread.threadPosterAvatar = UserInfo.getInstance().getUserHead();

			thread.threadTopic = mPostInfor.getSubject();
			thread.threadTextContent = mPostInfor.getContent();

			if (resultCode) {
				// result is itself a JSON string, so it is parsed a second time.
				String result = response.getString("result");

				JSONObject rObj = new JSONObject(result);
				thread.threadId = rObj.getString("tid");
				String imageUrl = rObj.getString("imageUrl");
				if (!StringUtils.isEmpty(imageUrl)) {
					// Splits on a literal asterisk (escaped for the regex), e.g. "a.png*b.png"
					// adds two image entries.
					String[] urls = imageUrl.split("\\*");
					for (int i = 0; i < urls.length; i++) {
						if (urls[i] != null) {
							thread.threadImageList.add(urls[i]);
						}
					}
				}
				String audioUrl = rObj.getString("audioUrl");
				if (!StringUtils.isEmpty(audioUrl)) {
					// Duration is read only when an audio URL is present.
					int audioLength = rObj.getInt("audio_duration");
					thread.threadAudioList.add(thread.new ThreadAudioInfo(audioUrl, audioLength));
				}

				String nowTime = rObj.getString("nowTime");
				if (!StringUtils.isEmpty(nowTime)) {
					// Both times are offsets of the server time, e.g. nowTime "1000" gives
					// createTime "998" and modifyTime "997".
					thread.createTime = String.valueOf(Long.parseLong(nowTime) - 2);
					thread.modifyTime = String.valueOf(Long.parseLong(nowTime) - 3);
					thread.nowTime = nowTime;
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return thread;
	}

	/**
	 * @Title: initText
	 * @Description: 下载作文题目文件
	 */
	private void initText() {
		// A missing or empty local text triggers a download; in both branches loadImage runs next.
		if (!readLocalTxt()) {
			showProgressDialog(); // 本地不存在
			// Downloads mUrlPrefix/TTS_FILE_NAME into textLocalPath, the path readLocalTxt reads.
			FileDownloader download = new FileDownloader(
					resInfo.mResId, resInfo.mUrlPrefix + "/"
							+ resInfo.TTS_FILE_NAME, textLocalPath,
					new FileDownloader.OnDownloadListener() {

						@Override
						public void onDownloadStart(String id) {
						}

						@Override
						public void onDownloadProgress(String id, int progress) {
						}

						@Override
						public void onDownloadFailed(String id) {
							// Routed through uiHander so handleMessage closes the screen on the
							// main thread.
							uiHander.sendEmptyMessage(DOWNLOAD_FAIL);
						}

						@Override
						public void onDownloadComplete(String id) {
							// Chains straight into the question image fetch, which reports back
							// through DOWNLOAD_SUCESS.
							loadImage();
						}

						@Override
						public void onDownloadCancel(String id) {

						}
					});
			download.startDownload();
		} else { // 本地存在
			// The loading dialog is shown in both branches and dismissed only by handleMessage.
			showProgressDialog();
			loadImage();
		}
	}
	
	// 加载作文题图片
	private void loadImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				
				// Tries the PNG description image first and falls back to the JPG one.
				Bitmap drawImg = BitmapUtils.returnBitmap(resInfo.mUrlPrefix + "/" + resInfo.DESCRIPTION_FILE_PNG_IMG);
				if(drawImg==null){
					drawImg = BitmapUtils.returnBitmap(resInfo.mUrlPrefix + "/" + resInfo.DESCRIPTION_FILE_JPG_IMG);
				}
				
				if (drawImg != null) {
					// Saved under a timestamp name in ADD_PIC_PATH so sendPost can attach it, then
					// recycled since only the file is needed.
					queImageName = System.currentTimeMillis() + ".png";
					BitmapUtils.saveFile(drawImg, PostConstants.ADD_PIC_PATH
							+ queImageName);
					drawImg.recycle();
				}
				
				// Sent whether or not an image was found, so the question text is re-read either
				// way.
				uiHander.sendEmptyMessage(DOWNLOAD_SUCESS);
			}
		}).start();
	}

	public void showProgressDialog() {
		// Created once; its dismiss listener closes the whole activity.
		if (mLoadingDialog == null) {
			mLoadingDialog = new LoadingDialog(CompositionIndexActivity.this);
			mLoadingDialog.setListener(new LoadingDialog.DialogDismissListener() {
				
				@Override
				public void onDismiss() {
					finish();
				}
			});
		}
		mLoadingDialog.showDialog("正在加载中...", true);
	}

	/**
	 * @Title: readLocalTxt
	 * @Description: 读取本地作文题目
	 * @return 是否读取成功
	 */
	private boolean readLocalTxt() {
		// Returns false when the folder was missing (it is created), the file is missing or empty,
		// or reading fails; questionStr is reset on every call.
		boolean result = true;
		questionStr = new StringBuffer("");
		File file = new File(textLocalPath);
		File parentFile = file.getParentFile();
		if (!parentFile.exists()) {
			parentFile.mkdirs();
			result = false;
		} else {
			if (!file.exists() || file.length() <= 0) {
				result = false;
			}
			else {
				try {
					BufferedReader bufferedreader = new BufferedReader(
							new FileReader(file));
					String temp;
					while (true) {
						temp = bufferedreader.readLine();
						if (temp == null)
							break;
						// Each line is stored with a trailing newline.
						questionStr.append(temp + "\n");
					}
					bufferedreader.close();
				} catch (IOException e) {
					result = false;
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The preview bitmap is released when the screen goes away.
		if (mBitmap != null) {
			mBitmap.recycle();
		}
	}

	@Override
	public byte activityId() {
		return 54;
	}

	/**
	 * @Title: showDialog
	 * @Description: 添加图片弹窗
	 */
	private void showDialog(String title) {
		// Built once and reused; its three buttons route to onClick.
		if (mDialog == null) {
			mDialog = new Dialog(this, R.style.MyDialog);
			mDialog.setContentView(R.layout.head_set_choice);

			mDialog.setCanceledOnTouchOutside(true);

			TextView titleText = (TextView) mDialog
					.findViewById(R.id.dialog_setting_head_title);
			titleText.setText(title);

			LinearLayout takePicLayout = (LinearLayout) mDialog
					.findViewById(R.id.take_pictures_layout);
			LinearLayout selectAlbumLayout = (LinearLayout) mDialog
					.findViewById(R.id.select_photo_layout);

			TextView takePicturesText = (TextView) mDialog
					.findViewById(R.id.take_pictures);
			TextView selectPhotoText = (TextView) mDialog
					.findViewById(R.id.select_photo);

			Button cancelBtn = (Button) mDialog
					.findViewById(R.id.select_cancel);

			takePicLayout.setOnClickListener(this);
			selectAlbumLayout.setOnClickListener(this);
			cancelBtn.setOnClickListener(this);

		}

		mDialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DOWNLOAD_SUCESS:
			mLoadingDialog.dismissDialog();
			// Rebuilds questionStr, now from the downloaded file when a download took place.
			readLocalTxt();
			break;

		case DOWNLOAD_FAIL:
			mLoadingDialog.dismissDialog();
			// Uses the application context because the activity finishes right after.
			CustomToast.showToast(getApplicationContext(), "作文题目加载失败！",
					5000);
			finish();
			break;

		}
		// Returning false leaves the message unmarked as handled.
		return false;
	}

	// 退出
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// With a preview shown, Back asks for confirmation and consumes the event; otherwise
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (mBitmap != null) {
				MessageBox.showInfo(CompositionIndexActivity.this, "提示", "确定",
						"取消", "是否放弃分享作文？", new MessageBox.MessageBoxHandler() {

							@Override
							public void commandHandler() {
								super.commandHandler();

								finish();
							}

						}, new MessageBox.MessageBoxHandler() {

							@Override
							public void commandHandler() {
								super.commandHandler();

							}
						});
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
