/*
 * Adapter for the gaokao paper list. Rows are built with a view holder, and the
 * ZipDownloadListener from getDownloadListener turns every download callback into a redraw posted
 * to the main thread. The papers list is kept by reference, not copied.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.engine.core.ZipDownloadListener;

import java.util.List;

/**
 * 高考专区的试卷列表：年级、出版社、地区，期号，未读标记。下载状态一变就重画。
 */
class PaperListAdapter extends BaseAdapter {
	private final GaoKaoAreaActivity activity;
	private final List papers;
	/**
	 * Bound to the main looper, so the redraw runs on the UI thread whichever thread posts it.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable redraw = new Runnable() {
		@Override
		public void run() {
			notifyDataSetChanged();
		}
	};
	// 下载回调来自下载线程，重画放回界面线程
	private final ZipDownloadListener downloadListener = new ZipDownloadListener() {
		@Override
		public void onDownloadStart(String paperId) {
			// Each callback posts its own redraw, so a burst of progress events gives one
			// notifyDataSetChanged per event.
			handler.post(redraw);
		}

		@Override
		public void onDownloadUpdate(String paperId) {
			handler.post(redraw);
		}
	};

	PaperListAdapter(GaoKaoAreaActivity activity, List papers) {
		this.activity = activity;
		this.papers = papers;
	}

	ZipDownloadListener getDownloadListener() {
		return downloadListener;
	}

	@Override
	public int getCount() {
		return papers.size();
	}

	@Override
	public Object getItem(int position) {
		return papers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PaperViewHolder holder;
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.paper_list_item_view, parent, false);
			holder = new PaperViewHolder();
			holder.paperInfo = (TextView) convertView.findViewById(R.id.text_paper_info);
			holder.issueInfo = (TextView) convertView.findViewById(R.id.txt_issue_info);
			// Held as a plain View, but it is the TextView carrying the new-item label. Its text
			// never changes, so it is set once when the row is inflated.
			holder.unreadMark = convertView.findViewById(R.id.collect_item_label);
			((TextView) holder.unreadMark).setText(R.string.resource_tips_new);
			convertView.setTag(holder);
		} else {
			holder = (PaperViewHolder) convertView.getTag();
		}
		PaperInfo paper = (PaperInfo) papers.get(position);
		// Fields are joined with two spaces: "A", "B" and "C" give "A  B  C", and a null field
		// prints as null.
		holder.paperInfo.setText(String.format("%s  %s  %s", paper.getGrade(), paper.getPress(), paper.getDistrict()));
		holder.issueInfo.setText(paper.getVersion());
		// INVISIBLE rather than GONE keeps the mark's space, so read and unread rows line up.
		holder.unreadMark.setVisibility(paper.getReadState() ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
