/*
 * Shows a tappable audio bubble whose width grows with clip length, and lets only one clip play at
 * a time across all instances. The static currentAudioPlayer holds the playing view, so starting
 * one view stops the previous one, and setViewByUrl lets a view show that shared player's status.
 * Every icon change goes through a message to UIHandler, which switches the indicator between the
 * loading animation, the playing animation and the idle icon.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.audio.MediaPlayerHandler;
import com.iflytek.elpmobile.utils.audio.PlayerInterface;

public class AudioPlayView extends LinearLayout {

	public enum AudioPlayStatus {
		NORMAL, LOADING, PLAYING
	}

	private Context mContext;
	private View screen;
	private TextView durationView;
	private ImageView indicatorView;

	private String audioUrl;
	/**
	 * The url this view was playing when it became current; setViewByUrl compares against this
	 * field, not against audioUrl.
	 */
	private String currAudioUrl;
	private int id;
	private boolean isPlaying = false;
	private MediaPlayerHandler mediaPlayer = null;
	/**
	 * Shared by every instance and null when nothing plays; stopPlay always clears it, and
	 * startPlay replaces it after stopping the old value.
	 */
	private static AudioPlayView currentAudioPlayer;
	private AudioPlayStatus status = AudioPlayStatus.NORMAL;

	private UIHandler mUIHandler = new UIHandler();

	public AudioPlayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initView();
	}

	public AudioPlayView(Context context) {
		this(context, null);
	}

	private void initView() {
		screen = LayoutInflater.from(mContext).inflate(
				R.layout.talkbar_audio_play, null);
		durationView = (TextView) screen.findViewById(R.id.audio_duration);
		indicatorView = (ImageView) screen.findViewById(R.id.audio_indicator);

		screen.setClickable(true);

		screen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isPlaying) {
					startPlay();
				} else {
					stopPlay();
				}
			}
		});
	}

	/** 播放退出 */
	public static void exitPlayer() {
		if (currentAudioPlayer != null) {
			currentAudioPlayer.stopPlay();
		}
	}

	public static AudioPlayView currentPlayer() {
		return currentAudioPlayer;
	}

	public void setAudioParam(String url, int duration) {

		// Detaching first lets setAudioParam be called again without adding the same child twice,
		// which would throw because the child already has a parent.
		removeView(screen);

		audioUrl = url;
		durationView.setText(duration + "\"");

		// 宽度设置
		if (duration > 120) {
			duration = 120;
		} else if (duration < 0) {
			duration = 0;
		}
		int screenWidth = OSUtils.getScenceWidth();
		int minWidth = screenWidth * 2 / 5;
		int maxWidth = screenWidth / 2;
		int dp = minWidth + (maxWidth - minWidth) * duration / 120;
		LayoutParams chilidLp = new LayoutParams(dp, LayoutParams.MATCH_PARENT);
		addView(screen, chilidLp);
	}

	/**
	 * The loading UI is queued first. The player is prepared before the previous current view is
	 * stopped, and then this view becomes current with status LOADING.
	 */
	private void startPlay() {
		isPlaying = true;
		Message msg = Message.obtain();
		msg.what = UIHandler.MSG_BEGIN_LOADING;
		mUIHandler.sendMessage(msg);

		initPlayerHandler();
		if (currentAudioPlayer != null) {
			currentAudioPlayer.stopPlay();
		}
		currentAudioPlayer = this;
		currentAudioPlayer.status = AudioPlayStatus.LOADING;
		currentAudioPlayer.currAudioUrl = audioUrl;
	}

	@SuppressWarnings("deprecation")
	public void stopPlay() {
		isPlaying = false;
		Message msg = Message.obtain();
		msg.what = UIHandler.MSG_END_PLAY;
		mUIHandler.sendMessage(msg);

		// The player is released only when isPlayerNull is false. The field is then nulled so the
		// next startPlay builds a new handler with fresh listeners.
		if (mediaPlayer != null && !mediaPlayer.isPlayerNull()) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		currentAudioPlayer = null;
	}

	/**
	 * Listeners are attached only when a new MediaPlayerHandler is built; an existing one is reset
	 * and reused. In both cases the data source is set to audioUrl, and if that fails playback is
	 * stopped at once.
	 */
	private void initPlayerHandler() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayerHandler();
			mediaPlayer
					.setOnPreparedListener(new MediaPlayerHandler.OnPreparedListener() {
						@Override
						public void onPrepared(PlayerInterface mp) {
							// Once the player is prepared, playback starts and MSG_BEGIN_PLAY is
							// queued; if getDuration fails, duration stays 0 and playback is not
							// aborted.
							if (!mediaPlayer.isPlayerNull()) {
								mediaPlayer.start();
								long duration = 0;
								try {
									duration = mediaPlayer.getDuration();
								} catch (Exception e) {

								}
								Message ms = Message.obtain();
								ms.what = UIHandler.MSG_BEGIN_PLAY;
								ms.arg2 = (int) duration / 1000;
								mUIHandler.sendMessage(ms);
							}
						}
					});

			mediaPlayer
					.setOnCompletionListener(new MediaPlayerHandler.OnCompletionListener() {

						@Override
						public void onCompletion(PlayerInterface mp) {
							stopPlay();
						}
					});

			mediaPlayer
					.setOnErrorListener(new MediaPlayerHandler.OnErrorListener() {

						@Override
						public boolean onError(PlayerInterface mp, int what,
								int extra) {
							stopPlay();
							return false;
						}
					});
		} else {
			mediaPlayer.reset();
		}

		try {
			mediaPlayer.setDataSource(audioUrl);
		} catch (Exception e) {
			stopPlay();
			e.printStackTrace();
		}
	}

	/**
	 * Changes only the icon. It shows the shared player's status when that player's currAudioUrl
	 * equals url, and NORMAL otherwise; url must be non-null while a player is current.
	 */
	public void setViewByUrl(String url) {
		if (currentAudioPlayer == null) {
			setView(AudioPlayStatus.NORMAL);
		} else if (url.equals(currentAudioPlayer.currAudioUrl)) {
			setView(currentAudioPlayer.status);
		} else {
			setView(AudioPlayStatus.NORMAL);
		}
	}

	private void setView(AudioPlayStatus status) {
		Message msg = Message.obtain();
		switch (status) {
		case NORMAL:
			msg.what = UIHandler.MSG_END_PLAY;
			break;
		case LOADING:
			msg.what = UIHandler.MSG_BEGIN_LOADING;
			break;
		case PLAYING:
			msg.what = UIHandler.MSG_BEGIN_PLAY;
			break;
		}
		mUIHandler.sendMessage(msg);
	}

	private class UIHandler extends Handler {

		public static final int MSG_BEGIN_LOADING = 0;
		public static final int MSG_BEGIN_PLAY = 1;
		public static final int MSG_END_PLAY = 2;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_BEGIN_LOADING: {
				// 开始加载动画
				indicatorView.setImageResource(R.anim.talkbar_audio_load_progress);
				final AnimationDrawable loadingAnimation = (AnimationDrawable) indicatorView
						.getDrawable();
				// Starting the animation is posted to the indicator, so it runs after the new
				// drawable is set and not inside this call.
				indicatorView.post(new Runnable() {

					@Override
					public void run() {
						loadingAnimation.start();
					}
				});
				break;
			}
			case MSG_BEGIN_PLAY: {
				// 结束加载动画
				if (indicatorView.getDrawable() instanceof AnimationDrawable) {
					final AnimationDrawable loadingAnimation = (AnimationDrawable) indicatorView
							.getDrawable();
					indicatorView.post(new Runnable() {

						@Override
						public void run() {
							loadingAnimation.stop();
						}
					});
				}

				// 开启播放动画
				indicatorView
						.setImageResource(R.anim.talkbar_audio_play_progress);
				final AnimationDrawable playingAnimation = (AnimationDrawable) indicatorView
						.getDrawable();
				indicatorView.post(new Runnable() {

					@Override
					public void run() {
						playingAnimation.start();
					}
				});

				// Marks whichever view is current as PLAYING, which may be a different instance
				// from the one whose handler runs here.
				if (currentAudioPlayer != null) {
					currentAudioPlayer.status = AudioPlayStatus.PLAYING;
				}
				break;
			}
			case MSG_END_PLAY: {
				// 结束播放
				// 结束播放动画
				if (indicatorView.getDrawable() instanceof AnimationDrawable) {
					final AnimationDrawable animation = (AnimationDrawable) indicatorView
							.getDrawable();
					indicatorView.post(new Runnable() {

						@Override
						public void run() {
							animation.stop();
						}
					});
				}

				indicatorView.setImageResource(R.drawable.icon_volume_3);
				break;
			}
			}
		}

	}
}
