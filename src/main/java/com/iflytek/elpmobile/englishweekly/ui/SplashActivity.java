/*
 * Shows a locally stored splash image, clears temporary storage on a background thread and, in
 * parallel, runs a task that tries an automatic login from saved preferences. The task reads the
 * saved login type. It then either logs in by email and password, logs in by open ID, or skips the
 * network. Every path ends in gotoMain, called directly or from both callbacks of the login
 * request. gotoMain posts a delayed message to MyHandler on the main thread. MyHandler then
 * overlays the guide page when the saved version name differs from the current one, or otherwise
 * opens MainActivity and closes the splash.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.SplashManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.component.SoftEnterPage;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.UserCacher;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class SplashActivity extends BaseActivity {
    /**
     * Milliseconds the login task sleeps before branching. With the 2000 ms delay in gotoMain, a
     * launch with no saved login reaches MyHandler after about 500 + 2000 = 2500 ms.
     */
    private static final int SLEEP_TIME = 500;

    private RelativeLayout mSplashImage = null;

    /**
     * Created during field initialisation on the thread that builds the activity, so handleMessage
     * runs there even when gotoMain is called from the background task or a network callback.
     */
    private Handler mHandler = new MyHandler();

    private LoginCheckTask loginCheck;
    /**
     * Filled by getLoginNormalInfo from preferences just before case 0 of the login task reads
     * them.
     */
    private String email, password;// 手机登陆用户
    /**
     * Set by getLoginType; -1 when no type was ever saved.
     */
    private int loginType;// 登陆类型

    private String openId;// 第三方登陆用户

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);
        // Returns at once; the cleanup thread runs concurrently with initView and the login task.
        deleteFile();
        initView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    private void initView() {
        mSplashImage = (RelativeLayout) findViewById(R.id.enter_softeware_main_actor);
        mSplashImage.setBackgroundDrawable(new BitmapDrawable(
                ((SplashManager) AppEngine.getInstance().getManager(
                        (byte) 3)).getLocalSplash()));

        // Clearing the field after execute does not stop the task, and nothing else reads
        // loginCheck.
        loginCheck = new LoginCheckTask();
        loginCheck.execute("login");
        loginCheck = null;
    }

    /**
     * 获取手机用户信息
     */
    public void getLoginNormalInfo() {
        email = PreferencesUtil.getString("key_userMail", null);
        // The stored password is encrypted, so it is decrypted here before use.
        password = CryptoUtils
                .decrypt(PreferencesUtil.getString("key_userPwd", null));
    }

    /**
     * 获取登陆类型
     */
    public void getLoginType() {
        loginType = PreferencesUtil.getInt("key_loginType", -1);
    }

    /**
     * 获取openId
     */
    public void getOpenID() {
        openId = CryptoUtils
                .decrypt(PreferencesUtil.getString("key_userOpenId", null));
    }

    /**
     * 进入主页面
     */
    public void gotoMain() {
        // Each path through LoginCheckTask calls this once, so MyHandler runs once per launch; the
        // message code 0 is not inspected.
        mHandler.sendEmptyMessageDelayed(0, 2000);
    }

    /**
     * 显示引导页
     */
    private void showGuide() {
        SoftEnterPage guidePage = new SoftEnterPage(this);
        guidePage.initialize();
        // Laid over the splash layout; the activity stays open while the guide shows.
        addContentView(guidePage, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public byte activityId() {
        return 0;
    }

    /**
     * Back on the splash screen quits the whole application instead of only closing this activity.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回键按下的事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AppEngine.quitApplication(SplashActivity.this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 清空临时数据
     */
    private boolean deleteFile() {
        new Thread(new DeleteFileRunnable()).start();
        return true;
    }

    private class DeleteFileRunnable implements Runnable {

        @Override
        public void run() {
            try {
                // The temp directory is wiped on every launch. The other four are wiped only while
                // key_userFirst is true, which is the default on a fresh install, and the flag is
                // then committed false. If any deletion throws, the commit is skipped, so the next
                // launch repeats the first-run wipe.
                File f = new File(BaseGlobalVariablesUtil.getELPTempPath());
                FileUtils.deleteDirectory(f);
                boolean first = PreferencesUtil.getBoolean("key_userFirst", true);
                if (first) {
                    FileUtils.deleteDirectory(new File(BaseGlobalVariablesUtil
                            .getResourcePath()));
                    FileUtils.deleteDirectory(new File(BaseGlobalVariablesUtil
                            .getPluginPath()));
                    FileUtils.deleteDirectory(new File(BaseGlobalVariablesUtil
                            .getZipPath()));
                    FileUtils.deleteDirectory(new File(BaseGlobalVariablesUtil
                            .getCachePath()));
                    PreferencesUtil.commit("key_userFirst", false);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The string parameter and the null result are unused; all work and its outcome go through
     * gotoMain.
     */
    class LoginCheckTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            getLoginType();
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // 0 means email and password login. 1 and 2 both use open ID and pass loginType on to
            // oauthLogin. -1 and any other value go straight on.
            switch (loginType) {
                case -1:
                    gotoMain();
                    break;
                case 0:
                    getLoginNormalInfo();
                    // Without both saved credentials, no network request is made.
                    if (StringUtils.isEmpty(email) || StringUtils.isEmpty(password)) {
                        gotoMain();
                    } else {
                        ((NetworkManager) AppEngine.getInstance().getManager(
                                (byte) 1)).login(email, password,
                                new ResponseHandler.LoginHandler() {
                                    @Override
                                    public void onLoginSuccess(UserInfo userInfo) {
                                        UserInfo.saveLoginInfo(password, userInfo);
                                        gotoMain();
                                    }

                                    @Override
                                    public void onLoginFailed(String error) {
                                        // A failed login still continues to the main screen after
                                        // UserCacher.cache2Info.
                                        UserCacher.cache2Info();
                                        gotoMain();
                                    }
                                });
                    }
                    break;
                case 1:
                    loginByOpenID();
                    break;
                case 2:
                    loginByOpenID();
                    break;
                default:
                    gotoMain();
                    break;
            }
            return null;
        }

        public void loginByOpenID() {
            getOpenID();
            // An empty saved open ID skips the network request, just as a missing email or
            // password does.
            if (StringUtils.isEmpty(openId)) {
                gotoMain();
            } else {
                ((NetworkManager) AppEngine.getInstance().getManager(
                        (byte) 1)).oauthLogin(openId, loginType,
                        new ResponseHandler.OauthRegisterHandler() {
                            @Override
                            public void onOauthRegisterSuccess(String veriKey, UserInfo userInfo) {
                                UserInfo.saveOauthLogin(userInfo);
                                // Set after saveOauthLogin, so the open ID is on the UserInfo
                                // instance that the save call produced or updated.
                                UserInfo.getInstance().setOpenId(
                                        openId);
                                gotoMain();
                            }

                            @Override
                            public void onOauthRegisterFailed(String error) {
                                UserCacher.cache2Info();
                                gotoMain();
                            }
                        });
            }
        }

    }

    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // The default "" for a missing key makes the guide appear when no version was ever
            // saved.
            if (!AppInfo.getVersionName(SplashActivity.this).equals(
                    PreferencesUtil.getString("key_Version", ""))) {// 当前版本号不等于上次保存的版本号，弹出软件介绍
                showGuide();
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                startActivity(intent);
                // Sign-in reward runs after MainActivity is launched; finish removes the splash so
                // back does not return to it.
                RewardsManage.sign(SplashActivity.this);
                finish();
            }
        }
    }
}
