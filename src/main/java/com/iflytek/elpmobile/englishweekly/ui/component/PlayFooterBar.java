/*
 * Shows a player's state in an inflated footer layout. The constructor copies an initial
 * PlayerStatus into the icon, seek bar and time labels, then wires click and seek handlers, each
 * built with this bar. After that, changePlayState is the path for updates: it replaces the stored
 * status and redraws from its millisecond fields. A PlayFooterBarListener can be attached later
 * and stays null until then.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.mediaplayer.PlayerStatus;

/**
 * Footer with play/pause, previous/next and a 0 to 100 seek bar driven by PlayerStatus.
 */
public class PlayFooterBar extends LinearLayout {
	private Context context;
	/**
	 * Fields without private are package-visible, so same-package helpers built with this bar can
	 * read and change them.
	 */
	TextView currentTimeView;
	private SeekBar progressBar;
	private TextView totalTimeView;
	ImageView playStateIcon;
	private Button nextButton;
	private Button prevButton;
	PlayerStatus playerStatus;
	PlayFooterBarListener listener = null;

	public PlayFooterBar(Context context, PlayerStatus playStatus) {
		super(context);
		this.context = context;
		playerStatus = playStatus;
		LayoutInflater inflater = LayoutInflater.from(this.context);
		// Inflated with no parent, then added with MATCH_PARENT params so the footer fills this
		// bar.
		View v = inflater.inflate(R.layout.bar_footer, null);
		addView(v, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		playStateIcon = (ImageView) v.findViewById(R.id.play_state);
		nextButton = (Button) v.findViewById(R.id.next);
		prevButton = (Button) v.findViewById(R.id.prev);
		currentTimeView = (TextView) v.findViewById(R.id.cur_time);
		totalTimeView = (TextView) v.findViewById(R.id.total_time);

		// Playing shows the pause icon; any other state shows play.
		if (playerStatus.mPlayerStatus == PlayerStatus.PLAYER_STATE.PLAY) {
			playStateIcon.setImageResource(R.drawable.ic_player_pause_style);
		} else {
			playStateIcon.setImageResource(R.drawable.ic_player_play_style);
		}

		progressBar = (SeekBar) v.findViewById(R.id.progress);
		progressBar.setProgress(playerStatus.mProgress);
		// Initial times come preformatted from the status strings; later updates format the
		// millisecond values instead.
		currentTimeView.setText(playStatus.mCurrentTime);
		totalTimeView.setText(playStatus.mTotalTime);

		// Each handler receives this bar, giving it access to the package-visible fields above.
		playStateIcon.setOnClickListener(new PlayStateClickListener(this));

		nextButton.setOnClickListener(new NextClickListener(this));
		prevButton.setOnClickListener(new PrevClickListener(this));

		progressBar.setOnSeekBarChangeListener(new SeekBarListener(this));
	}

	public void changePlayState(PlayerStatus status) {
		// The new status is stored first, so anything reading playerStatus later sees this one.
		playerStatus = status;

		// STOP resets the bar and current time but leaves the total time shown.
		if (playerStatus.mPlayerStatus == PlayerStatus.PLAYER_STATE.STOP) {
			playStateIcon.setImageResource(R.drawable.ic_player_play_style);
			progressBar.setProgress(0);
			currentTimeView.setText("0:00");
		} else {
			if (playerStatus.mPlayerStatus == PlayerStatus.PLAYER_STATE.PLAY) {
				playStateIcon.setImageResource(R.drawable.ic_player_pause_style);
			} else {
				playStateIcon.setImageResource(R.drawable.ic_player_play_style);
			}
			// A zero duration skips the update and avoids dividing by zero.
			if (playerStatus.mTotalMils != 0) {
				// Integer percent, e.g. position 30000 of duration 120000 gives 25.
				int progressIndex = playerStatus.mCurrentMils * 100 / playerStatus.mTotalMils;
				progressBar.setProgress(progressIndex);
				currentTimeView.setText(PlayerStatus.getTimeFromMils(playerStatus.mCurrentMils));
				// Total time is rewritten on every non-STOP update with a nonzero duration, so a
				// changed duration shows up here.
				totalTimeView.setText(PlayerStatus.getTimeFromMils(playerStatus.mTotalMils));
			}
		}
	}

	/**
	 * Replaces any earlier listener; passing null clears it.
	 */
	public void setPlayFooterBarListenner(PlayFooterBarListener l) {
		listener = l;
	}
}
