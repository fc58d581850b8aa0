/*
 * A TextView whose String text is parsed by ExpressionUtil.prase into a SpannableStringBuilder
 * before display.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.faceicon;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 带表情的TextView
 *
 */
public class FaceIconTextView extends TextView {
	
	private Context mContext = null;
	
	public FaceIconTextView(Context context) {
		super(context);
		this.mContext = context;
	}

	public FaceIconTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public FaceIconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	/**
	 * This overloads rather than overrides TextView.setText(CharSequence), so the parsing happens
	 * only when the argument's static type is String; the parsed builder is then handed to the
	 * CharSequence version.
	 */
	public void setText(String str) {
		SpannableStringBuilder ssb = ExpressionUtil.prase(mContext, this, str);
		setText(ssb);
	}
}
