/*
 * Shows that a reset mail will be sent to the address passed in the "email" extra, with the
 * address drawn in a different color from the text around it. Both the back arrow and the OK
 * button only close the screen.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

public class RestPwdByEmailActivity extends BaseActivity {
    private Button ok;
    private TextView tips;
    private String email;
    private TextView mTitle = null;
    private ImageView mBackBtn = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        email = getIntent().getExtras().getString("email");
        setContentView(R.layout.layout_resetpwd_email);
        tips = (TextView)findViewById(R.id.reset_email_result);
        String showTxt = "您的邮箱" + this.email + "会收到一条含有重置密码的邮件，请登录该邮箱重置密码！";
        Spannable ss = new SpannableString(showTxt);
        ss.setSpan(new ForegroundColorSpan(0xff8B8B8B), 0, 4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xff1E7EEA), 4, email.length()+4, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new ForegroundColorSpan(0xff8B8B8B), email.length()+4, showTxt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tips.setText(ss);
        ok = (Button)findViewById(R.id.btn_reset_result);
        mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        mTitle = (TextView) findViewById(R.id.title);
        
        mTitle.setText(R.string.forget_password_title);
        mBackBtn.setOnClickListener(click2FinishListener);
        ok.setOnClickListener(click2FinishListener);
    }
    
    /**
     * A field initializer runs when the object is constructed, before onCreate, so the listener
     * already exists when onCreate attaches it to both views.
     */
    private View.OnClickListener click2FinishListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };
    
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
        return 21;
    }

}
