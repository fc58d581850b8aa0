package com.iflytek.elpmobile.englishweekly.ui.component;

import android.view.View;

import com.iflytek.elpmobile.englishweekly.mediaplayer.PlayerStatus;

/**
 * Play/pause button of PlayFooterBar: pauses while playing, otherwise plays.
 */
class PlayStateClickListener implements View.OnClickListener {

	private final PlayFooterBar mBar;

	PlayStateClickListener(PlayFooterBar bar) {
		mBar = bar;
	}

	@Override
	public void onClick(View v) {
		if (mBar.listener == null) {
			return;
		}
		if (mBar.playerStatus != null && mBar.playerStatus.mPlayerStatus == PlayerStatus.PLAYER_STATE.PLAY) {
			mBar.listener.onPause();
		} else {
			mBar.listener.onPlay();
		}
	}
}
