/*
 * Puts a MyDownloadedListPage into the download list layout and registers this activity as its
 * change listener. After each onChange, exactly one of the list and the empty notice is visible.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.component.MyDownloadedListPage;

import java.util.List;

/**
 * 我的下载：按报纸列出已下载的资源，列表为空时显示提示
 */
public class MyDownloadedActivity extends BaseActivity implements MyDownloadedListPage.ListChangeListener {

	private MyDownloadedListPage mListPage;

	private TextView mEmptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_my_downloaded);
		((TextView) findViewById(R.id.title)).setText(R.string.mydownload);
		((ImageView) findViewById(R.id.imageViewGoBack)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEmptyView = (TextView) findViewById(R.id.download_empty);
		mEmptyView.setText(R.string.download_list_null);

		// The page is created with this activity as its Context and fills the whole list layout.
		mListPage = new MyDownloadedListPage(this);
		((LinearLayout) findViewById(R.id.download_list_layout)).addView(mListPage,
				new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
		mListPage.setListListener(this);
		// The page loaded once in its constructor, before the listener was set; load again so the
		// empty notice matches the list.
		mListPage.loadData();
	}

	@Override
	public void onChange(List paperList) {
		// A null list counts as empty. A list that is null or has size 0 shows the notice and
		// hides the page, and a list of size 3 does the reverse.
		boolean empty = paperList == null || paperList.isEmpty();
		mEmptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		mListPage.setVisibility(empty ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the StatService.onPause call below, so each visit to this screen is reported
		// with a start and an end.
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	public byte activityId() {
		return MY_DOWNLOADED_ID;
	}
}
