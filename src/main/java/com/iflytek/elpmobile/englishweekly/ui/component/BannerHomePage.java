/*
 * Home page content: a header with the user's avatar, a scan button and two list buttons, above a
 * banner area run by BannerViewManager. Tapping the avatar opens the profile when a user id is
 * set; otherwise it opens a login dialog that starts Weibo or QQ OAuth, registration or the login
 * screen. OAuth progress goes to userRequestListener, which shows a loading dialog, grants the
 * sign-in reward on success and posts a message that reloads the avatar. A one-time guide popup
 * appears on the first window focus change, and pause, resume and destroy are passed on to the
 * banner manager.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.socialoauth.OAuthLoginHelper;
import com.iflytek.elpmobile.englishweekly.socialoauth.model.EnumSocialType;
import com.iflytek.elpmobile.englishweekly.ui.MyInfoActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperListActivity;
import com.iflytek.elpmobile.englishweekly.ui.RegisterActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.IUserRequestListener;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.englishweekly.zxing.activity.CaptureActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class BannerHomePage extends BaseContentPage implements View.OnClickListener
{

	private Button myPaperBtn;

	private Button myExerciseBtn;

	private Context mContext;

	private RelativeLayout mAdvRoot;

	private BannerViewManager mAdvManager;
	/**
	 * 头像
	 */
	private ImageView mUserHeadImage;
	/**
	 * 扫描一下
	 */
	private ImageView mScanView;

	/**
	 * Message code for mUiHandler; it is sent only after a successful OAuth login.
	 */
	private final int MSG_LOGIN_SUCCESS = 1005;

	private LoadingDialog mDialog;

	/**
	 * 当前类自己管理第三方登录
	 */
	private OAuthLoginHelper mOAuthLoginHelper;

	/**
	 * 头像登录框
	 */
	private LoginDialog mLogindialog;

	private LinearLayout mUserHeadContainer;

	/**
	 * Read from preferences with a default of true, so the guide shows until showGuide has run
	 * once and stored false.
	 */
	private boolean shouldShowGuide = false;

	/**
	 * Bound to the looper of the thread that built the page. The login refresh goes through it
	 * rather than calling onRefresh from inside the listener.
	 */
	private Handler mUiHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case MSG_LOGIN_SUCCESS:
				onRefresh();
				break;

			default:
				break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Each choice dismisses the login dialog before it acts.
	 */
	private LoginDialog.LoginDialogListener loginListener = new LoginDialog.LoginDialogListener() {

		@Override
		public void onWeiboLogin() {
			mLogindialog.dismiss();
			oauthLogin(EnumSocialType.Sina);
		}

		@Override
		public void onQQLogin() {
			mLogindialog.dismiss();
			oauthLogin(EnumSocialType.Tencent);
		}

		@Override
		public void onGotoRegister() {
			mLogindialog.dismiss();
			mContext.startActivity(new Intent(mContext, RegisterActivity.class));
		}

		@Override
		public void onGotoLogin() {
			mLogindialog.dismiss();
			LoginPromptDialog.login(mContext);
		}
	};

	/**
	 * On failure or a network error, the message is shown for 1000 ms and the loading dialog is
	 * hidden.
	 */
	private IUserRequestListener userRequestListener = new IUserRequestListener() {

		@Override
		public void onCancel() {

		}

		@Override
		public void onFailed(String errorInfo) {
			CustomToast.showToast(mContext, errorInfo, 1000);
			mDialog.dismissDialog();
		}

		@Override
		public void onNetError(String errorInfo) {
			CustomToast.showToast(mContext, errorInfo, 1000);
			mDialog.dismissDialog();
		}

		@Override
		public void onLoading() {
			mDialog.showDialog("正在登录...");
		}

		@Override
		public void onSuccess(String successInfo) {
			mDialog.dismissDialog();
			RewardsManage.sign(mContext); // 登录加金币
			mUiHandler.sendEmptyMessage(MSG_LOGIN_SUCCESS);
		}
	};

	public BannerHomePage(Context context) {
		super(context);
		mContext = context;
		initialize();
	}

	public BannerHomePage(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initialize();
	}

    private void initialize(){
        inflate(mContext, R.layout.banner_homepage_new,this);
    	// The loading dialog needs the context to be a BaseActivity; the cast fails for any other
    	// context.
    	mDialog = new LoadingDialog((BaseActivity)mContext);
    	mOAuthLoginHelper = new OAuthLoginHelper(mContext, userRequestListener);
    	shouldShowGuide = PreferencesUtil.getBoolean("key_firstQRCode", true);
    	initHead();
        initAdv();
    }

	private void initAdv(){
		mAdvRoot = (RelativeLayout)findViewById(R.id.adv_root_view);
		mAdvManager = new BannerViewManager(mContext, mAdvRoot, null);
	}

    private void initHead(){
        mUserHeadContainer = (LinearLayout) findViewById(R.id.head_container);
        mUserHeadImage = (ImageView) findViewById(R.id.home_head_img);
        mUserHeadContainer.setOnClickListener(this);
        mScanView = (ImageView) findViewById(R.id.homepage_scan);
        mScanView.setOnClickListener(this);
        myExerciseBtn = (Button) findViewById(R.id.btn_my_exercise);
        myPaperBtn = (Button) findViewById(R.id.btn_my_paper);
        myExerciseBtn.setOnClickListener(this);
        myPaperBtn.setOnClickListener(this);
		// The avatar is loaded here only when a user id is set. Otherwise the layout's own image
		// stays until a refresh.
		if (isLogin()) {
			loadHeadImage();
		}


    }

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (shouldShowGuide) {
			showGuide();
		}
	}

	private void showGuide() {
		// show popup
		PopupWindow guide = UserGuidePopupWindow.create(mContext, 7);
		guide.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
			}
		});
		guide.showAtLocation(this, Gravity.TOP, 0, 0);

		// save guide flag
		shouldShowGuide = false;
		// Saved so that later launches read false and skip the guide.
		PreferencesUtil.commit("key_firstQRCode", false);
	}

	private void loadHeadImage(){
		// An empty avatar URI or a failed load both show the login icon, and the image is cached
		// in memory.
		DisplayImageOptions options=new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.ix_icon_login)
				.showImageOnFail(R.drawable.ix_icon_login).cacheInMemory(true)
				.build();
		ImageLoader.getInstance().displayImage(UserInfo.getInstance().getUserHead(), mUserHeadImage, options);
	}

    private void onHeadImgClick(){
        if (isLogin()) {
			Intent intent = new Intent(mContext, MyInfoActivity.class);
			mContext.startActivity(intent);
        }else{
            // The login dialog is created on first use and then reused with the same listener.
            if(mLogindialog==null){
                mLogindialog = new LoginDialog(mContext);
                mLogindialog.setListener(loginListener);
            }
            mLogindialog.show();
        }
    }

    private void onScanBtnClick(){
		Intent intent = new Intent(mContext, CaptureActivity.class);
		intent.putExtra(CaptureActivity.LOCATE, false);
		mContext.startActivity(intent);
    }

    private boolean isLogin(){
		String uid = UserInfo.getInstance().getUserId();
		// Logged in means the user id is neither null nor empty.
		return uid != null && !uid.equals("");
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_container :
			StatService.onEvent(mContext, "click_homepage_head", "default");
			onHeadImgClick();
			break;
		case R.id.homepage_scan :
			StatService.onEvent(mContext, "click_barcode", "default");
			onScanBtnClick();
			break;
		case R.id.btn_my_exercise :
			StatService.onEvent(mContext, "click_homepage_recently_exe", "default");
			Intent intent = new Intent(mContext, PaperListActivity.class);
			// actionType tells PaperListActivity which list to open: 1 here, and 3 for the
			// collection below.
			intent.putExtra("actionType", 1);
			mContext.startActivity(intent);
			break;
		case R.id.btn_my_paper :
			StatService.onEvent(mContext, "click_homepage_mycolllection", "default");
			// The collection needs a login; without one, a login prompt is shown instead.
			if (isLogin()) {
				Intent colIntent = new Intent(mContext, PaperListActivity.class);
				colIntent.putExtra("actionType", 3);
				mContext.startActivity(colIntent);
			} else {
				LoginPromptDialog.showLoginDialog(mContext);
			}

			break;
               default:break;
		}
	}

	@Override
	public void onPause() {
		// Lifecycle calls are forwarded to the banner manager, which exists once initialize has
		// run.
		if (mAdvManager != null) {
			mAdvManager.onPause();
		}
	}

	@Override
	public void onDestroy() {
		if (mAdvManager != null) {
			mAdvManager.onDestroy();
		}
	}

	@Override
	public void onResume() {
		if (mAdvManager != null) {
			mAdvManager.onResume();
		}

	}

	@Override
	public void onRefresh() {
		// Reloads the avatar whatever the login state; with no avatar URI, the login icon is
		// shown.
		loadHeadImage();
	}

	@Override
	public void onMessage(Message msg) {
		// Codes 3 and 5 both end in reloading the avatar, and other codes are ignored.
		switch (msg.what) {
			case 3:
				loadHeadImage();
				break;
			case 5:
				onRefresh();
				break;
			default:
				break;

		}
	}

	private void oauthLogin(EnumSocialType type) {
		// Progress and the result arrive at userRequestListener, which initialize passed to the
		// helper.
		mOAuthLoginHelper.loginForOAuth(type);
	}
}
