/*
 * Shows the signed-in user's nickname and phone-binding state, and routes the screen's buttons to
 * logout, profile editing and phone binding. initUI reads everything from the UserInfo singleton
 * once. Profile edits come back through a Messenger wrapping this activity's Handler, so
 * handleMessage can refresh the nickname. onHandleMessage applies a newly bound phone number. Both
 * logout and phone binding confirm through MessageBox dialogs before acting.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.UserCacher;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.StringUtils;

public class MyInfoActivity extends BaseActivity implements Handler.Callback {

    /**
     * Value of msg.what that makes handleMessage reload the nickname from UserInfo; any payload in
     * the message is ignored.
     */
    public final static int MSG_USER_NAME_CHANGED = 0;

    private Handler mHandler;
    private Messenger messenger;
    private ImageView backBtn;
    private TextView mTitle;
    private TextView nickNameTxt;
    private TextView phoneBindTitle;
    private TextView phoneBindTxt;
    private Button logoutBtn;
    private ImageButton myInfoBtn;
    private ImageButton bindPhoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_myinfo);
        // The Handler is built on the main thread with this activity as its callback, so messages
        // sent through messenger run handleMessage on the UI thread; messenger must exist before
        // the profile button can pass it on.
        mHandler = new Handler(this);
        messenger = new Messenger(mHandler);
        initUI();
    }

    private void initUI() {
        backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        backBtn.setOnClickListener(btnClickListener);
        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.myinfo);

        nickNameTxt = (TextView)findViewById(R.id.myinfo_name);
        nickNameTxt.setText(UserInfo.getInstance().getUserName());
        phoneBindTitle = (TextView) findViewById(R.id.bind_title);
        phoneBindTxt = (TextView)findViewById(R.id.phone_binding);
        // user type 2: account from another product, 1: phone account
        if (UserInfo.getInstance().getUserType() == 2) {
            phoneBindTxt.setText("还未绑定");
            phoneBindTitle.setText("绑定手机号");
        } else if(!StringUtils.isEmpty(UserInfo.getInstance().getUserPhone())) {
            phoneBindTxt.setText(UserInfo.getInstance().getUserPhone());
            if (1 == UserInfo.getInstance().getUserType())  {
                phoneBindTitle.setText("绑定手机号");
            } else {
                phoneBindTitle.setText("修改手机号");
            }
        } else {
            phoneBindTxt.setText("还未绑定");
            phoneBindTitle.setText("绑定手机号");
        }

        logoutBtn = (Button)findViewById(R.id.btn_logout);
        myInfoBtn = (ImageButton)findViewById(R.id.myinfo_info);
        bindPhoneBtn = (ImageButton)findViewById(R.id.myinfo_bind_phone);

        myInfoBtn.setOnClickListener(btnClickListener);
        bindPhoneBtn.setOnClickListener(btnClickListener);
        logoutBtn.setOnClickListener(btnClickListener);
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
        return 24;
    }


    /**
     * Only reached from the phone button for user types other than 1 and 2. The title and text
     * depend on whether a phone is already stored. Cancel does nothing but close the dialog, and
     * the next button opens BindPhoneActivity.
     */
    private void showBindPhoneDialog(){
        MessageBox.MessageBoxHandler mLeftHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {

            }
        };
        MessageBox.MessageBoxHandler mRightHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {
                Intent intent = new Intent(MyInfoActivity.this,BindPhoneActivity.class);
                MyInfoActivity.this.startActivity(intent);
            }
        };
        String alertTxt, alertTitle, leftBtnTxt;
        if (StringUtils.isEmpty(UserInfo.getInstance().getUserPhone())) {
            alertTxt = "绑定手机号后，就有可能免费获得英语周报的一年订阅。";
            alertTitle = getResources().getString(R.string.bind_phone);
            leftBtnTxt = "取消";
        } else {
            alertTitle ="修改手机号";
            alertTxt = "是否修改绑定的手机号？";
            leftBtnTxt = "取消";
        }
        MessageBox.showInfo(MyInfoActivity.this, alertTitle,leftBtnTxt,"下一步",
                alertTxt,mLeftHandler,mRightHandler);
    }

    /**
     * Nothing is cleared unless the user confirms in the dialog; the keep-logged-in button does
     * nothing.
     */
    private void logout() {

        MessageBox.MessageBoxHandler mRightHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {
                // Stored login type, password and open id, the saved user info, the user cache and
                // the reward types are all reset before MainActivity is started with the logout
                // flag.
                PreferencesUtil.commit("key_loginType", -1);
                PreferencesUtil.commit("key_userPwd", "");
                PreferencesUtil.commit("key_userOpenId", "");
                UserInfo.saveUserInfo(null);
                UserCacher.clear();
                RewardsManage.resetRewardTypes();
                Intent intent = new Intent();
                intent.setClass(MyInfoActivity.this, MainActivity.class);
                ActivityManager manager = (ActivityManager) AppEngine.getInstance()
                        .getManager((byte) 0);
                // Ends the activity that ActivityManager holds under id 4 before this one
                // finishes, so neither stays on the back stack under the new MainActivity.
                manager.getActivity((byte) 4).finish();
                intent.putExtra("logout",true);
                startActivity(intent);
                finish();
            }
        };
        MessageBox.MessageBoxHandler mLeftHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {
                //不处理
            }
        };
        MessageBox.showInfo(MyInfoActivity.this, "提示", "保持登录", "确定",
                "确定退出登录吗？",mLeftHandler,mRightHandler);
    }

    /**
     * Shared by the back, logout, profile and phone buttons, and dispatches on the clicked view's
     * id; other ids are ignored.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_logout:
                    logout();
                    break;
                case R.id.imageViewGoBack:
                    finish();
                    break;
                case R.id.myinfo_info:
                    Intent intent = new Intent(MyInfoActivity.this,UserInfoActivity.class);
                    // Hands over this activity's messenger so the opened screen can post messages
                    // such as MSG_USER_NAME_CHANGED back to mHandler.
                    intent.putExtra("mess",messenger);
                    startActivity(intent);
                    break;
                case R.id.myinfo_bind_phone:
                    // Types 2 and 1 only get an information dialog with no handlers. For type 1
                    // the wording depends on whether a mail address is stored. Only the remaining
                    // types reach the bind or change dialog.
                    if (2 == UserInfo.getInstance().getUserType()) {
                        MessageBox.showInfo(MyInfoActivity.this, "提示", null,
                                "知道了", "其它畅言产品用户无法绑定手机号哦", null, null);
                    } else if (1 == UserInfo.getInstance().getUserType()) {
                        String showMsg;
                        if (StringUtils.isEmpty(UserInfo.getInstance().getUserMail())) {
                            showMsg = "亲，你的手机号为注册帐号，不能修改哟！";
                        } else {
                            showMsg = "亲，你是用手机号登录的，不能修改哟！";
                        }
                        MessageBox.showInfo(MyInfoActivity.this, "提示", null,
                                "知道了", showMsg, null, null);
                    }  else {
                        showBindPhoneDialog();
                    }
                    // Logged after every branch above, including the refusal dialogs.
                    StatService.onEvent(MyInfoActivity.this, "click_bind_phone", "default");
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_USER_NAME_CHANGED:
                nickNameTxt.setText(UserInfo.getInstance().getUserName());
                break;
        }
        // Returning false lets the Handler also run its own handleMessage, which the plain Handler
        // created in onCreate does not override.
        return false;
    }

    @Override
    public void onHandleMessage(Message msg) {
        switch  (msg.what) {
            // phone number bound successfully
            case 4:
                // msg.obj must be a String; it is stored in UserInfo and shown, and the title
                // switches to the change-number text.
                String phoneNum = (String) msg.obj;
                UserInfo.getInstance().setUserPhone(phoneNum);
                phoneBindTxt.setText(phoneNum);
                phoneBindTitle.setText("修改手机号");
                break;
        }
    }
}
