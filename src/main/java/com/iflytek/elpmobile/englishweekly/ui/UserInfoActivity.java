/*
 * Shows and edits the signed-in user's profile (nickname, sex, grade, birthday and head portrait),
 * starting from the values held in the UserInfo singleton. Each edit dialog changes only the
 * on-screen labels and the local fields userSex, userBirthday and mHeadImage. commitUserInfo then
 * compares those against the singleton and uploads a new UserInfo through NetworkManager. On
 * success it overwrites the singleton, notifies other screens through Messenger and
 * ActivityManager messages, and finishes the activity. Head-portrait picking and cropping goes
 * through CropHelper, which reports back via onActivityResult and then onHeadBizChanged.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.component.DatePickerDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.SinglePickerDialog;
import com.iflytek.elpmobile.englishweekly.user.ui.cropimage.CropHelper;
import com.iflytek.elpmobile.englishweekly.user.usermanager.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PatternCheck;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.TimeFormatter;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener,
        CropHelper.HeadBizChangeListener, Handler.Callback {

    public final static String TAG = "UserInfoActivity";

    public final static String EMAIL_EMPTY = "请退出应用重新进入！";

    private TextView mSex = null;
    private RelativeLayout mSexLayout = null;
    private TextView mGrade = null;
    private RelativeLayout mGradeLayout = null;
    // 显示用户名
    private TextView mUserNameTextView;
    // 显示出生日期
    private TextView mShowBirth;

    private RelativeLayout mNameLayout = null;

    private ImageView mBackBtn = null;
    // 修改出生日期
    private RelativeLayout mBirthdayBtn = null;
    // 确定提交修改
    private Button mBtnOk;
    /**
     * Snapshots of the singleton taken when the activity is constructed; the dialogs overwrite
     * these working copies, and checkIsChangeInfo compares them with the singleton again. Sex
     * codes here are 0 for male, 1 for female, and anything else (2 when set by changSex) for
     * undisclosed.
     */
    private int userSex = UserInfo.getInstance().getUserSex();
    private String userName = UserInfo.getInstance().getUserName();
    private String userBirthday = UserInfo.getInstance().getUserBirthday();
    /**
     * Used only by commitUserInfo to validate the nickname; the nickname dialog validates with the
     * separate mPatternChecker instead.
     */
    private PatternCheck mChecker = new PatternCheck(this);
    private PatternCheck mPatternChecker;
    LoadingDialog mDialog;
    /**
     * Built fresh for each commit and sent to the server; the singleton is only replaced with the
     * server's returned UserInfo, never with this object.
     */
    UserInfo infoTemp;

    RadioButton sexMale;
    RadioButton sexFeMale;
    RadioButton sexSecrt;
    Button positiveBtn;
    Button negativeBtn;
    Dialog dialog;
    EditText userNameTemp;
    /**
     * Destination onHeadBizChanged writes the cropped bitmap to; it starts empty and nothing in
     * this class reassigns it.
     */
    private String headPath = "";
    private CropHelper mCropHelper = null;

    private ImageView mUserHeadImage = null;
    private File mHeadImage = null;

    /**
     * Set once a cropped portrait arrives, so a head change alone counts as a modification in
     * checkIsChangeInfo.
     */
    private boolean mChangeHeadImg = false;

    private TextView mTitle = null;
    /**
     * Optional Messenger passed in by the launching screen under the extra "mess"; when present it
     * receives a what=0 message after a successful commit.
     */
    private Messenger mess;
    private Messenger messBirthday;

    private Handler hand;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before setContentView and initUI because nothing in the UI depends on it; it may be
        // null if the caller sent no extra.
        mess = (Messenger) getIntent().getParcelableExtra("mess");
        // Handler bound to this activity's handleMessage, so messages posted to hand or
        // messBirthday are processed on the main thread.
        hand = new Handler(this);
        messBirthday = new Messenger(hand);
        mDialog = new LoadingDialog(this);
        setContentView(R.layout.layout_userinfo);
        initUI();

        // Builds the temporary crop file path as the temp directory followed by "cache.jpg" and
        // registers it with HeadPortraitBiz together with the portrait directory; onHeadBizChanged
        // later reads that temp path back as the file to upload.
        String headFileTmpName = "cache.jpg";
        String headPortraitDir = BaseGlobalVariablesUtil.getHeadPortraitPath();
        String headTmpDir = BaseGlobalVariablesUtil.getELPTempPath();
        headFileTmpName = headTmpDir + headFileTmpName;
        HeadPortraitBiz.getInstance().setPath(headFileTmpName, headPortraitDir);

        mPatternChecker = new PatternCheck(this);
    }

    /**
     * Binds views, wires every clickable row to onClick and fills the labels from the snapshot
     * fields and the singleton.
     */
    private void initUI() {
        mUserNameTextView = (TextView) findViewById(R.id.userinfo_username_edittext);

        mSex = (TextView) findViewById(R.id.sex);
        mSexLayout = (RelativeLayout) findViewById(R.id.sex_layout);

        mGrade = (TextView) findViewById(R.id.grade);
        mGradeLayout = (RelativeLayout) findViewById(R.id.grade_layout);

        mNameLayout = (RelativeLayout) findViewById(R.id.userinfo_username_layout);
        mBirthdayBtn = (RelativeLayout) findViewById(R.id.btn_changebirth);
        mBtnOk = (Button) findViewById(R.id.btn_userinfo_ok);
        mShowBirth = (TextView) findViewById(R.id.show_birth);
        mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        mUserHeadImage = (ImageView) findViewById(R.id.setting_head_portrait);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(R.string.edit_myinfo);
        mUserHeadImage.setOnClickListener(this);
        mBirthdayBtn.setOnClickListener(this);
        mNameLayout.setOnClickListener(this);
        mUserNameTextView.setText(userName);
        mSexLayout.setOnClickListener(this);
        if (userSex == 0) {
            mSex.setText("男");
        } else if (userSex == 1) {
            mSex.setText("女");
        } else {
            mSex.setText("保密");
        }

        mGradeLayout.setOnClickListener(this);
        // An empty stored grade is shown as the first grade, so committing without touching the
        // grade can still count as a change when the stored grade is empty.
        mGrade.setText(StringUtils.isEmpty(UserInfo.getInstance().getUserGrade()) ? "一年级"
                : UserInfo.getInstance().getUserGrade());

        userBirthday = UserInfo.getInstance().getUserBirthday();
        mShowBirth.setText(userBirthday);
        mBtnOk.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        // The head image is loaded asynchronously by Universal Image Loader from the stored head
        // URI; with no stored head the layout's default image stays.
        if (!StringUtils.isEmpty(UserInfo.getInstance().getUserHead())) {
            ImageLoader.getInstance().displayImage(UserInfo.getInstance().getUserHead(),
                    mUserHeadImage);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewGoBack:
                finish();
                break;
            case R.id.btn_userinfo_ok:
                commitUserInfo();
                break;
            case R.id.setting_head_portrait:
                // Users whose type is 2 or 3 may not change the portrait or the nickname; they
                // only get an info box.
                if (3 == UserInfo.getInstance().getUserType() ||
                        2 == UserInfo.getInstance().getUserType()) {
                    MessageBox.showInfo(this, "通过微博、QQ和讯飞畅言账号登录的用户无法修改头像。");
                } else {
                    // A new CropHelper is created on each tap; the result is handled by a separate
                    // instance in onActivityResult.
                    mCropHelper = new CropHelper(this);
                    mCropHelper.popSelectDialog("修改头像");
                }
                break;
            case R.id.userinfo_username_layout:
                if (3 == UserInfo.getInstance().getUserType() ||
                        2 == UserInfo.getInstance().getUserType()) {
                    MessageBox.showInfo(this, "通过微博、QQ和讯飞畅言账号登录的用户无法修改昵称。");
                } else {
                    changUserName();
                }
                break;
            case R.id.sex_layout:
                changSex();
                break;
            case R.id.grade_layout:
                changeGrade();
                break;
            case R.id.btn_changebirth:
                changeBirthday();
                break;
            default:
                break;
        }
    }

    /**
     * Shared dismiss handler for the nickname and sex dialogs; it clears the dialog field so a
     * later dialog can replace it. The OK buttons call performClick on the cancel button to close
     * through this same path.
     */
    private View.OnClickListener dialogDismissListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
        }
    };

    /**
     * 修改用户名
     */
    private void changUserName() {

        View view = LayoutInflater.from(UserInfoActivity.this)
                .inflate(R.layout.userinfo_nickname, null);

        userNameTemp = (EditText) view.findViewById(R.id.input_text);
        negativeBtn = (Button) view.findViewById(R.id.input_cancel);
        positiveBtn = (Button) view.findViewById(R.id.input_ok);

        userNameTemp.setText(mUserNameTextView.getText());
        String nameTemp = mUserNameTextView.getText().toString();
        userNameTemp.setSelection(nameTemp == null ? 0 : nameTemp.length());
        negativeBtn.setOnClickListener(dialogDismissListener);

        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (mPatternChecker.checkUserName(userNameTemp.getText().toString())) {

                    mUserNameTextView.setText(userNameTemp.getText());
                    negativeBtn.performClick();
                }
            }
        });

        dialog = new Dialog(UserInfoActivity.this, R.style.TransparentDialog);

        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * 改变性别
     */
    private void changSex() {

        View view = LayoutInflater.from(UserInfoActivity.this).inflate(
                R.layout.sex_choice, null);

        sexMale = (RadioButton) view.findViewById(R.id.sex_male);
        sexFeMale = (RadioButton) view.findViewById(R.id.sex_female);
        sexSecrt = (RadioButton) view.findViewById(R.id.sex_secrt);

        if (userSex == 0) {
            sexMale.setChecked(true);
        } else if (userSex == 1) {
            sexFeMale.setChecked(true);
        } else {
            sexSecrt.setChecked(true);
        }

        negativeBtn = (Button) view.findViewById(R.id.input_cancel);
        positiveBtn = (Button) view.findViewById(R.id.input_ok);

        negativeBtn.setOnClickListener(dialogDismissListener);

        positiveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (sexFeMale.isChecked()) {

                    System.out.println("女");

                    mSex.setText("女");
                    userSex = 1;
                } else if (sexMale.isChecked()) {

                    mSex.setText("男");
                    userSex = 0;
                } else {

                    mSex.setText("保密");

                    userSex = 2;
                }

                negativeBtn.performClick();
            }
        });

        dialog = new Dialog(UserInfoActivity.this, R.style.MyDialog);

        dialog.setContentView(view);
        dialog.show();
    }

    /**
     * Offers twelve grade labels with the current label preselected; the choice is written only to
     * mGrade, whose text is what commitUserInfo compares and uploads.
     */
    private void changeGrade() {
        ArrayList<String> gradeList = new ArrayList<String>();
        gradeList.add("一年级");
        gradeList.add("二年级");
        gradeList.add("三年级");
        gradeList.add("四年级");
        gradeList.add("五年级");
        gradeList.add("六年级");
        gradeList.add("七年级");
        gradeList.add("八年级");
        gradeList.add("九年级");
        gradeList.add("高一");
        gradeList.add("高二");
        gradeList.add("高三");
        SinglePickerDialog picker = new SinglePickerDialog(this, new SinglePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(String selected) {
                mGrade.setText(selected);
            }
        }, mGrade.getText().toString(), gradeList);
        picker.show();
    }

    /**
     * 更改生日
     */
    private void changeBirthday() {
        // Expects the form year/month/day with a one-based month; for example "2008/3/15" seeds
        // the picker with 2008, 2, 15 because the picker months are zero-based.
        String[] birthday = userBirthday.split("/");
        int year;
        int month;
        int day;
        try {
            year = Integer.parseInt(birthday[0]);
            month = Integer.parseInt(birthday[1]) - 1;
            day = Integer.parseInt(birthday[2]);
        } catch (Exception e) {
            Calendar c = Calendar.getInstance();
            year = c.get(Calendar.YEAR);
            month = c.get(Calendar.MONTH);
            day = c.get(Calendar.DAY_OF_MONTH);
        }

        DatePickerDialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

                // The picker month is zero-based, so one is added before the future-date check and
                // before formatting. Dates are stored unpadded, e.g. 2008/3/5.
                if (TimeFormatter.checkBeyondToday(year, monthOfYear + 1, dayOfMonth)) {
                    CustomToast.showToast(UserInfoActivity.this, "生日日期为无效日期", 1000);
                } else {
                    userBirthday = year + "/" + (monthOfYear + 1) + "/" + dayOfMonth;
                    mShowBirth.setText(userBirthday);
                }

            }
        }, year, month, day);
        datePicker.myShow();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Baidu Mobile Statistics page tracking; paired with StatService.onPause in onPause.
        StatService.onResume(this);
    }


    /**
     * Returns true when a new portrait was cropped or any of nickname, sex, birthday or grade
     * differs from the singleton. Strings are compared with StringUtils.isEqual rather than ==.
     */
    private boolean checkIsChangeInfo(String userName, String time, int sex, String grade) {
        return mChangeHeadImg || !StringUtils.isEqual(userName, UserInfo.getInstance().getUserName()) ||
                sex != UserInfo.getInstance().getUserSex() ||
                !StringUtils.isEqual(time, UserInfo.getInstance().getUserBirthday()) ||
                !StringUtils.isEqual(grade, UserInfo.getInstance().getUserGrade());
    }

    /**
     * Validates and uploads the edited profile. The order is: a missing user id shows a restart
     * hint; no change shows a toast; the nickname must pass validation; then the request is sent
     * with a loading dialog shown.
     */
    private void commitUserInfo() {
        String username = mUserNameTextView.getText().toString().trim();
        // The trimmed label text replaces the userName field, so the change check and the upload
        // both use the trimmed nickname.
        userName = username;

        if (StringUtils.isEmpty(UserInfo.getInstance().getUserId())) {

            MessageBox.showInfo(this, EMAIL_EMPTY);
        } else {

            //修改信息时判断是其中某一项有变化
            if (!checkIsChangeInfo(userName, userBirthday, userSex, mGrade.getText().toString())) {
                CustomToast.showToast(this, "您还没有修改任何信息！", 1000);
            } else {
                boolean checkResult = false;
                // Type 2 and 3 users skip nickname validation because their nickname cannot be
                // edited here.
                if (3 == UserInfo.getInstance().getUserType() ||
                        2 == UserInfo.getInstance().getUserType()) {
                    checkResult = true;
                } else {
                    checkResult = mChecker.checkUserName(userName);
                }

                if (checkResult) {
                    mDialog.showDialog("正在修改...");
                    infoTemp = new UserInfo();
                    infoTemp.setUserId(UserInfo.getInstance().getUserId());
                    infoTemp.setUserName(userName);
                    infoTemp.setUserSex(userSex);
                    infoTemp.setUserBirthday(userBirthday);
                    // The existing head URL is carried over; a new portrait travels separately as
                    // mHeadImage, which stays null unless onHeadBizChanged has run.
                    infoTemp.setUserHead(UserInfo.getInstance().getUserHead());
                    infoTemp.setUserGrade(mGrade.getText().toString());
                    // Manager id 1 is cast to NetworkManager; the response handler callbacks below
                    // dismiss the loading dialog in both outcomes.
                    NetworkManager manager = (NetworkManager) AppEngine
                            .getInstance().getManager((byte) 1);
                    manager.commitUserInfo(infoTemp, mHeadImage,
                            new ResponseHandler.commitUserInfoResponseHandler() {
                                @Override
                                public void onCommitSuccess(UserInfo userInfo) {
                                    mDialog.dismissDialog();

                                    // The old grade, head and name must be captured before
                                    // changeUserInfo replaces the singleton, otherwise the
                                    // comparisons below would always see equal values.
                                    String tmpGrade = UserInfo.getInstance().getUserGrade();
                                    String tmpHead = UserInfo.getInstance().getUserHead();
                                    String tmpUserName = UserInfo.getInstance().getUserName();

                                    UserInfo.changeUserInfo(userInfo);
                                    Message message = new Message();
                                    message.what = 0;
                                    try {
                                        // The what=0 notice goes only to a caller that supplied a
                                        // Messenger; a RemoteException is printed and does not
                                        // stop the rest of the success path.
                                        if (mess != null)
                                            mess.send(message);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                    // Activity id 4 is sent what=3 when the head or the nickname
                                    // changed, and what=17 when the grade changed; both messages
                                    // go out if both kinds changed.
                                    if (!StringUtils.isEqual(tmpHead, userInfo.getUserHead()) || !StringUtils.isEqual(tmpUserName, userInfo.getUserName())) {
                                        Message msg = Message.obtain();
                                        msg.what = 3;
                                        ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).
                                                sendMessageByActivityId((byte) 4, msg);
                                    }
                                    if (!StringUtils.isEqual(tmpGrade, userInfo.getUserGrade())) {
                                        Message msg = Message.obtain();
                                        msg.what = 17;
                                        ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).
                                                sendMessageByActivityId((byte) 4, msg);
                                    }

                                    RewardsManage.changeInfo(UserInfoActivity.this);

                                    // Finishing is the last success step, after the singleton, the
                                    // listeners and RewardsManage have been updated.
                                    UserInfoActivity.this.finish();
                                }

                                @Override
                                public void onCommitFailed(String msg) {
                                    // On failure the activity stays open with the edits intact, so
                                    // the user can press OK again.
                                    mDialog.dismissDialog();
                                    CustomToast.showToast(UserInfoActivity.this, "网络君不给力~", 1000);
                                }
                            });
                }
            }
        }
    }

    @Override
    public byte activityId() {
        // Identifier this activity reports to BaseActivity; other screens address activities by
        // such ids, as the success path does with id 4.
        return 39;
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:

                userBirthday = (String) msg.obj;

                mShowBirth.setText(userBirthday);
                break;

            default:
                break;
        }

        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is passed to a new CropHelper that reports the cropped bitmap to
        // onHeadBizChanged; 2111 is forwarded unchanged. The -1 check below is Activity.RESULT_OK.
        new CropHelper(this, this).handleResult(this, requestCode,
                resultCode, data, 2111);

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == -1) {
            Log.d(TAG, "Main receive capture result ok");
        }
    }

    @Override
    public void onHeadBizChanged(Bitmap bmp) {
        // Marking the change first means a commit will send the portrait even if saving to
        // headPath below fails.
        mChangeHeadImg = true;
        File file = new File(headPath);
        // The bitmap is written as JPEG at quality 100 only when the target file does not already
        // exist; file errors are only logged, and the preview and upload file are still set
        // afterwards.
        if (file != null && !file.exists()) {
            try {
                file.createNewFile();
                OutputStream outStream = new FileOutputStream(file);
                bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
                outStream.flush();
                outStream.close();
            } catch (FileNotFoundException e) {
                Logger.d("DialogTestActivity", "FileNotFoundException");
            } catch (IOException e) {
                Logger.d("DialogTestActivity", "IOException");
            }
        }
        // The preview shows a rounded copy, while the upload uses the temporary crop file
        // registered in onCreate, not headPath.
        mUserHeadImage.setImageBitmap(BitmapUtils.toRoundBitmap(bmp));
        mHeadImage = new File(HeadPortraitBiz.getInstance().getTempFilePath());
    }
}
