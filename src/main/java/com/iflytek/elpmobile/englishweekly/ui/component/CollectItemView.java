/*
 * Square tile for one collected branch office that shows grade, press and area plus an update
 * badge, and opens PaperListActivity for that branch when tapped. A branch id of "-93" marks a
 * placeholder tile that shows guide text and, on tap, asks the user to log in instead of opening a
 * list. Its width comes from a weight of 1, so the tiles in a row share the width equally.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.ui.PaperListActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoginPromptHelper;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

public class CollectItemView extends LinearLayout implements View.OnClickListener {
	private ImageView iconView;
	private TextView infoView;
	private TextView updateBadge;
	private CollectionPaperInfo collectionInfo;
	private final String branchKey = "branchOfficeId";
	private Context context;
	private boolean showMargin = true;

	public CollectItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public CollectItemView(Context context, boolean needMargin) {
		super(context);
		this.context = context;
		// Set before initViews, since initViews reads it to choose the right margin.
		showMargin = needMargin;
		initViews();
	}

	public void setCollectionInfo(CollectionPaperInfo i) {
		if (i != null && !i.mBranchOfficeId.equals("-93")) {
			collectionInfo = i;
			infoView.setText(String.format("%s %s %s", collectionInfo.mGrade, collectionInfo.mPress, collectionInfo.mArea));
		} else {
			collectionInfo = i;
			infoView.setText(R.string.collect_guide);
		}

		// The badge follows updateState on each call, so a reused view clears a stale badge.
		if (i.updateState) {
			updateBadge.setVisibility(View.VISIBLE);
		} else {
			updateBadge.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		inflate(context, R.layout.res_small_cover_view, this);
		infoView = (TextView) findViewById(R.id.info);
		updateBadge = (TextView) findViewById(R.id.update_hint);
		iconView = (ImageView) findViewById(R.id.collect_cover);

		// Zero width with weight 1 splits the row evenly; the 9 px right margin separates this
		// tile from the next.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
		if (showMargin) {
			layoutParams.setMargins(0, 0, 9, 0);
		}
		setLayoutParams(layoutParams);

		setOnClickListener(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Both dimensions use the width spec, which makes the tile as tall as it is wide.
		setMeasuredDimension(widthMeasureSpec, widthMeasureSpec);
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
	}

	@Override
	public void onClick(View v) {
		if (!NetworkUtils.isNetworkAvailable(context)) {
			CustomToast.show(context, "网络君不给力~", 1000);
			return;
		}
		// Placeholder taps never open a list: logged-out users get the login prompt, and logged-in
		// users get nothing.
		if ("-93".equals(collectionInfo.mBranchOfficeId) && !isLoggedIn()) {
			LoginPromptHelper.show(context);
			return;
		}
		if ("-93".equals(collectionInfo.mBranchOfficeId) && isLoggedIn()) {
			return;
		}
		iconView.setBackgroundResource(R.drawable.bg_cover_shade);
		// Opening the branch clears its update flag on the shared info object and hides the badge.
		if (collectionInfo.updateState) {
			collectionInfo.updateState = false;
			updateBadge.setVisibility(GONE);
		}
		Intent intent = new Intent(context, PaperListActivity.class);
		intent.putExtra(branchKey, collectionInfo.mBranchOfficeId);
		context.startActivity(intent);
	}

	private static boolean isLoggedIn() {
		String uid = UserInfo.getInstance().getUserId();
		if (uid == null || uid.equals("")) {
			return false;
		}

		return true;
	}
}
