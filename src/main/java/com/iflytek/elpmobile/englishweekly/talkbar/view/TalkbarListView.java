/*
 * A ListView that turns scrolling into start and stop callbacks on a ScrollListener. Moving the
 * first visible row forward beyond row 0 fires a start event. Any state change while row 0 is
 * first visible fires a stop event immediately. Becoming idle queues a stop event 7000 ms later.
 * setScrollListener and setOnScrollListener() must both be called before scrolling, because the
 * handler calls the listener without checking it.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

@SuppressLint("HandlerLeak")
public class TalkbarListView extends ListView {
	
	/**
	 * Holds the previous first visible index, so that only forward movement triggers a start
	 * event.
	 */
	private int lastVisibleItemPosition;
	private ScrollListener scrollListener;
	private final int SCROLL_START = 1001;
	private final int SCROLL_STOP = 1002;

	public TalkbarListView(Context context) {
		super(context);
	}
	
	public TalkbarListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TalkbarListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public static interface ScrollListener{
		public void onScrollStart();
		public void onScrollStop();
	}
	
	public void setScrollListener(ScrollListener mScrollListener) {
		this.scrollListener = mScrollListener;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case SCROLL_START: {
				scrollListener.onScrollStart();
				break;
			}
			case SCROLL_STOP: {
				scrollListener.onScrollStop();
				break;
			}
			}
		};
	};
	
	public void setOnScrollListener() {
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A stop event fires at once while row 0 is first visible, even when the new state
				// is a fling.
				if(getFirstVisiblePosition() == 0) {
					Message msg = new Message();
					msg.what = SCROLL_STOP;
					handler.handleMessage(msg);
				}
				switch(scrollState) {
				case SCROLL_STATE_IDLE: {
					Message msg = new Message();
					msg.what = SCROLL_STOP;
					// Idle schedules the stop event for seven seconds later through the handler's
					// queue.
					handler.sendMessageDelayed(msg, 7000);
					break;
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: a first visible row going 4→5 fires a start event; 5→4, or any move at
				// row 0, does not.
				if(firstVisibleItem > 0) {
					if(firstVisibleItem > lastVisibleItemPosition) {
						Message msg = new Message();
						msg.what = SCROLL_START;
						handler.handleMessage(msg);
					}
				}
				// Updated on every call, including at row 0, so the next comparison uses the
				// latest position.
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

}
