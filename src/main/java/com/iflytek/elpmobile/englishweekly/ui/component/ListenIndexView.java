/*
 * Shows a list of question titles as a table of contents and keeps one row highlighted as the
 * current question. A tap highlights that row, records a statistics event and sends the tapped
 * position to the caller's Handler. The caller moves the highlight with onChangeIndex, which also
 * scrolls the list when the row is off screen. mCurrIndex is the one piece of state that the click
 * path, the external path and the adapter's row drawing all share.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;

import java.util.List;

/**
 * 
 * @desc 听力目录
 */
public class ListenIndexView extends LinearLayout implements
		AdapterView.OnItemClickListener {
	private Context mContext;
	private ListView mIndexListView;
	private List<String> mQusertionTitles;
	/**
	 * -1 means no question is selected, so at first no row gets the highlight background.
	 */
	private int mCurrIndex = -1;
	private Handler mHandler; // 目录点击后，需要返回到父页面
	/**
	 * The receiving Handler has to check for this what code; the position travels in arg1.
	 */
	private final int MSG_JUMP_TO_INDEX = 5; // 跳到某一题

	public ListenIndexView(Context ctx, List<String> titles, Handler hander) {
		super(ctx);
		mHandler = hander;
		mContext = ctx;
		mQusertionTitles = titles;
		initialise();
	}

	private void initialise() {
		inflate(mContext, R.layout.layout_play_mark, this);
		mIndexListView = (ListView) findViewById(R.id.play_mark_list);
		mIndexListView.setOnItemClickListener(this);
		mAdapter = new IndexViewAdapter();
		// The adapter is always created, so notifyDataSetChanged and onChangeIndex can use
		// mAdapter even when an empty or null title list leaves the ListView without an adapter.
		if (mQusertionTitles != null && mQusertionTitles.size() != 0) {
			mIndexListView.setAdapter(mAdapter);
		}
	}

	/**
	 * 改变目录选中将要切换到的题目
	 * 
	 * @param qIndex
	 */
	public void onChangeIndex(int qIndex) {
		// Asking for the index that is already current does nothing, so there is no scroll and no
		// redraw.
		if (qIndex != mCurrIndex) {
			mCurrIndex = qIndex;
			scrollToPosition(qIndex);
			mAdapter.notifyDataSetChanged();
		}
	}

	public void notifyDataSetChanged() {
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The highlight changes here before the parent is told, so a later onChangeIndex with the
		// same position is a no-op because of its equality check.
		mCurrIndex = position;
		mAdapter.notifyDataSetChanged();
		//统计
		StatService.onEvent(mContext, "click_listen_menu_index", "default");
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(MSG_JUMP_TO_INDEX);
			msg.arg1 = position;
			mHandler.sendMessage(msg);
		}

	}

	private String[] mColor = { "#4dffffff", "00000000" };

	private IndexViewAdapter mAdapter;

	private class IndexViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mQusertionTitles.size();
		}

		@Override
		public Object getItem(int pos) {
			return mQusertionTitles.get(pos);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int pos, View contentView, ViewGroup arg2) {
			ViewHolder vh = null;
			if (contentView == null) {
				contentView = LayoutInflater.from(mContext).inflate(
						R.layout.layout_play_mark_text, null);
				vh = new ViewHolder();
				vh.markTxt = (TextView) contentView
						.findViewById(R.id.play_mark_txt);
				vh.divider = contentView.findViewById(R.id.listen_index_divider);
				contentView.setTag(vh);
			} else
				vh = (ViewHolder) contentView.getTag();
			// The divider is hidden on the current row and on the row just before it. With
			// mCurrIndex 3, rows 2 and 3 hide it and every other row shows it.
			if (pos != mCurrIndex && pos + 1 != mCurrIndex)
				vh.divider.setVisibility(View.VISIBLE);
			else
				vh.divider.setVisibility(View.INVISIBLE);
			vh.markTxt.setText(mQusertionTitles.get(pos));
			// Recycled row views keep their old background, so every row has to set it, either
			// highlighted or transparent.
			contentView.setBackgroundColor(pos == mCurrIndex ? Color
					.parseColor("#4cffffff") : Color.parseColor("#00000000"));
			return contentView;
		}

		class ViewHolder {
			TextView markTxt;
			View divider;
		}
	}

	private void scrollToPosition(final int position) {
		int first = mIndexListView.getFirstVisiblePosition();
		int last = mIndexListView.getLastVisiblePosition();
		// The list jumps only when the target is outside the visible range and at least two rows
		// are visible. Before layout, last is below first, so nothing happens. With rows 0 to 5
		// visible, position 8 scrolls and position 3 does not.
		if (last > first && (position > last || position < first)) {
			mIndexListView.post(new Runnable() {
				@Override
				public void run() {
					mIndexListView.setSelection(position);
				}
			});
		}
	}
}
