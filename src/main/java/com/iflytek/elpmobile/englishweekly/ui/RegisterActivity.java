/*
 * Collects a nickname, an account (email or phone number), a password and an optional head
 * picture, then registers through NetworkManager. register validates the fields and lets
 * PatternCheck classify the account: result 1 calls register directly and, on success, saves the
 * login info and the encrypted password before gotoMain opens MainActivity; result 0 calls
 * commitPhone and then hands every field to VerCodeActivity. The head picture comes from
 * CropHelper: onClick opens the picker, onActivityResult passes the result to a new CropHelper,
 * and onHeadBizChanged stores the file in mHeadImage for either call. mHandler delays the
 * RewardsManage calls until after gotoMain has started MainActivity.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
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
import com.iflytek.elpmobile.englishweekly.user.ui.cropimage.CropHelper;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.CryptoUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;

/**
 * 用户注册提交信息页面
 */
public class RegisterActivity extends BaseActivity implements
        View.OnClickListener ,CropHelper.HeadBizChangeListener,Handler.Callback{

    public final static String TAG = "RegisterActivity";

    /**
     * Intent extra keys read in initUI; the BUNDLE_USERNAME value fills the account field
     * (mUserMail), not the nickname field.
     */
    public static final String BUNDLE_USERNAME = "userName";

    public static final String BUNDLE_PASSWORD = "password";

    private Button mBtnRegisterOk;

    private EditText mUserName;

    private EditText mUserMail;

    private EditText mUserPwd;

    private ImageView mBackBtn = null;

    private TextView mTitle = null;

    private CropHelper mCropHelper = null;

    private ImageView mUserHeadImage = null;

    /**
     * Picture file sent with either registration call; it stays null until onHeadBizChanged runs.
     */
    private File mHeadImage = null;
    private ImageView pwdVisibilityChangeBtn;
    private ImageView emailClearBtn;

    private PatternCheck mChecker;
    
    /**
     * Built in onCreate with this activity as its Callback, so posted messages arrive in
     * handleMessage.
     */
    private Handler mHandler = null;
    
    /**
     * Message code posted by gotoMain and matched in handleMessage.
     */
    private final static int SIGN = 3;
    
    LoadingDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_register);
        mChecker = new PatternCheck(this);
        mDialog = new LoadingDialog(this);
        mHandler = new Handler(this);
        
        initUI();
        
        // 头像所需
        String tempFilePath = BaseGlobalVariablesUtil.getELPTempPath()
                + "cache.jpg";
        String rootDirPath = BaseGlobalVariablesUtil.getHeadPortraitPath();
        HeadPortraitBiz.getInstance().setPath(tempFilePath, rootDirPath);
    }

    private void initUI(){
        mBtnRegisterOk = (Button)findViewById(R.id.btn_register_ok);
        mUserName = (EditText)findViewById(R.id.register_name);
        mUserMail = (EditText)findViewById(R.id.register_email);
        mUserPwd = (EditText)findViewById(R.id.register_pwd);
        mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        pwdVisibilityChangeBtn = (ImageView) findViewById(R.id.register_pwd_visible);
        emailClearBtn = (ImageView) findViewById(R.id.register_email_clear);
        pwdVisibilityChangeBtn.setOnClickListener(this);
        emailClearBtn.setOnClickListener(this);
        mTitle = (TextView)findViewById(R.id.title);
       
        
        mTitle.setText(R.string.new_register);
        mBackBtn.setOnClickListener(this);
        mBtnRegisterOk.setOnClickListener(this);
      
        // head image
        mUserHeadImage = (ImageView) findViewById(R.id.register_head_portrait);

        mUserHeadImage.setOnClickListener(this);
        
        // Shows the clear button only while the account field has text. It is registered before
        // the intent prefill below, so a prefilled account also shows the button.
        mUserMail.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    emailClearBtn.setVisibility(View.VISIBLE);
                } else {
                    emailClearBtn.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Same rule for the password visibility button, which is hidden while the password is
        // empty.
        mUserPwd.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    pwdVisibilityChangeBtn.setVisibility(View.VISIBLE);
                } else {
                    pwdVisibilityChangeBtn.setVisibility(View.GONE);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        
        // Prefills from the launching intent; empty or missing values leave the fields untouched.
        String comeinUserName = this.getIntent().getStringExtra(BUNDLE_USERNAME);
        String comeinPassword = this.getIntent().getStringExtra(BUNDLE_PASSWORD);
        if(!StringUtils.isEmpty(comeinUserName)){
        	mUserMail.setText(comeinUserName);
        }
        if(!StringUtils.isEmpty(comeinPassword)){
        	mUserPwd.setText(comeinPassword);
        }
    }

    /**
     * The nickname and account are trimmed, but the password is not, so leading or trailing spaces
     * stay part of it. A failed nickname or password check returns before any dialog or network
     * call.
     */
    private void register(){
        final String username = mUserName.getText().toString().trim();
        final String email = mChecker.formatMail(mUserMail.getText().toString().trim());
        final String password = mUserPwd.getText().toString();
        if(!mChecker.checkUserName(username)){
          return;
        } else if(!mChecker.checkPassword(password))
        {
           return ;
        }

        // checkLoginUser checks whether email input is phone or email address
        int result = mChecker.checkLoginUser(email);
        // Result 1 takes the direct registration path and result 0 the phone path. Any other value
        // falls through both branches, so nothing is shown and no request is sent.
        if (result == 1)
        {
            // Both callbacks below dismiss this dialog before doing anything else.
            mDialog.showDialog(getResources().getString(R.string.register_ing));
            ((NetworkManager) AppEngine.getInstance().getManager(
                    (byte) 1)).register(username, email,password,mHeadImage,
                    new ResponseHandler.RegisterHandler() {
                        @Override
                        public void onRegisterSuccess(
                                UserInfo info) {
                        	mDialog.dismissDialog();
                        	CustomToast.showToast(RegisterActivity.this, "注册成功", 1000);
                            // 保存登录信息，并将加密后的密码存入数据库
                            info.setUserLoginType(0);
                            info.setUserLoginType(0);
                            // The login info is saved with the plain password, while the local
                            // userpwd table gets the encrypted password keyed by the account
                            // string after formatMail and trim.
                            UserInfo.saveLoginInfo(password,info);

                            UserPwdTableManager tManager = (UserPwdTableManager) ((DBManager) AppEngine
                                    .getInstance().getManager((byte) 2))
                                    .getTableManager("userpwd");
                            tManager.insertPwd(email, CryptoUtils.encrypt(password));

                            // Runs only after both saves have been made.
                            gotoMain();

                        }

                        @Override
                        public void onRegisterFailed(String errorDescription) {
                        	mDialog.dismissDialog();
                			CustomToast.showToast(RegisterActivity.this, errorDescription, 0);
                            //message 里包含‘成功’就直接finish
                			if(errorDescription!=null && errorDescription.contains("成功")){
                				finish();
                			}
                        }
                    });
            
        } else if (result == 0)  // 手机号注册，先获取验证码
        {
            // The account string is sent as the phone number, together with the nickname, password
            // and picture.
            mDialog.showDialog("正在获取验证码…");
            ((NetworkManager) AppEngine.getInstance().getManager(
                    (byte) 1)).commitPhone(username,email,password,mHeadImage,
                    new ResponseHandler.registerPhoneHandler() {
                        @Override
                        public void onRegisterSuccess(String verCode) {
                        	mDialog.dismissDialog();
                            // This activity is not finished here, so it remains open beneath
                            // VerCodeActivity.
                            Intent intent = new Intent(RegisterActivity.this,VerCodeActivity.class);//跳转
                            intent.putExtra("phone", email);
                            // VerCodeActivity receives the phone number, choice 0, the nickname,
                            // the plain password and the picture path.
                            intent.putExtra("choice", 0);
                            intent.putExtra("username", username);
                            intent.putExtra("password", password);
                            // If no picture was chosen, the extra is the literal string "null"
                            // rather than being left out. For example, registering without tapping
                            // the head image sends image="null".
                            if(mHeadImage != null){
                                intent.putExtra("image", mHeadImage.getPath());
                            }else{
                                intent.putExtra("image", "null");
                            }
                            startActivity(intent);
                        }

                        @Override
                        public void onRegisterFailed(String msg) {
                        	mDialog.dismissDialog();
                        	CustomToast.showToast(RegisterActivity.this, msg, 1000);
                        }
                    });
        }

    }
    
    /**
     * Order of steps: SIGN is posted to fire 200 ms later, the activity with id 4 is closed,
     * MainActivity is started, the activity with id 1 is closed and this screen finishes. The
     * delayed message therefore runs after all of these steps, still with this activity as its
     * context.
     */
    private void gotoMain() {
        mHandler.sendEmptyMessageDelayed(SIGN, 200);// 签到
        
        ((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).finishActivity((byte)4);
        
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        ((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).finishActivity((byte)1);
        finish();
    }
    
    @Override
    public void onBackPressed() {
        finish();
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

    /**
     * 处理照片结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A fresh CropHelper, given this activity as its HeadBizChangeListener, handles every
        // result with the fixed value 2111. This is how a picked picture can reach
        // onHeadBizChanged.
        new CropHelper(this, this).handleResult(this, requestCode,
                resultCode, data, 2111);
        super.onActivityResult(requestCode, resultCode, data);

        // A successful result is only logged here; the picture itself is handled by CropHelper
        // above.
        if (resultCode == RESULT_OK) {
            Log.d(TAG, "Main receive capture result ok");
        }
    }
    @Override
    public byte activityId() {
        return 2;
    }

    /**
     * 回调提供头像内容（本地路径）
     */
    @Override
    public void onHeadBizChanged(Bitmap bmp) {
        // The preview is shown as a round bitmap, but mHeadImage points at HeadPortraitBiz's temp
        // file path and not at the rounded image.
        mUserHeadImage.setImageBitmap(BitmapUtils.toRoundBitmap(bmp));
        mHeadImage = new File(HeadPortraitBiz.getInstance().getTempFilePath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewGoBack:
                finish();
                break;
            case R.id.register_head_portrait: // 头像选择
                // A new CropHelper is created on every tap, and the picker's outcome returns
                // through onActivityResult.
                mCropHelper = new CropHelper(this);
                mCropHelper.popSelectDialog("添加头像");
                break;
            case R.id.register_pwd_visible:
            	// Switches between two fixed input types and swaps the icon to match. An input
            	// type that is neither value is left as it is.
            	if (mUserPwd.getInputType() == 0x00000081) {
					mUserPwd.setInputType(0x00000091);
					pwdVisibilityChangeBtn.setImageResource(R.drawable.ic_pwd_visible);
				} else if (mUserPwd.getInputType() == 0x00000091) {
					mUserPwd.setInputType(0x00000081);
					pwdVisibilityChangeBtn.setImageResource(R.drawable.ic_pwd_unvisible);
				}
				// In every case the cursor is moved to the end of the password.
				Editable etable = mUserPwd.getText();
				Selection.setSelection(etable, etable.length());
				
            	break;
            case R.id.register_email_clear:
                // Clearing the field also fires the account watcher, which hides this button.
                mUserMail.setText("");
                break;
            case R.id.btn_register_ok:
            	// All validation and branching happen in register.
            	register();
            	break;
            default:
                break;
        }
    }

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case SIGN:
			//签到
			//调用签到和打开应用接口
			RewardsManage.sign(this);				
			// Both reward calls run once per successful direct registration, triggered by the
			// single SIGN message from gotoMain.
			RewardsManage.openApp(this);
			break;
		default:
			break;
		}
		// Returning false lets the Handler's own handleMessage run too; the plain Handler created
		// in onCreate does nothing there.
		return false;
	}

    
}
