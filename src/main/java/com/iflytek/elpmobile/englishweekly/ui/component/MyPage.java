/*
 * Builds the "my" settings page by inflating a layout into itself, wiring two preference-backed
 * check boxes, and sending every button tap through one shared click listener. Taps open other
 * activities (login or my info depending on whether a user id is stored, downloads, help, app
 * recommendations, about us), open a share board, launch the feedback screen, or run an update
 * check behind a loading dialog. Most taps also send an analytics event. The check boxes read
 * their saved values once at setup and write each later change back under the same keys. The
 * hosting context must be an Activity, and a BaseActivity for sharing and update checks, because
 * those paths cast it.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.android.feedback.FeedbackManager;
import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.apk_3rd.Apk3rdActivity;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateHelper;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateInfo;
import com.iflytek.elpmobile.englishweekly.common.appupdate.UpdateListener;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.common.share.CustomShareBoard;
import com.iflytek.elpmobile.englishweekly.common.share.ShareEntity;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.ui.AboutUsActivity;
import com.iflytek.elpmobile.englishweekly.ui.HelpActivity;
import com.iflytek.elpmobile.englishweekly.ui.LoginActivity;
import com.iflytek.elpmobile.englishweekly.ui.MyDownloadedActivity;
import com.iflytek.elpmobile.englishweekly.ui.MyInfoActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.AppInfoUtils;
import com.iflytek.elpmobile.utils.StringUtils;

public class MyPage extends BaseContentPage{
    
    /**
     * 个人信息界面控件
     */
    private LinearLayout myInfoBtn;
    private ImageButton aboutUsBtn;
    private ImageButton recommandBtn;
    private ImageButton helpBtn;
    private ImageButton feedBackBtn;
    private ImageButton checkUpdateBtn;
    private TextView versionTxt;
    private CheckBox wifiAlertCBox;
    private CheckBox simexamModeCBox;
    
    private View child;
    
    /**
     * This is the context given to the constructor. Every intent, toast and dialog below uses it,
     * and the share and update paths cast it to Activity or BaseActivity.
     */
    private Context mContext;
    
    // 更新检查对话框
 	private LoadingDialog mUpdateLoading;

	/**
	 * 应用推荐
	 */
	private ImageButton appRecommandBtn;
	
    /**
     * 下载管理
     */
    private ImageButton myDownloadBtn;
        
    /**
     * The attribute set is not passed to the superclass, so XML attributes on this tag don't reach
     * the container. The view tree is built at once.
     */
    public MyPage(Context context, AttributeSet attrs) {
        super(context);
        mContext = context;
        initView();
    }
    
    public MyPage(Context context) {
        this(context, null);
    }
    
    private void initView(){
        // The layout is inflated with no parent, so its root loses its own layout params. The
        // explicit MATCH_PARENT params below make the page fill this container.
        child = LayoutInflater.from(mContext).inflate(R.layout.mypage, null);
        LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(child,chilidLp);
        
        // These lookups search this container, and they find the views only because child was
        // added just above.
        myInfoBtn = (LinearLayout) findViewById(R.id.mypage_myinfo);
        myDownloadBtn = (ImageButton) findViewById(R.id.mypage_mydownload);
        wifiAlertCBox = (CheckBox) findViewById(R.id.wifi_setting);
        simexamModeCBox = (CheckBox) findViewById(R.id.simexam_mode);
        // This must run before the listeners below are attached, so setting the stored values does
        // not trigger a write back to preferences. The Wi-Fi alert is on unless turned off, as its
        // readers assume.
        initSimexamModeStatus();
        wifiAlertCBox.setChecked(PreferencesUtil.getBoolean("alert_in_unwifi", true));
        recommandBtn = (ImageButton) findViewById(R.id.mypage_recommand);
        helpBtn = (ImageButton) findViewById(R.id.mypage_help);
        checkUpdateBtn = (ImageButton) findViewById(R.id.setting_check_update);
        versionTxt = (TextView) findViewById(R.id.setting_version);
        feedBackBtn = (ImageButton) findViewById(R.id.setting_feedback);
        appRecommandBtn = (ImageButton) findViewById(R.id.setting_app_recommand);
        aboutUsBtn = (ImageButton) findViewById(R.id.setting_aboutus);
        
        // 版本号
 		versionTxt.setText(AppInfoUtils.getAppVersionName(mContext));
        
        //侦听事件
        myInfoBtn.setOnClickListener(btnClickListener);
        myDownloadBtn.setOnClickListener(btnClickListener);
        // Each toggle writes the new checked state under the same key that is read during setup.
        wifiAlertCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                PreferencesUtil.commit("alert_in_unwifi", arg1);
            }
        });
        // This writes under the key that initSimexamModeStatus reads, so the box shows the last
        // choice the next time the page is built.
        simexamModeCBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferencesUtil.commit("key_can_exercise_simexam", isChecked);
            }
        });
        recommandBtn.setOnClickListener(btnClickListener);
        helpBtn.setOnClickListener(btnClickListener);
        checkUpdateBtn.setOnClickListener(btnClickListener);
        feedBackBtn.setOnClickListener(btnClickListener);
        appRecommandBtn.setOnClickListener(btnClickListener);
        aboutUsBtn.setOnClickListener(btnClickListener);
    }
    
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            Intent intent;
            ConnectivityManager cm ;
            // Branches on the id of the tapped view. Each branch that opens a screen starts it
            // from mContext.
            switch (v.getId()) {
            case R.id.mypage_myinfo:
                //只有登陆以后才能查看“我的信息”
                if (StringUtils.isEmpty(UserInfo.getInstance().getUserId())) {
                    intent = new Intent(mContext, LoginActivity.class);
                    intent.putExtra("msg_key", 5);
                    mContext.startActivity(intent);
                } else {
                    //我的信息
                    intent = new Intent(mContext, MyInfoActivity.class);
                    mContext.startActivity(intent);
                }
                StatService.onEvent(mContext, "click_myinfo", "default");
                break;
            case R.id.mypage_mydownload: {//我的下载
                intent = new Intent(mContext, MyDownloadedActivity.class);
                mContext.startActivity(intent);
                
                StatService.onEvent(mContext, "click_downloaded", "default");
                break;
            }
            case R.id.wifi_setting: {//设置
                
                StatService.onEvent(mContext, "click_wifi_setting", "default");
                break;
            }
            case R.id.mypage_recommand:// 分享给好友
                toFriends();
                StatService.onEvent(mContext, "click_recomend", "default");
                break;
            case R.id.mypage_help:// 帮助
                mContext.startActivity(new Intent(mContext, HelpActivity.class));
                StatService.onEvent(mContext, "click_help", "default");
                break;
            case R.id.setting_feedback://意见反馈
                // Connectivity is read through the current activity of the manager fetched with id
                // 0 and cast to ActivityManager. If there is no active network, or it is not
                // available, a short toast appears and both the feedback screen and its analytics
                // event are skipped.
                cm=(ConnectivityManager)((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).currentActivity()
                 .getSystemService(Context.CONNECTIVITY_SERVICE);
                if(cm.getActiveNetworkInfo()==null||!cm.getActiveNetworkInfo().isAvailable())
                {
                 CustomToast.showToast(mContext, "网络君不给力~", 1000);
                }
                else
                {
                    // The feedback key comes from the api_key meta-data. When that key is empty
                    // nothing opens, but the click is still counted.
                    String apiKey = AppInfoUtils.getMetaValue(mContext, "api_key");
                    if (!StringUtils.isEmpty(apiKey)) {
                        FeedbackManager fm = FeedbackManager.getInstance(mContext);
                        fm.register(apiKey);
                        // The contact passed with the feedback is the user's phone number. When
                        // the phone is empty, the mail address is sent instead.
                        fm.setUserInfo(UserInfo.getInstance().getUserName(), 
                                StringUtils.isEmpty(UserInfo.getInstance().getUserPhone()) ? 
                                UserInfo.getInstance().getUserMail()
                                : UserInfo.getInstance().getUserPhone());
                        fm.startFeedbackActivity();    
                    }     
                    StatService.onEvent(mContext, "click_feedback", "default");
                }
                break;
            case R.id.setting_check_update://检查更新
                // A dialog left over from an earlier check is dismissed and dropped first, so
                // repeated taps don't stack dialogs.
                if (mUpdateLoading != null) {
                    mUpdateLoading.dismissDialog();
                    mUpdateLoading = null;
                }
                // The cast requires mContext to be a BaseActivity.
                mUpdateLoading = new LoadingDialog((BaseActivity)mContext);
                mUpdateLoading.showDialog(getResources().
                        getString(R.string.check_update_ing));
                
                // Each callback dismisses the current loading dialog. Failure and already-latest
                // also show a toast, while onHasNew adds no toast here. The field is read when the
                // callback runs, so it closes whichever dialog is stored at that moment.
                new UpdateHelper(mContext, true, new UpdateListener() {
                    
                    @Override
                    public void onHasNew(UpdateInfo updateInfo) {
                        Log.e("onHasNew", "onHasNew");
                        if (mUpdateLoading != null) {
                            mUpdateLoading.dismissDialog();
                        }
                    }
                    
                    @Override
                    public void onFailed(String error) {
                        Log.e("onFailed", "失败 " + error);
                        if (mUpdateLoading != null) {
                            mUpdateLoading.dismissDialog();
                        }
                        
                        CustomToast.showToast(mContext, "更新检查失败", 1000);
                    }
                    
                    @Override
                    public void onAlreadyNew() {
                        Log.e("onAlreadyNew", "onAlreadyNew");

                        if (mUpdateLoading != null) {
                            mUpdateLoading.dismissDialog();
                        }
                        
                        CustomToast.showToast(mContext, "我已经是最新的啦", 1000);
                        
                    }
                }).checkUpdate();   
                // The event is sent once the check has been started, whatever its outcome.
                StatService.onEvent(mContext, "click_check_update", "default");
                break;
            case R.id.setting_app_recommand://应用推荐
                // This branch sends no analytics event.
                intent = new Intent();
                intent.setClass(mContext, Apk3rdActivity.class);
                mContext.startActivity(intent);
                break;
            case R.id.setting_aboutus://关于我们
                Intent intentAboutUS = new Intent(mContext, AboutUsActivity.class);
                mContext.startActivity(intentAboutUS);
                StatService.onEvent(mContext, "click_aboutus", "default");
            default:
                break;
            }
        }
    };
    
    /**
     * Fills a share entity with the share text, title, target link and app image. It then shows
     * the custom share board anchored at the bottom of the activity's decor view, so mContext must
     * be a BaseActivity.
     */
    private void toFriends() {
        ShareEntity entity = new ShareEntity((Activity) mContext);
        entity.setContent(getResources().getString(R.string.share_content));

        entity.setTargetUrl("http://app.example");
        entity.setTitle("《英语周报》推出免费配套APP啦！");
        entity.setImage(R.drawable.app_share_img);
        CustomShareBoard shareBoard = new CustomShareBoard((BaseActivity)mContext, entity);
        shareBoard.showAtLocation(((Activity) mContext).getWindow().getDecorView(),
                Gravity.BOTTOM, 0, 0);
    }
    
    @Override
    public void onRefresh() {
        initCaptureCollectionStatus();
    }
    
    private void initCaptureCollectionStatus(){
    }
    
    /**
     * A missing preference counts as off, so the simexam mode box stays unchecked until the user
     * turns it on.
     */
    private void initSimexamModeStatus(){
        boolean canExercise = PreferencesUtil.getBoolean("key_can_exercise_simexam", false);
        simexamModeCBox.setChecked(canExercise);
    }
    
    public static final int MSG_USER_LOGIN_SUCCESS = 0;
    
    @Override
    public void onMessage(Message msg) {
        int what = msg.what;
    }
    
    
    @Override
    public void onPause() {
        
    }
    
    @Override
    public void onResume() {
    }
    
    @Override
    public void onDestroy() {
        
    }
    
    /**
     * A plain holder of four counts kept as strings. Each field starts at "0" rather than null.
     */
    public static class RewardsInfo {
        public String goldNum = "0";
        public String scoreNum = "0";
        public String daysNum = "0";
        public String recordsSecNum = "0";
    }
    
}
