/*
 * Handles the screen where the user types the SMS verification code sent to a phone number, for
 * one of three flows picked by the "choice" extra: registering, recovering a password or binding a
 * phone. onCreate reads the extras and initUI wires the buttons and loads the fields that flow
 * needs. A 60-second countdown starts on first window focus and restarts on each resend; it shares
 * isTiming and the resend button's state with the resend listener. The confirm button sends the
 * code to the matching NetworkManager call, and its callbacks dismiss the loading dialog and then
 * either move on or toast the server's message.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserPwdTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;
import com.iflytek.elpmobile.utils.CryptoUtils;

import java.io.File;

public class VerCodeActivity extends BaseActivity {

    /**
     * Values of the "choice" extra. Both click listeners switch on the literals 0, 1 and 2 rather
     * than these names, so the numbers must keep this order.
     */
    public static final int PAGE_TYPE_REGISTER = 0;
    public static final int PAGE_TYPE_FIND_PWD = 1;
    public static final int PAGE_TYPE_BIND_PHONE = 2;

    /**
     * 标题
     */
    private TextView mTitle = null;
    /**
     * 返回按钮
     */
    private ImageView mBackBtn = null;
    /**
     * 重发验证码
     */
    private Button codeRe;
    /**
     * 电话号码
     */
    private TextView phoneText;
    /**
     * 验证码
     */
    private EditText codeText;
    /**
     * 确定
     */
    private Button codeCommit;
    /**
     * 用户名
     */
    private String userName;
    /**
     * 密码
     */
    private String password;
    /**
     * 头像
     */
    private File mImage;
    /**
     * 头像位置
     */
    private String imagePath;
    /**
     * Comes from the required "phone" extra. It is shown on screen and sent with the register,
     * resend and bind requests.
     */
    private String phoneNum;
    /**
     * Set only in the find-password flow, from the "userId" extra; the bind flow uses the
     * logged-in user's id from UserInfo instead.
     */
    private String userId;
    private PatternCheck mChecker;
    private LoadingDialog mDialog;

    /**
     * True from the first countdown tick until onFinish; while it is true the resend listener does
     * nothing.
     */
    private boolean isTiming = false;
    /**
     * Countdown length in milliseconds, ticked every 1000 ms; onTick shows millisUntilFinished /
     * 1000 with integer division, so 59400 ms remaining displays as 59.
     */
    final long TIMING = 60000;

    private MyCutDownTimer timer;

    /**
     * Selects the flow; 0 (register) unless the intent supplies another value.
     */
    private int choice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register_phone);

        phoneNum = getIntent().getExtras().getString("phone");
        mTitle = (TextView) findViewById(R.id.title);
        try {
            choice = getIntent().getExtras().getInt("choice");
        } catch (Exception e) {
            e.printStackTrace();
            //如果没有传输choice参数，默认为做手机注册
            choice = PAGE_TYPE_REGISTER;
        }
        mChecker = new PatternCheck(this);
        mDialog = new LoadingDialog(this);
        // Must run after choice is read, because initUI switches on it to set the title and load
        // flow-specific extras.
        initUI();

    }

    private void initUI() {
        mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        codeRe = (Button) findViewById(R.id.ver_re);
        // Resend starts disabled; it is enabled only by the countdown's onFinish, and the
        // countdown itself starts in onWindowFocusChanged.
        codeRe.setClickable(false);
        phoneText = (TextView) findViewById(R.id.phone_tip_number);
        codeText = (EditText) findViewById(R.id.phone_ver);
        codeCommit = (Button) findViewById(R.id.ver_commit);
        phoneText.setText(phoneNum);

        codeRe.setOnClickListener(codeReListener);

        codeCommit.setOnClickListener(codeCommitListener);

        mBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        switch (choice) {
            case PAGE_TYPE_REGISTER:
                userName = getIntent().getExtras().getString("username");// 获取用户名
                password = getIntent().getExtras().getString("password");// 获取密码
                imagePath = getIntent().getExtras().getString("image");// 获取图片路径
                // An "image" extra holding the literal text "null" means no avatar, so mImage
                // stays null and phoneRegisterAgain passes null to commitPhone.
                if ("null".equals(imagePath)) {
                    mImage = null;
                } else {
                    mImage = new File(imagePath);
                }
                mTitle.setText(R.string.new_register);
                break;
            case PAGE_TYPE_FIND_PWD:
                userId = getIntent().getExtras().getString("userId");// 获取用户id
                mTitle.setText(R.string.forget_password_title);
                break;
            // Binding reads no extra fields here; its requests use the current user's id from
            // UserInfo.
            case PAGE_TYPE_BIND_PHONE:
                mTitle.setText(R.string.bind_phone);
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

    @Override
    public byte activityId() {
        return 19;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The null check starts the countdown only on the first focus gain, so later focus
        // changes, such as closing a dialog, do not restart it. sendPhoneNumAgain's failure path
        // cancels the timer but leaves it non-null, so focus does not restart it either.
        if (null == timer) {
            // 界面首次获得焦点时开启计时
            timer = new MyCutDownTimer(TIMING, 1000);
            timer.start();
        }

    }

    /**
     * 倒计时，计时期间禁止重发验证码，结束后恢复重发按钮
     */
    class MyCutDownTimer extends CountDownTimer {

        public MyCutDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables resend and restores the green background. sendPhoneNumAgain also calls
            // this directly after cancel() so that the button comes back early.
            codeRe.setText("点击重新发送验证码");
            codeRe.setClickable(true);
            isTiming = false;
            codeRe.setBackgroundResource(R.drawable.btn_green_selector);

        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Set again on every tick, so isTiming is true for the whole countdown even though it
            // is only cleared in onFinish.
            isTiming = true;
            codeRe.setClickable(false);
            codeRe.setText("在" + millisUntilFinished / 1000 + "秒后点击重发验证码");
        }
    }

    private Button.OnClickListener codeReListener = new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Disabled and shown pressed at once. If a countdown is still running, nothing else
            // happens and the button stays disabled until onFinish.
            codeRe.setClickable(false);
            v.setBackgroundResource(R.drawable.btn_green_pre);
            if (!isTiming) {
                // The old timer is cancelled before it is replaced, so two timers never both drive
                // the button text and state.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                timer = new MyCutDownTimer(TIMING, 1000);
                timer.start();
                // Each resend request runs after the new countdown has started, so the button
                // stays locked while the request is in flight.
                switch (choice) {
                    case 0:
                        phoneRegisterAgain();
                        break;
                    case 1:
                        forgetPwdAgain();
                        break ;
                    case 2:
                        sendPhoneNumAgain();
                        break ;
                    default:
                        break ;
                }
            }
        }
    };

    private Button.OnClickListener codeCommitListener = new Button.OnClickListener() {

        @Override
        public void onClick(View v) {
            // There is no default branch, so any choice value other than 0, 1 or 2 makes the
            // confirm button do nothing.
            switch (choice) {
                case 0:
                    phoneRegister();
                    break;
                case 1:
                    forgetPwd();
                    break;
                case 2:
                    bindPhoneByCheckCode();
                    break;
            }
        }
    };

    private void forgetPwd() {
        final String verCode = codeText.getText().toString();
        // An invalid code returns before the dialog appears, so no request is sent.
        if (!mChecker.checkVerCode(verCode)) {
            return;
        }
        mDialog.showDialog("验证中…");
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1))
                .findStep2(userId, verCode, new ResponseHandler.findPhoneHandler() {

                    @Override
                    public void onSuccess() {
                        mDialog.dismissDialog();
                        // gotoChangePwd reads the code field again, so the reset screen gets
                        // whatever the field holds at that moment.
                        gotoChangePwd();
                    }

                    @Override
                    public void onFailed(String result) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, result, 1000);
                    }

                });
    }

    /**
     * Asks the server to send a new recovery code for userId. The callback's userId parameter
     * shadows the field and is ignored, so the field stays unchanged.
     */
    protected void forgetPwdAgain() {
        mDialog.showDialog("正在获取验证码…");
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1))
                .findStep1(userId, new ResponseHandler.verCodeFindHandler() {

                    @Override
                    public void onSuccess(String userId) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, "验证码已发送", 1000);
                    }

                    @Override
                    public void onFailed(String result) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, result, 1000);
                    }
                });
    }

    protected void sendPhoneNumAgain() {
        mDialog.showDialog("正在获取验证码…");
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1))
                .bindPhone(UserInfo.getInstance().getUserId(), phoneNum, new ResponseHandler.findPhoneHandler() {

                    @Override
                    public void onSuccess() {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, "验证码已发送", 1000);
                    }

                    @Override
                    public void onFailed(String result) {
                        mDialog.dismissDialog();
                        // Stops the countdown; cancel() does not run onFinish, so it is called here
                        // to make resend available again.
                        timer.cancel();
                        timer.onFinish();
                        CustomToast.showToast(VerCodeActivity.this, result, 1000);
                    }
                });
    }

    /**
     * Requests a new registration code by resubmitting commitPhone with the same username, phone,
     * password and avatar. The code passed to onRegisterSuccess is not used.
     */
    protected void phoneRegisterAgain() {
        mDialog.showDialog("正在获取验证码…");
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).commitPhone(userName,
                phoneNum, password, mImage, new ResponseHandler.registerPhoneHandler() {

                    @Override
                    public void onRegisterSuccess(String verCode) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, "验证码已发送", 1000);
                    }

                    @Override
                    public void onRegisterFailed(String result) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, result, 1000);
                    }

                });
    }

    /**
     * Passes the user id, phone and entered code on to RestPwdActivity, then finishes this screen
     * so Back does not return to it.
     */
    private void gotoChangePwd() {
        Intent mIntent = new Intent(VerCodeActivity.this, RestPwdActivity.class);
        mIntent.putExtra("userId", userId);
        mIntent.putExtra("phone", phoneNum);
        mIntent.putExtra("codeNum", codeText.getText().toString());
        startActivity(mIntent);
        this.finish();
    }

    private void phoneRegister() {
        final String verCode = codeText.getText().toString();
        if (!mChecker.checkVerCode(verCode)) {
            return;
        }
        mDialog.showDialog(getResources().getString(R.string.register_ing));
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).commitVerCode(phoneNum,
                verCode, new ResponseHandler.registerPhone2Handler() {

                    @Override
                    public void onCommitSuccess(UserInfo userInfo) {
                        mDialog.dismissDialog();
                        // 将登陆信息保存到本地
                        userInfo.setUserLoginType(0);
                        userInfo.setUserType(1);
                        UserInfo.saveLoginInfo(password, userInfo);
                        UserInfo.getInstance().setUserPhone(phoneNum);

                        //注册成功后，将用户名连同加密过的密码存入数据库中
                        UserPwdTableManager mPwdtabManager = (UserPwdTableManager) ((DBManager) AppEngine
                                .getInstance().getManager((byte) 2))
                                .getTableManager("userpwd");
                        // The row is keyed by phone number, and the password is stored only after
                        // CryptoUtils.encrypt.
                        mPwdtabManager.insertPwd(phoneNum,
                                CryptoUtils.encrypt(password));
                        // Runs after the login info and password row are saved, because gotoMain
                        // closes this screen.
                        gotoMain();
                    }

                    @Override
                    public void onCommitFailed(String result) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, result, 1000);
                    }

                });
    }

    /**
     * 直接通过输入校验码来进行手机绑定
     */
    private void bindPhoneByCheckCode() {
        final String verCode = codeText.getText().toString();
        if (!mChecker.checkVerCode(verCode)) {
            return;
        }
        mDialog.showDialog("验证中…");
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1))
                .bindPhoneByCheckCode(UserInfo.getInstance().getUserId(), verCode, new ResponseHandler.findPhoneHandler() {
                    @Override
                    public void onSuccess() {
                        mDialog.dismissDialog();
                        // A message with what = 4 and the bound phone number is delivered through
                        // ActivityManager to the screen with id 24.
                        final Message message = Message.obtain();
                        message.what = 4;
                        message.obj = phoneNum;
                        ((ActivityManager) AppEngine.getInstance().getManager(
                                (byte) 0)).sendMessageByActivityId(
                                (byte) 24, message);
                        // Updates the in-memory user only after the server confirms the code, so a
                        // failed bind leaves the phone unchanged.
                        UserInfo.getInstance().setUserPhone(phoneNum);
                        //向服务端发请求，完成绑定手机的积分操作
                        RewardsManage.bindPhone(VerCodeActivity.this);
                        // Users of type 3 see an info box and this screen closes only when they
                        // tap its button; every other user type closes at once.
                        if (UserInfo.getInstance().getUserType() == 3) {
                            MessageBox.showInfo(VerCodeActivity.this, "提示", "我知道了",
                                    null, "绑定成功，您可用手机号直接登录，密码为111111", new MessageBox.MessageBoxHandler() {
                                        @Override
                                        public void commandHandler() {
                                            finish();
                                        }
                                    }, null);
                        } else {
                            finish();
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(VerCodeActivity.this, msg, 1000);
                    }
                });
    }

    private void gotoMain() {
        // Reward calls go first, then the screens with ids 4, 1 and 2 are closed around starting
        // MainActivity. MainActivity is started before ids 1 and 2 are finished and before this
        // screen finishes.
        RewardsManage.openApp(this); // 积分相关 调用打开app积分接口
        //调用签到功能操作积分
        RewardsManage.sign(this);
        //向服务端发请求，完成绑定手机的积分操作
        RewardsManage.bindPhone(this);

        ((ActivityManager) AppEngine.getInstance().getManager((byte) 0))
                .finishActivity((byte) 4);
        Intent mIntent = new Intent(VerCodeActivity.this, MainActivity.class);
        startActivity(mIntent);
        ((ActivityManager) AppEngine.getInstance().getManager((byte) 0))
                .finishActivity((byte) 1);
        ((ActivityManager) AppEngine.getInstance().getManager((byte) 0))
                .finishActivity((byte) 2);
        this.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops later ticks or onFinish from changing the resend button after the
        // screen is destroyed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
