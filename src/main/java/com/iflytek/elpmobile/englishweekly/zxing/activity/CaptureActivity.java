/*
 * Scans a QR code with the camera, pulls a numeric resource id and an optional type out of the
 * decoded text, fetches that resource over the network, and then opens the matching screen.
 * onResume wires up the preview surface. surfaceCreated or onResume then opens the camera driver
 * and creates the decoding handler, which calls back into handleDecode with each result. From
 * there control runs through analyzeUrl, getPaperInfo and either gotoListen, gotoContentPage or
 * the subscribe dialog. Each of those paths ends by finishing the activity. onPause stops the
 * handler and closes the camera; a later onResume rebuilds them.
 */
package com.iflytek.elpmobile.englishweekly.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.baidu.mobstat.StatService;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.AnswerResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AuidoTTSBaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserCollectionTableManager;
import com.iflytek.elpmobile.englishweekly.db.UserPaperManager;
import com.iflytek.elpmobile.englishweekly.db.UserResExerciseManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.ShortCut;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.hottopic.HotTopicActivity;
import com.iflytek.elpmobile.englishweekly.ui.ListenActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.component.SpokenModeSelectPopWindow;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.englishweekly.zxing.camera.CameraManager;
import com.iflytek.elpmobile.englishweekly.zxing.decoding.CaptureActivityHandler;
import com.iflytek.elpmobile.englishweekly.zxing.decoding.InactivityTimer;
import com.iflytek.elpmobile.englishweekly.zxing.view.ViewfinderView;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback {

	/**
	 * Decoding handler built by initCamera. It is null while paused, so initCamera only builds a
	 * new one after onPause has dropped the old one.
	 */
	private CaptureActivityHandler handler;

	private ViewfinderView viewfinderView;

	/**
	 * Tracks whether the preview surface currently exists. onResume uses it to choose between
	 * opening the camera at once and waiting for surfaceCreated.
	 */
	private boolean hasSurface;

	/**
	 * Left null on every resume and passed as is to the CaptureActivityHandler constructor, so
	 * that handler decides which formats to decode.
	 */
	private Vector<BarcodeFormat> decodeFormats;

	private String characterSet;

	private InactivityTimer inactivityTimer;

	private ImageView cancelScanButton;

	private CameraManager cameraManager;

	private ImageView animationTopView;

	private ImageView animationBottomView;

	/**
	 * Set while the opening animation runs and cleared when the top view's out animation ends.
	 */
	private boolean isOpening = false;

	/**
	 * Starts true, so the opening animation plays on the first surfaceCreated. The top out
	 * animation clears it on end, so a surface recreated later opens without the animation.
	 */
	private boolean haveAni = true;

	private AnimationSet mTopViewOutAnimation;

	private AnimationSet mTopViewInAnimation;

	private AnimationSet mBottomViewInAnimation;

	private AnimationSet mBottomViewOutAnimation;

	/**
	 * Main-thread handler used only to delay animation starts and the finish after the closing
	 * animation.
	 */
	private Handler mHandler = new Handler();

	private SpokenModeSelectPopWindow modeSelectPop = null;

	/**
	 * Shared lock object for the mode-select popup. Its value only matters as an object identity,
	 * not as text.
	 */
	private static String SYNC = "syns";

	public static String LOCATE = "locate";

	private Handler mModeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			SpokeResourceInfo resInfo = (SpokeResourceInfo)msg.obj;
			synchronized (SYNC) {
				if(modeSelectPop != null) {
					modeSelectPop.dismiss();
					modeSelectPop = null;
				}
				modeSelectPop = new SpokenModeSelectPopWindow(CaptureActivity.this,cancelScanButton,resInfo);
				modeSelectPop.setOnDismissListener(new PopupWindow.OnDismissListener() {

					@Override
					public void onDismiss() {
						modeSelectPop = null;
						CaptureActivity.this.finish();
					}
				});
				modeSelectPop.show();
				viewfinderView.stopScan();
			}
		}
		
	};

	/**
	 * Inflates the layout and initialises the static camera manager before any camera call. It
	 * also builds the animations once, so later resumes reuse the same AnimationSet instances.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_capture);

		CameraManager.init(getApplication());
		
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		cancelScanButton = (ImageView) findViewById(R.id.btn_cancel_scan);

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		animationTopView = (ImageView) findViewById(R.id.zxing_animationlayout_topview);
		animationBottomView = (ImageView) findViewById(R.id.zxing_animationlayout_bottomview);

		createAnimation();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Statistics resume and pause calls are paired with the lifecycle, so each onResume here
		// has a matching call in onPause.
		StatService.onResume(this);
		//CameraManager摄像头管理
		cameraManager = new CameraManager(getApplication());

		// The viewfinder gets a fresh CameraManager each resume. Opening and closing the driver go
		// through the static CameraManager.get() instead.
		viewfinderView.setCameraManager(cameraManager);

		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			//如果已经创建surface了此处不会在回调，所以需要单独初始化一下
			initCamera(surfaceHolder);
		} else {
			// Without a surface yet, the camera opens later from surfaceCreated. The push-buffers
			// type is the legacy setting for camera preview surfaces.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;

		cancelScanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		// Creates the home-screen shortcut at most when ShortCut reports it is needed. It then
		// records a preference flag, presumably read by that check on later resumes.
		if (ShortCut.isNeedToCreateBarcodeShortCut()) {
			ShortCut.createBarCodeShortCut(this);
			PreferencesUtil.commit("key_barcode_icon_generated", Boolean.valueOf(true));
		}

	}

	/**
	 * Order matters: the decoding handler is shut down and nulled before the camera driver closes.
	 * Nulling it lets initCamera create a new one on the next resume.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if (animationTopView != null && animationBottomView != null) {
			// Drops the background drawables of the animation views while paused.
			animationTopView.setBackgroundDrawable(null);
			animationBottomView.setBackgroundDrawable(null);
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		// Shuts the inactivity timer down before the superclass destroy.
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	private void invokeCamera(int timer, String result) {
		Intent cameraTip = new Intent("android.intent.action.englishweekly.CAMERATIP");
		cameraTip.putExtra("timer", timer);
		cameraTip.putExtra("result", result);
		this.startActivity(cameraTip);
	}

	//接口的实现
	public void handleDecode(Result obj, Bitmap barcode) {

		// Tells the inactivity timer a scan happened, so its idle countdown restarts.
		inactivityTimer.onActivity();
		String resultString = obj.getText();
		// An empty decode only shows a toast. The activity stays open and scanning is not stopped
		// here.
		if(resultString.equals("")){
			CustomToast.showToast(this, "加载失败，没有获取到资源信息", 1000);
		}else{
			// Hands the raw text back under "result" with RESULT_OK for any caller that started
			// this activity for a result. Routing then continues in analyzeUrl.
			Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("result", resultString);
			resultIntent.putExtras(bundle);
			this.setResult(RESULT_OK, resultIntent);
			analyzeUrl(resultString);
		}
	}

	/**
	 * Stops the scan line first so no further decodes are drawn while the network request runs.
	 * Text without "id=" is rejected with a toast and the activity closes.
	 */
	private void analyzeUrl(String url) {

		if (viewfinderView != null) {
			viewfinderView.stopScan();
		}

		String id = null;
		String type = null;
		if(url != null && url.contains("id=")){
			// Takes the first run of digits after "id=". For example, "...?t=bk&id=123" gives id
			// "123".
			Pattern p = Pattern.compile("([.]*)+(id=)+([0-9]+)");
			try{
				Matcher m = p.matcher(url);
				if(m.find()){
					id = m.group(3);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			// The type is only found when "t=" is followed directly by "&id=". "...?t=bk&id=123"
			// gives type "bk", while "...?id=123&t=bk" leaves type null.
			Pattern p1 = Pattern.compile("([.]*)(t=)([0-9a-zA-Z]+)(&id=)([0-9]+)");
			try{
				Matcher m1 = p1.matcher(url);
				if(m1.find()){
					type = m1.group(3);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
			this.getPaperInfo(type, id);
		}else{
			CustomToast.showToast(this,"亲，您扫描的不是掌上周报二维码~",1000);
			finish();
		}
	}

	/**
	 * Builds the request from the id, a fixed from flag and, when present, the type. The result
	 * comes back through the capture-resource callback on the manager cast to NetworkManager.
	 */
	private void getPaperInfo(String type, final String id){
		String url = "http://app.newspaper.example/Weekly/index.php?c=ResourceController&a=getResourceById&id=" + id;
		url += "&from=" + "true";
		if(!StringUtils.isEmpty(type)) {
			url += "&type=";
			url += type;
		}
		((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).getCaptureRes(type, url, new ResponseHandler.resCaptureResponseHandler() {
			@Override
			public void onFailed(String errorDescription) {
				CustomToast.showToast(CaptureActivity.this,"网络君不给力~",0);
				finish();
			}

			@Override
			public void onSuccess(String type, BaseResourceInfo resourceInfo) {
				// A successful call can still carry no resource. In that case a toast is shown and
				// the activity closes.
				if(resourceInfo == null){
					CustomToast.showToast(CaptureActivity.this,"这个资源还没制作好，请稍等，也欢迎到QQ群催我们~",0);
					finish();
				}else{
					// No type means a newspaper paper. Anonymous users go straight to the content
					// page. Signed-in users go there only when their collection table already
					// holds the resource's branch id; otherwise they are asked to subscribe.
					if(TextUtils.isEmpty(type)) {
						String user = UserInfo.getInstance().getUserId();
						if(StringUtils.isEmpty(user)) {
							gotoContentPage(resourceInfo);
						}else {
							UserCollectionTableManager manager = (UserCollectionTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager("userCollection");
							if(manager.hasCollected(user, resourceInfo.mBranchId)) {
								gotoContentPage(resourceInfo);
							}else{
								//没有收藏
								showCreateCollectionDialog(resourceInfo, manager.isUserIn(user));
							}
						}
					}else if(type.equals("bk")){	//听力资源
						gotoListen((AuidoTTSBaseResourceInfo) resourceInfo);
						finish();
					}else{
						finish();
					}
				}
			}
		});
	}

	/**
	 * 询问是否订阅或更换订阅扫描到的报纸
	 * @param resourceInfo
	 * @param isUserIn
	 *            true: 有收藏，但是不是当前园所; false: 无收藏;
	 */
	private void showCreateCollectionDialog(final BaseResourceInfo resourceInfo, boolean isUserIn) {
		String info;
		String leftBtn;
		String rightBtn;
		// Both branches build the message from the same grade, press and area fields. Only the
		// question and button labels differ.
		if(!isUserIn) {		//如果没收藏过
			info = "您扫描的报纸是“" + resourceInfo.mGrade + " " + resourceInfo.mPress + " " + resourceInfo.mArea + "”，是否订阅？";
			leftBtn = "不订阅";
			rightBtn = "订阅";
		}else {			//如果收藏过,没有收藏当前的园所
			info = "您扫描的报纸是“" + resourceInfo.mGrade + " " + resourceInfo.mPress + " " + resourceInfo.mArea + "”，与订阅的版本不同，是否更换？";
			leftBtn = "不更换";
			rightBtn = "更换";
		}
		// The left handler opens the paper without subscribing; the right handler subscribes first
		// and then opens it. Both paths reach gotoContentPage.
		MessageBox.showInfo(this, "提示", leftBtn, rightBtn, info, new MessageBox.MessageBoxHandler() {
			@Override
			public void commandHandler() {
				gotoContentPage(resourceInfo);
			}
		}, new MessageBox.MessageBoxHandler() {
			@Override
			public void commandHandler() {
				createCollection(resourceInfo);
			}
		}, false);
	}

	/**
	 * 加载弹框，等待结果返回
	 */
	private void createCollection(final BaseResourceInfo resInfo) {
		// Shows a loading dialog while the collection is added. The dialog is dismissed in both
		// callbacks before navigating.
		final LoadingDialog loadingDialog = new LoadingDialog(this);
		loadingDialog.showDialog("添加中...");
		((NetworkManager) AppEngine.getInstance()
				.getManager((byte) 1)).addCollection(UserInfo.getInstance().getUserId(), resInfo.mGrade, resInfo.mPress, resInfo.mArea, new ResponseHandler.addCollectionResponseHandler() {
			@Override
			public void onSuccess(CollectionPaperInfo collectionPaperInfo) {
				//collectionPaperInfo为添加collection的返回信息
				if(collectionPaperInfo != null) {
					// The insert result picks the toast: true shows the change-collection success
					// text, false the plain collect success text. With a null response, the local
					// table is not touched and no success toast is shown.
					boolean isExist = false;

					UserCollectionTableManager collectionTableManager = (UserCollectionTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager("userCollection");
					isExist = collectionTableManager.insertPaper(UserInfo.getInstance().getUserId(), collectionPaperInfo);

					CustomToast.showToast(CaptureActivity.this, isExist ? R.string.change_collection_success : R.string.collect_success, 1000);
				}

				loadingDialog.dismissDialog();

				gotoContentPage(resInfo);

			}

			@Override
			public void onFailed(String error) {
				// A failed add still opens the paper, so the user is not left on the scanner after
				// choosing to subscribe.
				loadingDialog.dismissDialog();
				CustomToast.showToast(CaptureActivity.this, error, 1000);

				gotoContentPage(resInfo);
			}
		});
	}

	/**
	 * Converts the resource to a PaperInfo, stores it locally only if its paper id is new, and
	 * passes it to PaperContentActivity. It then finishes, so back navigation skips the scanner.
	 */
	private void gotoContentPage(BaseResourceInfo resInfo) {
		PaperInfo paperInfo = ResInfoToPaperInfo(resInfo);

		savePaperInfo(paperInfo);
		Intent intent = new Intent(CaptureActivity.this, PaperContentActivity.class);
		intent.putExtra("paperInfo", paperInfo);
		startActivity(intent);
		finish();
	}

	private void showModeSelectPop(SpokeResourceInfo resInfo){
		Logger.d("CaptureActivity","checkout spoken resource");
		Message msg = Message.obtain();
		msg.obj = resInfo;
		mModeHandler .sendMessage(msg);
	}

	/**
	 * Sends the question list and the whole resource as separate extras; the questions are cast to
	 * Serializable to fit the Intent extra. The empty bundle adds nothing. The activity finishes
	 * after starting the listening screen.
	 */
	public void gotoListen(AuidoTTSBaseResourceInfo res) {
		Intent intent = new Intent(this, ListenActivity.class);
		Bundle data = new Bundle();
		intent.putExtra("bundle_listen_items", (Serializable)res.mQuestions);
		intent.putExtra("bundle_resource", res);
		intent.putExtras(data);
		startActivity(intent);
		finish();
	}

	private void gotoHotTopic(HotTopicResourceInfo resInfo){
		Intent intent = new Intent(this, HotTopicActivity.class);
		Bundle bd = new Bundle();
		intent.putExtra("bundle_from_where", 0);
		bd.putSerializable("bundle_resource_info", resInfo);
		intent.putExtras(bd);
		this.startActivity(intent);
		finish();
	}

	private void gotoAnswer(AnswerResourceInfo info){
	}


	/**
	 * If opening the driver throws an IOException or a RuntimeException, the method returns
	 * without creating a decoding handler, so no scanning starts. The handler is created only once
	 * the camera is open and only when none exists.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			// 摄像头不可用
			return;
		}
		if (handler == null) {
			handler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}


	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against a repeat callback, so the camera is opened once per surface lifetime.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
			if (haveAni) {
				isOpening = true;
				// The opening animation starts 450 ms after the camera opens. The null check
				// covers views that are not available when the delayed runnable fires.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if ((animationTopView != null) && (animationBottomView != null)) {
							animationTopView.startAnimation(mTopViewOutAnimation);
							animationBottomView.startAnimation(mBottomViewOutAnimation);
						}
					}
				}, 450);
			}
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the flag makes the next onResume register for surfaceCreated instead of opening
		// the camera directly.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Returns null while paused or when the camera failed to open.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * Builds two pairs of 350 ms animations, each fading and sliding by 70% of its own view's
	 * height. The out pair moves the top view up and the bottom view down while fading out. The in
	 * pair runs the reverse, fading in back to the rest position. Each set is built only when its
	 * field is still null.
	 */
	private void createAnimation() {
		float mt = -1 * 0.7f ;
		if (null == mTopViewOutAnimation) {
			mTopViewOutAnimation = new AnimationSet(false);
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE,
					0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, mt);
			mTopViewOutAnimation.addAnimation(alpha);
			mTopViewOutAnimation.addAnimation(translate);
			mTopViewOutAnimation.setDuration(350);
			mTopViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Hiding the top view ends the opening. Clearing haveAni keeps it from
					// replaying on a recreated surface.
					animationTopView.setVisibility(View.GONE);
					isOpening = false;
					haveAni = false;
				}
			});
		}

		if (null == mTopViewInAnimation) {
			mTopViewInAnimation = new AnimationSet(false);
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE,
					0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.RELATIVE_TO_SELF, mt,
					Animation.RELATIVE_TO_SELF, 0.0f);
			mTopViewInAnimation.addAnimation(alpha);
			mTopViewInAnimation.addAnimation(translate);
			mTopViewInAnimation.setDuration(350);
			mTopViewInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// After the top view slides back in, the activity finishes 50 ms later.
					mHandler.postDelayed(new Runnable() {
						public void run() {
							CaptureActivity.this.finish();
						}
					}, 50);
				}
			});
		}

		float ot = 0.7f ;
		if (null == mBottomViewInAnimation) {
			mBottomViewInAnimation = new AnimationSet(false);
			AlphaAnimation alpha = new AlphaAnimation(0.0f, 1.0f);
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE,
					0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.RELATIVE_TO_SELF, ot,
					Animation.RELATIVE_TO_SELF, 0.0f);
			mBottomViewInAnimation.addAnimation(alpha);
			mBottomViewInAnimation.addAnimation(translate);
			mBottomViewInAnimation.setDuration(350);
			mBottomViewInAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
				}
			});
		}

		if (null == mBottomViewOutAnimation) {
			mBottomViewOutAnimation = new AnimationSet(false);
			AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
			TranslateAnimation translate = new TranslateAnimation(Animation.ABSOLUTE,
					0.0f, Animation.ABSOLUTE, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, ot);
			mBottomViewOutAnimation.addAnimation(alpha);
			mBottomViewOutAnimation.addAnimation(translate);
			mBottomViewOutAnimation.setDuration(350);
			mBottomViewOutAnimation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The bottom view is hidden once it has slid out, leaving the preview
					// uncovered.
					animationBottomView.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public byte activityId() {
		return 6;
	}


	/**
	 * Saves the paper only when no row with its paper id exists yet, so rescanning the same paper
	 * does not store a duplicate.
	 */
	private void savePaperInfo(PaperInfo pInfo) {
		UserPaperManager manager = (UserPaperManager) ((DBManager)AppEngine.getInstance()
				.getManager((byte) 2))
				.getTableManager("userpapertable");
		if (!manager.paperIsExist(pInfo.getPaperId())) {
			manager.savePaperInfo(pInfo);
		}
	}

	private void uplodeExerciseLog(PaperInfo mPaperInfo){
		if(null==mPaperInfo){
			return;
		}
		// The anonymous callback below uses this final copy.
		final PaperInfo pInfoTemp = mPaperInfo;
		final String uid = UserInfo.getInstance().getUserId();
		if(StringUtils.isEmpty(uid)){
			saveUserRencentExercise("0", mPaperInfo);
		}else{
			((NetworkManager)AppEngine.getInstance()
					.getManager((byte) 1))
					.setUserExerciseRes(UserInfo.getInstance().getUserId(),mPaperInfo.getPaperId(), new ResponseHandler.commonHandler() {
						@Override
						public void onSuccess(String s) {
							saveUserRencentExercise(uid, pInfoTemp);
						}
						@Override
						public void onFailed(String errorDescription) {
						}
					});
			saveUserRencentExercise(uid, mPaperInfo);
		}
	}

	/**
	 * An empty user id is stored under "0", so exercise records of signed-out users share one key.
	 */
	private void saveUserRencentExercise(String userId,PaperInfo pInfo){
		if(StringUtils.isEmpty(userId)){
			userId = "0";
		}
		UserResExerciseManager manager = (UserResExerciseManager) ((DBManager)AppEngine.getInstance()
				.getManager((byte) 2))
				.getTableManager("userresexercise");
		manager.addUsingInfo(userId,pInfo);
	}

	/**
	 * Copies the resource fields into a new PaperInfo. The area becomes the district, the branch
	 * id becomes the branch office id and the paper version becomes the version.
	 */
	private PaperInfo ResInfoToPaperInfo(BaseResourceInfo resInfo) {
		PaperInfo paperInfo = new PaperInfo();
		paperInfo.setAddName(resInfo.mAddName);
		paperInfo.setBranchOfficeId(resInfo.mBranchId);
		paperInfo.setCover("");
		paperInfo.setCreateTime(resInfo.mCreateTime);
		paperInfo.setDistrict(resInfo.mArea);
		paperInfo.setGrade(resInfo.mGrade);
		paperInfo.setModifyTime(resInfo.mModifyTime);
		paperInfo.setPaperId(resInfo.mPaperId);
		paperInfo.setPress(resInfo.mPress);
		paperInfo.setVersion(resInfo.mPaperVersion);
		return paperInfo;
	}



	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

}
