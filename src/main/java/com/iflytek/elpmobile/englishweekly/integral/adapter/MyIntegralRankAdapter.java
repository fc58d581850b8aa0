/*
 * Binds leaderboard rows, with each convertView keeping a ViewHolder in its tag. The rank shown
 * comes from the row's list position, and the top three rows show a medal image instead of the
 * number. For the record-time board, the stored seconds are shown as a time string. Head images
 * are loaded by ImageLoadUtil with the options given at construction.
 */
package com.iflytek.elpmobile.englishweekly.integral.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.integral.MyIntegralType;
import com.iflytek.elpmobile.englishweekly.integral.RankItem;
import com.iflytek.elpmobile.englishweekly.integral.entity.BaseAdapterEx;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.TimesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 我的积分界面的排行列表：前三名显示奖牌，其余显示名次；录音时长（秒）显示为时间。
 */
public class MyIntegralRankAdapter extends BaseAdapterEx<RankItem> {

	private final MyIntegralType mType;
	private final DisplayImageOptions mOptions;

	public MyIntegralRankAdapter(MyIntegralType type, DisplayImageOptions options) {
		this.mType = type;
		this.mOptions = options;
	}

	public void setItemLayout(Context context, int layoutRes) {
		setContext(context, layoutRes);
	}

	public void setData(List<RankItem> items) {
		setList(items);
	}

	@Override
	public void setView(int position, View convertView, RankItem item) {
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// The holder is created once per recycled view, and later bindings reuse its view lookups.
		if (holder == null) {
			holder = new ViewHolder();
			holder.medal = (ImageView) convertView.findViewById(R.id.integral_medal_img);
			holder.head = (ImageView) convertView.findViewById(R.id.intergral_head_img);
			holder.rank = (TextView) convertView.findViewById(R.id.integral_rank_tv);
			holder.name = (TextView) convertView.findViewById(R.id.integral_username);
			holder.score = (TextView) convertView.findViewById(R.id.integral_score);
			convertView.setTag(holder);
		}

		holder.rank.setText(String.valueOf(position + 1));
		int[] medals = {R.drawable.ic_charts_gold, R.drawable.ic_charts_silver, R.drawable.ic_charts_copper};
		if (position < medals.length) {
			holder.medal.setImageResource(medals[position]);
			holder.medal.setVisibility(View.VISIBLE);
			holder.rank.setVisibility(View.GONE);
		} else {
			// INVISIBLE, rather than GONE, keeps the medal's space in the layout. Both branches
			// set both views because a recycled row keeps its old visibility.
			holder.medal.setVisibility(View.INVISIBLE);
			holder.rank.setVisibility(View.VISIBLE);
		}

		holder.name.setText(item.getUserName());
		if (mType == MyIntegralType.RECORD_TIMES) {
			// Seconds become milliseconds before formatting: a score of "90" becomes 90000 ms.
			holder.score.setText(TimesUtils.timeToHString(StringUtils.parseLong(item.getScore(), 0) * 1000));
		} else {
			holder.score.setText(item.getScore());
		}
		ImageLoadUtil.displayImage(item.getUserHead(), holder.head, mOptions);
	}

	private static final class ViewHolder {
		ImageView medal;
		ImageView head;
		TextView rank;
		TextView name;
		TextView score;
	}
}
