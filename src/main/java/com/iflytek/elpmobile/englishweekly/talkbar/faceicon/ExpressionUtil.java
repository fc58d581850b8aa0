/*
 * Turns face codes in text into inline images. A regex finds each bracketed code, a lookup maps it
 * to a drawable, and an ImageSpan over the code's characters shows the picture in their place. The
 * characters stay in the builder, so copying or saving the text keeps the codes.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.faceicon;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情工具：文字中的表情码（如 [p01]）换成表情图片
 */
public class ExpressionUtil {

	/** 表情码：组名（一个小写字母）加两位编号，放在方括号里 */
	static final Pattern FACE_PATTERN = Pattern.compile("\\[[a-z]\\d{2}\\]");

	/** 表情码，与 FACE_RES 一一对应 */
	static final String[] FACE_CODES = { "[p01]", "[p02]", "[p03]", "[p04]",
			"[p05]", "[p06]", "[p07]", "[p08]", "[p09]", "[p10]", "[p11]",
			"[p12]", "[p13]", "[p14]", "[p15]", "[p16]", "[p17]", "[p18]",
			"[p19]", "[p20]" };

	/**
	 * Must match FACE_CODES in length and order, because getFaceRes pairs the two arrays by index.
	 */
	static final int[] FACE_RES = { R.drawable.face_p01, R.drawable.face_p02,
			R.drawable.face_p03, R.drawable.face_p04, R.drawable.face_p05,
			R.drawable.face_p06, R.drawable.face_p07, R.drawable.face_p08,
			R.drawable.face_p09, R.drawable.face_p10, R.drawable.face_p11,
			R.drawable.face_p12, R.drawable.face_p13, R.drawable.face_p14,
			R.drawable.face_p15, R.drawable.face_p16, R.drawable.face_p17,
			R.drawable.face_p18, R.drawable.face_p19, R.drawable.face_p20 };

	/**
	 * 解析文字中的表情码，换成与文字同高的图片；未知的码保留原文
	 * @param context
	 * @param textView 显示文字的控件，用它的字号定图片大小
	 * @param str 可为null
	 * @return
	 */
	public static SpannableStringBuilder prase(Context context, TextView textView, String str) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(str == null ? "" : str);
		// Images are squares 1.3 times the text size in pixels; for example, 20 px text gives 26
		// px images.
		int size = (int) (textView.getTextSize() * 1.3f);
		Matcher matcher = FACE_PATTERN.matcher(ssb);
		// A code that fits the pattern but is not listed, such as [q01], gets resId 0 and stays as
		// plain text.
		while (matcher.find()) {
			int resId = getFaceRes(matcher.group());
			if (resId == 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(resId);
			drawable.setBounds(0, 0, size, size);
			// ALIGN_BOTTOM places the image on the line's bottom. Exclusive spans do not grow when
			// text is typed at their edges.
			ssb.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
					matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	/**
	 * 表情码对应的图片，没有则返回0
	 */
	static int getFaceRes(String code) {
		// Linear search over the table; the first equal code wins.
		for (int i = 0; i < FACE_CODES.length; i++) {
			if (FACE_CODES[i].equals(code)) {
				return FACE_RES[i];
			}
		}
		return 0;
	}
}
