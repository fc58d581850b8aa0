/*
 * An ExpandableListView that reports scroll start and stop to a ScrollListener. Its own scroll
 * listener fires a start event whenever the first visible row moves forward past row 0. It fires a
 * stop event at once on any state change while row 0 is first visible, and a stop event 7000 ms
 * after scrolling goes idle. The immediate events call handleMessage directly on the calling
 * thread; only the delayed stop goes through the message queue.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ExpandableListView;

@SuppressLint("HandlerLeak")
public class TalkbarListDoubleView extends ExpandableListView {
	
	/**
	 * First visible index from the previous onScroll call, used to tell forward scrolling from
	 * backward scrolling.
	 */
	private int lastVisibleItemPosition;
	private ScrollListener scrollListener;
	private final int SCROLL_START = 1001;
	private final int SCROLL_STOP = 1002;

	public TalkbarListDoubleView(Context context) {
		super(context);
	}
	
	public TalkbarListDoubleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public TalkbarListDoubleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public static interface ScrollListener{
		public void onScrollStart();
		public void onScrollStop();
	}
	
	/**
	 * Must be set before any scroll events arrive, because the handler calls the listener with no
	 * null check.
	 */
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
	
	/**
	 * Installs the internal listener, replacing any OnScrollListener set earlier; it must be
	 * called once for any events to fire.
	 */
	public void setOnScrollListener() {
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// At the top of the list, every state change reports a stop right away, whatever
				// the new state is.
				if(getFirstVisiblePosition() == 0) {
					Message msg = new Message();
					msg.what = SCROLL_STOP;
					handler.handleMessage(msg);
				}
				switch(scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE: {
					Message msg = new Message();
					msg.what = SCROLL_STOP;
					// Queued rather than delivered at once, so the stop event arrives seven
					// seconds after the list settles.
					handler.sendMessageDelayed(msg, 7000);
					break;
				}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Example: when the first visible row goes from 2 to 3, start fires; going from 3
				// to 2, or staying at 0, fires nothing. onScroll runs many times during one fling,
				// so start can fire repeatedly.
				if(firstVisibleItem > 0) {
					if(firstVisibleItem > lastVisibleItemPosition) {
						Message msg = new Message();
						msg.what = SCROLL_START;
						handler.handleMessage(msg);
					}
				}
				lastVisibleItemPosition = firstVisibleItem;
			}
		});
	}

}
