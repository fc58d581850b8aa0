/*
 * Hosts a bottom bar with play, record and review buttons, and places one sub-bar at a time into
 * otherBarContainer: a HotTopicPlayFootBar for the question audio, a HotTopicMicFootBar for
 * recording, or a HotTopicPlayFootBar for the user's recording. The sub-bar on show is kept in
 * currentBar, which receives forwarded lifecycle calls and is cleared when it stops, ends or
 * cancels, or when evaluation ends or fails. Sub-bar events pass on to an optional
 * OnFootBarClickListener, and messages from the page report when a recording exists and where it
 * is, which unlocks review.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.utils.Duration;

import java.io.File;

public class HotTopicFootBar extends BaseContentPage {

	/**
	 * Minimum gap, in milliseconds, that mDuration must report before another button click is
	 * acted on; quicker repeat clicks are dropped.
	 */
	private static final long CLICK_INTERVAL = 1500;

	private HotTopicPlayFootBar mPlayFootBar;
	private HotTopicMicFootBar mMicFootBar;
	private HotTopicPlayFootBar mReviewFootBar;
	private OnFootBarClickListener mOnFootBarClickListener;

	private Context mContext;

	private String mRootDirectory;
	private String mRecordSoundPath;

	private HotTopicResourceInfo mResourceInfo;

	private LinearLayout playBtn;
	private LinearLayout recordBtn;
	private LinearLayout reviewBtn;

	private LinearLayout otherBarContainer;

	/**
	 * Made visible when recording begins and hidden once MSG_HAS_RECORD arrives, so review stays
	 * locked between those two events.
	 */
	private View reviewBtnMasker;

	/**
	 * The sub-bar now shown, or null when the container is empty; lifecycle calls go to it alone.
	 */
	private BaseContentPage currentBar;

	private Duration mDuration = null;

	public HotTopicFootBar(Context context) {
		this(context, null);
	}

	public HotTopicFootBar(Context context, AttributeSet attr) {
		super(context, attr);
		mContext = context;
		mDuration = new Duration();
		initUI();
	}

	private void initUI() {
		LayoutInflater.from(mContext).inflate(
				R.layout.hottopic_footbar_normal, this);
		playBtn = (LinearLayout) findViewById(R.id.hottopic_play_btn);
		recordBtn = (LinearLayout) findViewById(R.id.hottopic_record_btn);
		reviewBtn = (LinearLayout) findViewById(R.id.hottopic_review_btn);
		reviewBtnMasker = findViewById(R.id.hottopic_review_btn_masker);
		// swallows clicks so the review button underneath cannot be pressed
		reviewBtnMasker.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		otherBarContainer = (LinearLayout) findViewById(R.id.other_status_bar);

		playBtn.setOnClickListener(btnClickListener);
		recordBtn.setOnClickListener(btnClickListener);
		reviewBtn.setOnClickListener(btnClickListener);
	}

	/**
	 * Must be called before the play button is used, as showPlayBar reads the first question of
	 * this info; an empty question list makes get(0) throw IndexOutOfBoundsException here.
	 */
	public void setResourceInfo(HotTopicResourceInfo mResourceInfo) {
		this.mRootDirectory = mResourceInfo.mQuestions.get(0).localPath;

		this.mResourceInfo = mResourceInfo;
	}

	public void setOnFootBarClickListener(
			OnFootBarClickListener mOnFootBarClickListener) {
		this.mOnFootBarClickListener = mOnFootBarClickListener;
	}

	private OnClickListener btnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// update() runs only after an accepted click, so rejected clicks leave the Duration
			// untouched; all three buttons share one Duration, so a play click also holds back a
			// record click.
			switch (v.getId()) {
			case R.id.hottopic_play_btn:
				if (mDuration.elapsed(CLICK_INTERVAL)) {
					showPlayBar();
					mDuration.update();
				}
				break;
			case R.id.hottopic_record_btn:
				if (mDuration.elapsed(CLICK_INTERVAL)) {
					showRecordBar();
					mDuration.update();
				}
				break;
			case R.id.hottopic_review_btn:
				if (mDuration.elapsed(CLICK_INTERVAL)) {
					showReviewBar();
					mDuration.update();
				}
				break;
			default:
				break;
			}
		}
	};

	private void showPlayBar() {

		// Clearing first keeps at most one sub-bar in the container; the previous bar is detached
		// here without an onDestroy call.
		otherBarContainer.removeAllViews();

		// The local file is localPath, the platform separator and audioFileName, e.g. dir and
		// a.mp3 give dir/a.mp3 on Android; audioUrl is passed alongside it.
		mPlayFootBar = new HotTopicPlayFootBar(mContext,
				mResourceInfo.mQuestions.get(0).localPath
				+ File.separator
				+ ((mResourceInfo.mQuestions).get(0)).audioFileName,
				(mResourceInfo.mQuestions).get(0).audioUrl,
				new HotTopicPlayFootBar.OnPlayFootBarClickListener() {

					@Override
					public void onPlayStop() {
						currentBar = null;
						otherBarContainer.removeAllViews();
						otherBarContainer.setVisibility(View.GONE);
						if (mOnFootBarClickListener != null)
							mOnFootBarClickListener.onPlayStop();
					}

					@Override
					public void onPlayProgress(int pos, long mSoundLength) {
						if (mOnFootBarClickListener != null)
							mOnFootBarClickListener.onPlayProgress(pos,
									mSoundLength);
					}

					@Override
					public void onPlayPaused() {
						if (mOnFootBarClickListener != null)
							mOnFootBarClickListener.onPlayPaused();
					}

					@Override
					public void onPlayContinue() {
						if (mOnFootBarClickListener != null)
							mOnFootBarClickListener.onPlayContinue();
					}

					@Override
					public void onPlayStarted() {
						if (mOnFootBarClickListener != null)
							mOnFootBarClickListener.onPlayStarted();
					}

					@Override
					public void onDownloaded(String localPath) {
						// Reports the resource id rather than the downloaded path the sub-bar
						// supplies.
						if (mOnFootBarClickListener != null)
							mOnFootBarClickListener
									.onDownloaded(mResourceInfo.mResId);
					}
				});

		currentBar = mPlayFootBar;
		otherBarContainer.addView(mPlayFootBar);
		otherBarContainer.setVisibility(View.VISIBLE);

		// 获得金币
		RewardsManage.firstListen(mContext);
	}

	private void showRecordBar() {
		otherBarContainer.removeAllViews();

		mMicFootBar = new HotTopicMicFootBar(mContext,
				new HotTopicMicFootBar.OnMicFootBarClickListener() {

					@Override
					public void onRecordEnd() {
						currentBar = null;
						if (mOnFootBarClickListener != null) {
							mOnFootBarClickListener.onRecordEnd();
						}
						otherBarContainer.removeAllViews();
						otherBarContainer.setVisibility(View.GONE);
					}

					@Override
					public void onRecordCancel() {
						currentBar = null;
						if (mOnFootBarClickListener != null) {
							mOnFootBarClickListener.onRecordCancel();
						}
						otherBarContainer.removeAllViews();
						otherBarContainer.setVisibility(View.GONE);

					}

					@Override
					public void onRecordBegin() {
						reviewBtnMasker.setVisibility(View.VISIBLE);

						if (mOnFootBarClickListener != null) {
							mOnFootBarClickListener.onRecordBegin();
						}
					}
				});

		currentBar = mMicFootBar;
		otherBarContainer.addView(mMicFootBar);
		otherBarContainer.setVisibility(View.VISIBLE);

		// 获得金币
		RewardsManage.firstSpoken(mContext);
	}

	private void showReviewBar() {
		otherBarContainer.removeAllViews();

		// Uses the constructor with mRecordSoundPath and no URL; only stop and start are handled,
		// so the outer listener gets onPlayStarted for review but none of the other playback
		// events.
		mReviewFootBar = new HotTopicPlayFootBar(mContext, mRecordSoundPath,
				new HotTopicPlayFootBar.OnPlayFootBarClickListener() {

					@Override
					public void onPlayStop() {
						currentBar = null;
						otherBarContainer.removeAllViews();
						otherBarContainer.setVisibility(View.GONE);

					}

					@Override
					public void onPlayProgress(int pos, long mSoundLength) {

					}

					@Override
					public void onPlayPaused() {

					}

					@Override
					public void onPlayContinue() {

					}

					@Override
					public void onPlayStarted() {
						if (mOnFootBarClickListener != null)
							mOnFootBarClickListener.onPlayStarted();

					}

					@Override
					public void onDownloaded(String localPath) {

					}
				});

		currentBar = mReviewFootBar;
		otherBarContainer.addView(mReviewFootBar);
		otherBarContainer.setVisibility(View.VISIBLE);

	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case HotTopicMessageCenter.MSG_RECORD_AGAIN:
			// Goes through btnClickListener, so the 1500 ms throttle can swallow this re-record
			// request.
			recordBtn.performClick();
			break;

		case HotTopicMessageCenter.MSG_HAS_RECORD:
			reviewBtnMasker.setVisibility(View.GONE);
			// The payload must be the recording's path as a String; any other object type throws
			// ClassCastException.
			mRecordSoundPath = (String) msg.obj;
			break;
		case HotTopicMessageCenter.MSG_AUTO_END_EVAL:
		case HotTopicMessageCenter.MSG_EVAL_ERROR:
			// Evaluation finishing or failing closes whatever sub-bar is open without notifying
			// the outer listener.
			otherBarContainer.removeAllViews();
			otherBarContainer.setVisibility(View.GONE);
			currentBar = null;
			break;
		case HotTopicMessageCenter.MSG_RECORD_SOUND_VOL:
			// mMicFootBar is not cleared when recording ends, so volume updates go to the most
			// recently built mic bar even after it has left the container.
			if (mMicFootBar != null)
				mMicFootBar.onMessage(msg);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Lifecycle calls reach only the current sub-bar; with none open they do nothing.
		if (currentBar != null)
			currentBar.onRefresh();

	}

	@Override
	public void onPause() {
		if (currentBar != null)
			currentBar.onPause();

	}

	@Override
	public void onResume() {

		if (currentBar != null)
			currentBar.onResume();
	}

	@Override
	public void onDestroy() {
		if (currentBar != null)
			currentBar.onDestroy();

	}

	/**
	 * Callbacks for the play and record sub-bars; onDownloaded receives the resource id, not a
	 * file path.
	 */
	public interface OnFootBarClickListener {

		void onPlayStop();

		void onPlayPaused();

		void onPlayContinue();

		void onPlayProgress(int pos, long mSoundLength);

		void onPlayStarted();

		void onDownloaded(String localPath);

		void onRecordBegin();

		void onRecordEnd();

		void onRecordCancel();
	}
}
