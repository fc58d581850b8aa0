/*
 * Recording sub-bar that, half a second after it is built, asks its listener to begin recording.
 * Volume messages swap the mic image among four levels and make it tappable; a tap reports the end
 * of recording, while the cancel button or onPause report a cancel. The listener does the actual
 * recording; this view only turns taps and timing into callbacks.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;

import java.util.ArrayList;
import java.util.List;

public class HotTopicMicFootBar extends BaseContentPage {

	private OnMicFootBarClickListener mOnMicFootBarClickListener;
	private List<Drawable> mSoundEnergyDrawableList;

	private ImageView micCancelBtn;
	private ImageView micImageView;

	private Context mContext;

	public HotTopicMicFootBar(Context context, OnMicFootBarClickListener listener) {
		super(context);

		mContext = context;

		mOnMicFootBarClickListener = listener;

		initUI();
		autoRecord();

	}

	private void initUI() {
		LayoutInflater.from(mContext)
				.inflate(R.layout.hottopic_footbar_mic, this);

		micCancelBtn = (ImageView) findViewById(R.id.mic_cancel);
		micImageView = (ImageView) findViewById(R.id.mic_indicator);

		micImageView.setOnClickListener(btnClickListener);

		// Must follow setOnClickListener, which makes a view clickable; the indicator stays inert
		// until the first volume message.
		micImageView.setClickable(false);

		micCancelBtn.setOnClickListener(btnClickListener);

		initSoundDrawable();
	}

	private void initSoundDrawable() {
		// Order matters: the index chosen in showMicVolume picks from this list, lowest level
		// first.
		mSoundEnergyDrawableList = new ArrayList<Drawable>();
		Resources resources = getResources();
		mSoundEnergyDrawableList
				.add(resources.getDrawable(R.drawable.ic_voice_0));
		mSoundEnergyDrawableList
				.add(resources.getDrawable(R.drawable.ic_voice_1));
		mSoundEnergyDrawableList
				.add(resources.getDrawable(R.drawable.ic_voice_2));
		mSoundEnergyDrawableList
				.add(resources.getDrawable(R.drawable.ic_voice_3));
	}

	// starts recording automatically after a short delay
	private void autoRecord() {
		// Cancelling, pausing or destroying the bar removes this message, so onRecordBegin does
		// not fire afterwards.
		autoMicHandler.sendEmptyMessageDelayed(0, 500);
	}

	/**
	 * Created without a Looper argument, so it runs on the thread that constructs the bar; its one
	 * message type, 0, triggers onRecordBegin.
	 */
	private Handler autoMicHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (mOnMicFootBarClickListener != null)
				mOnMicFootBarClickListener.onRecordBegin();
		};
	};

	private OnClickListener btnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mic_indicator:
				if (mOnMicFootBarClickListener != null)
					mOnMicFootBarClickListener.onRecordEnd();
				// Blocks further taps until the next volume message enables the indicator again.
				micImageView.setClickable(false);
				break;
			case R.id.mic_cancel:
				autoMicHandler.removeMessages(0);
				if (mOnMicFootBarClickListener != null)
					mOnMicFootBarClickListener.onRecordCancel();
				break;
			default:
				break;
			}
		}
	};

	private void showMicVolume(int soundEnergy) {

		int nIndex = 0;
		// Thresholds map energy to an image: 8 and up give level 3, 6 to 7 level 2, 3 to 5 level
		// 1, anything lower including negatives level 0; e.g. 7 picks ic_voice_2.
		if (8 <= soundEnergy) {
			nIndex = 3;
		} else if (6 <= soundEnergy) {
			nIndex = 2;
		} else if (3 <= soundEnergy) {
			nIndex = 1;
		} else {
			nIndex = 0;
		}

		micImageView.setImageDrawable(mSoundEnergyDrawableList.get(nIndex));
	}

	@Override
	public void onMessage(Message msg) {
		switch (msg.what) {
		case HotTopicMessageCenter.MSG_RECORD_SOUND_VOL:
			micImageView.setClickable(true);
			// Unboxing assumes an Integer payload; a null obj throws NullPointerException.
			int volume = (Integer) msg.obj;
			showMicVolume(volume);
			break;

		default:
			break;
		}

	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onPause() {
		autoMicHandler.removeMessages(0);
		// Pausing reports a cancel to the listener whether or not recording has begun.
		if (mOnMicFootBarClickListener != null) {
			mOnMicFootBarClickListener.onRecordCancel();
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onDestroy() {
		autoMicHandler.removeMessages(0);
	}

	public interface OnMicFootBarClickListener {
		void onRecordBegin();

		void onRecordEnd();

		void onRecordCancel();
	}

}
