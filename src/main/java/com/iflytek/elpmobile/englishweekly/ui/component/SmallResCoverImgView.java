/*
 * Small-cover variant of ResCoverImgView that supplies the res_small_cover_view_v3 layout, which
 * the base constructors inflate before looking up the shared child views.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.util.AttributeSet;

import com.iflytek.elpmobile.englishweekly.R;

public class SmallResCoverImgView extends ResCoverImgView {
	public SmallResCoverImgView(Context context) {
		super(context);
	}

	public SmallResCoverImgView(Context context, AttributeSet atts) {
		super(context, atts);
	}

	@Override
	protected final void inflateLayout() {
		inflate(context, R.layout.res_small_cover_view_v3, this);
	}
}
