/*
 * List item that shows a paper's name and version, its grade, press and district, and its modify
 * time as a date. The constructors inflate the layout and bind the views first, so setPaperInfo
 * can fill them at any later time.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.utils.DateFormateUtil;

public class CollectDetailItemView extends LinearLayout implements View.OnClickListener {

	private ImageView coverImage;
	private TextView titleView;
	private TextView infoView;
	private TextView dateView;
	private PaperInfo paperInfo;

	private Context context;

	public CollectDetailItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public CollectDetailItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public void setPaperInfo(PaperInfo paperInfo) {
		// A null paper leaves the previous text and the stored paper untouched.
		if (paperInfo != null) {
			this.paperInfo = paperInfo;
			titleView.setText(String.format("%s %s", this.paperInfo.getAddName(),this.paperInfo.getVersion()));
			infoView.setText(String.format("%s  %s  %s", this.paperInfo.getGrade(), this.paperInfo.getPress(), this.paperInfo.getDistrict()));
			String year = paperInfo.getModifyTime();
			// The modify time is reformatted with the DD pattern from DateFormateUtil before
			// display.
			dateView.setText(DateFormateUtil.formatDate(DateFormateUtil.DateFormater.DD.getValue(), year));
		}
	}

	private void initViews() {
		// The child lookups below need this inflation first; each id must exist in the layout or
		// its field stays null.
		inflate(context, R.layout.res_small_cover_view, this);

		coverImage = (ImageView) findViewById(R.id.detail_cover);
		titleView = (TextView) findViewById(R.id.detail_title);
		infoView = (TextView) findViewById(R.id.detail_info);
		dateView = (TextView) findViewById(R.id.time);
	}

	@Override
	public void onClick(View v) {

	}
}
