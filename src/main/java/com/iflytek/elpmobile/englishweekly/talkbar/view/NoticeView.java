/*
 * Draws a badge: the inflated notice layout, whose text shows a number over an image whose
 * background the caller sets. The child views are found once in initView and updated through the
 * two setters.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

public class NoticeView extends LinearLayout {
    private Context mContext;
    private TextView mTextView;
    private ImageView mImageView;
    public NoticeView(Context context) {
        this(context, null);
    }

    public NoticeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView();
    }

    private void initView() {
        // Inflated without a parent, then added with MATCH_PARENT params so it fills this view.
        // The lookups below work only after addView.
        View child = LayoutInflater.from(mContext).inflate(R.layout.notcie_layout, null);
        LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(child, chilidLp);
        this.mTextView = (TextView) this.findViewById(R.id.notice_text);
        this.mImageView = (ImageView) this.findViewById(R.id.notice_img);
    }

    public void setNoticeNum(int num){
        // Converted with String.valueOf because TextView.setText(int) would treat the number as a
        // string resource id.
        this.mTextView.setText(String.valueOf(num));
    }

    public void setNoticeBackgroung(int resid){
        this.mImageView.setBackgroundResource(resid);
    }
}
