/*
 * Abstract square tile showing one paper's cover, its version and a title whose content depends on
 * a styleType attribute; tapping opens PaperContentActivity for that paper. Each constructor sets
 * context, then calls the subclass inflateLayout, then initFromAttributes, which reads the style
 * and looks up the child views. Subclass layouts must therefore contain the cover, content, title,
 * version, branchInfo and branchLabel ids. A branch id of "-93" marks a placeholder: no cover,
 * branch info hidden, label shown, taps ignored.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

public abstract class ResCoverImgView extends LinearLayout implements View.OnClickListener {
	protected Context context;
	protected ImageView coverView;
	protected RelativeLayout contentLayout;
	protected TextView titleView;
	protected TextView versionView;
	protected int styleType;
	protected PaperInfo paperInfo;
	private LinearLayout branchInfoLayout;
	private TextView branchLabelView;

	public ResCoverImgView(Context context) {
		super(context);
		// Assigned before inflateLayout because the subclasses inflate with this field.
		this.context = context;
		inflateLayout();
		initFromAttributes(null);
	}

	public ResCoverImgView(Context context, AttributeSet atts) {
		super(context, atts);
		this.context = context;
		inflateLayout();
		initFromAttributes(atts);
	}

	protected abstract void inflateLayout();

	public void setPaperInfo(PaperInfo paperInfo) {
		// A null argument keeps the previous paper, so at least one non-null call must come first.
		if (paperInfo != null) {
			this.paperInfo = paperInfo;
		}

		if ("-93".equals(this.paperInfo.getBranchOfficeId())) {
			loadCover(true);
			branchInfoLayout.setVisibility(View.GONE);
			branchLabelView.setVisibility(View.VISIBLE);
		} else {
			loadCover(false);
			branchInfoLayout.setVisibility(View.VISIBLE);
			branchLabelView.setVisibility(View.GONE);
			versionView.setText(this.paperInfo.getVersion());

			// Style 0 shows grade, press and district; 1 and 2 show grade and press; other values
			// leave the title as it was.
			switch (styleType) {
				case 0:
					// 年级+分社+地区
					titleView.setText(new StringBuilder()
						.append(this.paperInfo.getGrade()).append(" ")
						.append(this.paperInfo.getPress()).append(" ")
						.append(this.paperInfo.getDistrict()).toString());
					break;
				case 1:
				case 2:
					// 年级+分社
					titleView.setText(new StringBuilder()
						.append(this.paperInfo.getGrade()).append(" ")
						.append(this.paperInfo.getPress()).toString());
					break;
				default:
					break;
			}
		}
	}

	public ImageView getCoverView() {
		return coverView;
	}

	@Override
	public void onClick(View v) {
		if (paperInfo != null && "-93".equals(paperInfo.getBranchOfficeId())) {
			return;
		}

		if (paperInfo != null) {
			if (!NetworkUtils.isNetworkAvailable(context)) {
				CustomToast.show(context, "网络君不给力~", 1000);
				return;
			}

			Intent intent = new Intent(this.context, PaperContentActivity.class);
			// The version goes under "key_issue" and the whole paper under "paperInfo" for the
			// opened activity.
			intent.putExtra("key_issue", this.paperInfo.getVersion());
			intent.putExtra("paperInfo", this.paperInfo);
			context.startActivity(intent);
		}
	}

	private void initFromAttributes(AttributeSet atts) {
		TypedArray a = context.obtainStyledAttributes(atts, R.styleable.ResCoverImgView);
		// Index 0 of the styleable is the style; with no attributes or no value it is 2, which
		// shows grade plus press.
		styleType = a.getInt(0, 2);
		a.recycle();
		coverView = (ImageView) findViewById(R.id.cover);
		contentLayout = (RelativeLayout) findViewById(R.id.content);
		titleView = (TextView) findViewById(R.id.title);
		versionView = (TextView) findViewById(R.id.version);
		branchInfoLayout = (LinearLayout) findViewById(R.id.branchInfo);
		branchLabelView = (TextView) findViewById(R.id.branchLabel);
		setOnClickListener(this);
	}

	private void loadCover(boolean cleanBg) {
		if (cleanBg) {
			// Clearing the drawable removes any cover shown for an earlier paper.
			coverView.setImageDrawable(null);
		} else {
			ImageLoader.getInstance().displayImage(paperInfo.getCover(), coverView);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// A width spec of 0 falls back to the height spec; the chosen spec becomes both
		// dimensions, which keeps the tile square.
		int width = widthMeasureSpec == 0 ? heightMeasureSpec : widthMeasureSpec;
		setMeasuredDimension(width, width);
		super.onMeasure(width, width);
	}

}
