/*
 * Large-cover variant of ResCoverImgView that supplies the res_big_cover_view layout, which the
 * base constructors inflate before looking up the shared child views.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.elpmobile.englishweekly.R;

public class BigResCoverImgView extends ResCoverImgView {
	public BigResCoverImgView(Context context) {
		super(context);
	}

	public BigResCoverImgView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected final void inflateLayout() {
		inflate(context, R.layout.res_big_cover_view, this);
	}
}
