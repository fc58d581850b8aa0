package com.iflytek.elpmobile.englishweekly.ui.component;

import android.widget.SeekBar;

import com.iflytek.elpmobile.englishweekly.mediaplayer.PlayerStatus;

/**
 * Seek bar of PlayFooterBar: while the user drags, the current time shows the time under the
 * thumb; on release the owner is asked to seek there.
 */
class SeekBarListener implements SeekBar.OnSeekBarChangeListener {

	private final PlayFooterBar mBar;

	SeekBarListener(PlayFooterBar bar) {
		mBar = bar;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if (fromUser && mBar.playerStatus != null) {
			// Progress 25 of a 120000 ms track shows 0:30.
			mBar.currentTimeView.setText(PlayerStatus.getTimeFromMils(mBar.playerStatus.mTotalMils / 100 * progress));
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		if (mBar.listener != null) {
			mBar.listener.onSeek(seekBar.getProgress());
		}
	}
}
