/*
 * Runs the last step of a password reset. It takes the phone number, code and user id from the
 * launching intent, checks the new password and its confirmation, and submits them through
 * NetworkManager.findStep3. On success it stores the encrypted new password in the local userpwd
 * table keyed by the phone number, closes the activities with ids 19 and 3, and finishes itself.
 * On failure it only shows the returned message.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.db.UserPwdTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;
import com.iflytek.elpmobile.utils.CryptoUtils;

public class RestPwdActivity extends BaseActivity implements View.OnClickListener {
    
    private EditText mNewPwdText = null;
    
    private EditText mConfrimPwdText = null;
    
    private LinearLayout mCompleteBtn = null;
    
    private ImageView mBackBtn = null;
    
    private TextView mTitle = null;
    
    private String phoneNum;
    
    private String codeNum;
    
    private String userId;
    
    private LoadingDialog mDialog = null;
    
    private PatternCheck mPatternChecker = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phoneNum = getIntent().getStringExtra("phone");
        codeNum = getIntent().getStringExtra("codeNum");
        userId = getIntent().getStringExtra("userId");
        // If any of the three extras is missing, finish() is called, but that does not end
        // onCreate, so the layout and listeners are still built.
        if (phoneNum == null || codeNum == null || userId == null) {
            finish();
        }
        setContentView(R.layout.layout_resetpwd);
        init();
        // These are created after init. Both are used only from changePwd, which runs on a click,
        // so they exist by the time they are needed.
        mDialog = new LoadingDialog(this);
        mPatternChecker = new PatternCheck(this);
    }
    
    private void init() {

        mNewPwdText = (EditText) findViewById(R.id.change_pwd_new_pwd);

        mConfrimPwdText = (EditText) findViewById(R.id.change_pwd_confirm_pwd);

        mCompleteBtn = (LinearLayout) findViewById(R.id.change_pwd_complete);

        mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);

        mTitle = (TextView) findViewById(R.id.title);

        mTitle.setText(R.string.change_pwd);

        mCompleteBtn.setOnClickListener(this);

        mBackBtn.setOnClickListener(this);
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
        return 20;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.imageViewGoBack:
                finish();
                break;

            case R.id.change_pwd_complete:
                changePwd();
                break;
                
            default:
                break;
        }
    }
    
    /**
     * The checks run in this order: new password, confirmation, equality. Each one returns early
     * on failure. Neither value is trimmed, so "abc " and "abc" count as different.
     */
    private void changePwd() {
        final String newPwd = mNewPwdText.getText().toString();
        String confirmPwd = mConfrimPwdText.getText().toString();
        if (!mPatternChecker.checkNewPassword(newPwd)) {
            return;
        }
        if (!mPatternChecker.checkEnsurePassword(confirmPwd)) {
            return;
        }
        if (!mPatternChecker.checkPasswordEqual(newPwd, confirmPwd)) {
            return;
        }
        mDialog.showDialog("正在修改...");
        ((NetworkManager) AppEngine.getInstance().getManager(
                (byte) 1)).findStep3(userId, codeNum, newPwd, new ResponseHandler.commitRestPwd() {
            
            @Override
            public void onCommitSuccess() {
                mDialog.dismissDialog();
                CustomToast.showToast(RestPwdActivity.this, "修改成功", 1000);
                UserPwdTableManager tManager = (UserPwdTableManager) ((DBManager) AppEngine
                        .getInstance().getManager((byte) 2))
                        .getTableManager("userpwd");
                // Keyed by the phone number from the intent, mirroring how registration keys the
                // same table by account string.
                tManager.insertPwd(phoneNum, CryptoUtils.encrypt(newPwd));
                ((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).finishActivity((byte)19);
                ((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).finishActivity((byte)3);
                finish();
            }
            
            @Override
            public void onCommitFailed(String errorDescription) {
                mDialog.dismissDialog();
                // On failure the screen stays open with both fields kept, so the user can edit and
                // submit again.
                CustomToast.showToast(RestPwdActivity.this, errorDescription, 1000);
            }
        });
    }
    
}
