/*
 * A button-like view that plays one audio clip. The clip is either a recording keyed by audioPath,
 * or an answer clip played straight from a given path. A recording with no local copy is first
 * fetched through the exam center's audio manager. A click first notifies resultHandler with
 * callbackWhat, then pauses, resumes or starts the MediaPlayerHandler and swaps the icon through
 * setBtnPlayState. Download completion arrives in onEnd, while player completion or error arrives
 * in onStatus, which resets the play flags and posts to uiHandler. Two pause flags are kept apart:
 * resumable serves the click toggles, and paused serves closeView, continuePlay and stopPlay.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.MessageEngine;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.weeklyframework.engines.impl.McsInputImpl.IDownloadComplete;
import com.iflytek.elpmobile.weeklyframework.exam.examcenter.ExamCenter;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.MediaPlayerStatus;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.PlayType;
import com.iflytek.elpmobile.weeklyframework.exam.player.OnPlayerStatusListener;

public class PlayAudioView extends LinearLayout implements IDownloadComplete,
		OnPlayerStatusListener
{
	/**
	 * Key of the recording: getPcmPath maps it to a local file, and downloadAudio fetches it when
	 * that lookup comes back empty. A null or empty value disables the button.
	 */
	String audioPath;
	ExamCenter examCenter;
	/**
	 * setBtnPlayState shows index 0 when idle and index 1 while playing.
	 */
	private int[] iconResIds = new int[] { 2130837996,
			2130837999 };
	/**
	 * Set only by closeView and cleared by stopPlay and continuePlay. It is independent of
	 * resumable, which the click toggles use.
	 */
	private boolean paused = false;

	private TextView label;

	private ImageView icon;// 这里有两个资源图片，根据音频的播放状态，手动设置
	private PlayAudioHandler uiHandler;

	private View rootView;

	Context context;

	private LoadingDialog progressDialog;

	MediaPlayerHandler mediaPlayer;

	/**
	 * Notified with callbackWhat on every click, before the play state changes, so the owner can
	 * stop other players.
	 */
	Handler resultHandler;
	int callbackWhat;
	int audioType;

	/**
	 * Mirrors the last icon state. onEnd reads it to decide whether to start playback once a
	 * download finishes, and onStatus clears it.
	 */
	boolean playing;

	public PlayAudioView(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}

	public PlayAudioView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	/**
	 * Builds the same views as initView, and also binds the recording path and click callback in
	 * one step.
	 */
	public PlayAudioView(Context context, String audioUrl, Handler handler,
			int what)
	{
		super(context);
		this.context = context;
		this.audioPath = audioUrl;
		examCenter = ExamCenter.getInstance();
		uiHandler = new PlayAudioHandler(this);
		rootView = LayoutInflater.from(context).inflate(
				2130903069, this, true);
		mplayBtn = (LinearLayout) rootView.findViewById(R.id.audio_play_btn);
		label = (TextView) rootView.findViewById(R.id.audio_btn_content);
		icon = (ImageView) rootView.findViewById(R.id.audio_play_icon);
		// The context must be a BaseActivity, or this cast throws.
		progressDialog = new LoadingDialog((BaseActivity) this.context);
		mediaPlayer = new MediaPlayerHandler(this.context);
		mediaPlayer.setOnStatusListener(this);
		resultHandler = handler;
		callbackWhat = what;

		// An absent path swaps to a different background and blocks clicks. The listener below is
		// attached regardless.
		if (audioPath == null || TextUtils.isEmpty(audioPath))
		{
			mplayBtn.setBackgroundResource(2130837626);
			mplayBtn.setClickable(false);
			mplayBtn.setEnabled(false);
		}

		mplayBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				togglePlay();
			}
		});
		if (audioPath != null && !"".equals(audioPath))
		{

		}
	}

	public void setBtnTxt(String txt)
	{
		label.setText(txt);
	}

	public void initView()
	{
		examCenter = ExamCenter.getInstance();
		uiHandler = new PlayAudioHandler(this);
		rootView = LayoutInflater.from(context).inflate(
				2130903069, this, true);
		mplayBtn = (LinearLayout) rootView.findViewById(R.id.audio_play_btn);
		label = (TextView) rootView.findViewById(R.id.audio_btn_content);
		icon = (ImageView) rootView.findViewById(R.id.audio_play_icon);
		progressDialog = new LoadingDialog((BaseActivity) context);
		mediaPlayer = new MediaPlayerHandler(context);
		mediaPlayer.setOnStatusListener(this);
	}

	/**
	 * Switches the view to answer-clip mode: clicks go to toggleAnswerPlay with this url,
	 * replacing any earlier listener. Unlike setMyAudio, the url is not checked for emptiness.
	 */
	public void setAnsAudio(Handler handler, int what, final String url)
	{
		resultHandler = handler;
		callbackWhat = what;
		label.setText("原声播放");
		mplayBtn.setBackgroundResource(2130837506);

		mplayBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				toggleAnswerPlay(url);
			}
		});
	}

	/**
	 * Switches to recording mode with a new path. The default background is applied first and then
	 * overridden if the path is empty.
	 */
	public void setMyAudio(String url, Handler handler, int what)
	{
		this.audioPath = url;
		resultHandler = handler;
		callbackWhat = what;
		label.setText("我的录音");
		mplayBtn.setBackgroundResource(2130837506);

		if (audioPath == null || TextUtils.isEmpty(audioPath))
		{
			mplayBtn.setBackgroundResource(2130837626);
			mplayBtn.setClickable(false);
			mplayBtn.setEnabled(false);
		}

		mplayBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				togglePlay();
			}
		});
	}

	public void setMyAudio(String url, Handler handler, int what,
			int index)
	{
		this.audioPath = url;
		resultHandler = handler;
		callbackWhat = what;
		label.setText("我的录音");
		mplayBtn.setBackgroundResource(2130837506);

		if (audioPath == null || TextUtils.isEmpty(audioPath))
		{
			mplayBtn.setBackgroundResource(2130837626);
			mplayBtn.setClickable(false);
			mplayBtn.setEnabled(false);
		}

		mplayBtn.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				togglePlay();
			}
		});
	}

	public void setAudioType(int type)
	{
		audioType = type;
	}

	/**
	 * Broadcasts through the MessageEngine that playback of the given audio type is starting. Both
	 * toggles call it before each resume or start.
	 */
	public void sendPlayMsg(int type)
	{
		Message message = new Message();
		message.what = 24;
		message.arg1 = type;
		((MessageEngine) EngineProvider.getInstance().getEngine((byte) 0))
				.notifyMessage((byte) 40, message);
	}

	/**
	 * Updates only the icon and the playing flag; the player itself is not touched.
	 */
	@SuppressLint("NewApi")
	public void setBtnPlayState(boolean isPlaying)
	{
		if (isPlaying)
		{
			icon.setImageResource(iconResIds[1]);
		}
		else
		{
			icon.setImageResource(iconResIds[0]);
		}
		playing = isPlaying;
	}

	/**
	 * Download callback. A zero code caches the result; any other code posts 1002 to uiHandler and
	 * clears the cache. Playback then starts from the local path only if playing is still true,
	 * which togglePlay set before calling downloadAudio.
	 */
	@Override
	public void onEnd(int msgCode, String msgDesc)
	{
		progressDialog.hideLoading();
		if (msgCode == 0)
		{
			examCenter.getAudioManager().getPcmFileCache().savePcmCache(
					1, "");
		}
		else
		{
			uiHandler.sendEmptyMessage(1002);

			examCenter.getAudioManager().getPcmFileCache().cleanPcmCache();
		}
		if (playing)
		{
			String filePath = examCenter.getAudioManager().getPcmPath(audioPath);
			mediaPlayer.play(PlayType.SdCard, filePath);
		}
	}

	@Override
	public void onDataCallBack(int dataSize, byte[] buffer)
	{
	}

	@Override
	public void onProgress(int progress, long fileSize)
	{
	}

	// Plays, pauses or resumes the recording; downloads it first when no local copy exists
	private void togglePlay()
	{
		// Sent before any branch, so the owner hears about pause clicks as well as start clicks.
		if (resultHandler != null)
		{
			resultHandler.sendEmptyMessage(callbackWhat);
		}
		// Pausing sets resumable so the next click resumes at the same position instead of
		// restarting.
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			resumable = true;
			setBtnPlayState(false);
		}
		else
		{
			if (resumable)
			{
				sendPlayMsg(audioType);
				setBtnPlayState(true);
				mediaPlayer.resume();
			}
			else if (!TextUtils.isEmpty(audioPath))
			{
				sendPlayMsg(audioType);
				setBtnPlayState(true);
				String filePath = examCenter.getAudioManager().getPcmPath(audioPath);
				// An empty local path means no cached copy, so playback waits for onEnd after the
				// download.
				if (TextUtils.isEmpty(filePath))
				{
					progressDialog.showLoading("正在下载录音...");
					examCenter.getAudioManager().downloadAudio(this, audioPath);
				}
				else
				{
					sendPlayMsg(audioType);
					mediaPlayer.play(PlayType.SdCard, filePath);
				}
			}
			else
			{
				// Reached only when audioPath is empty: the button is disabled so further clicks
				// are ignored.
				mplayBtn.setBackgroundResource(2130837626);
				mplayBtn.setClickable(false);
				mplayBtn.setEnabled(false);
			}
			// Cleared after every start or resume; only a fresh pause click sets it again.
			resumable = false;
		}
	}

	// Plays, pauses or resumes the original audio stored at the given path
	private void toggleAnswerPlay(String url)
	{
		if (resultHandler != null)
		{
			resultHandler.sendEmptyMessage(callbackWhat);
		}
		if (mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			resumable = true;
			setBtnPlayState(false);
		}
		else
		{
			if (resumable)
			{
				sendPlayMsg(audioType);
				setBtnPlayState(true);
				mediaPlayer.resume();
			}
			else
			{
				sendPlayMsg(audioType);
				setBtnPlayState(true);
				// The url goes to the player as a local file path, with no lookup or download
				// step.
				mediaPlayer.play(PlayType.SdCard, url);
			}
			resumable = false;
		}
	}

	/**
	 * Reports the player's live state rather than the playing flag, and false when no player
	 * exists.
	 */
	public boolean getPlayState()
	{
		if (mediaPlayer != null)
		{
			return mediaPlayer.isPlaying();
		}
		else
		{
			return false;
		}
	}

	/**
	 * Completion and Error both reset the play flags so the next click starts anew, and post 1001
	 * with false to uiHandler. Other statuses are ignored.
	 */
	@Override
	public void onStatus(MediaPlayerStatus status, Object extra)
	{
		switch (status)
		{
		case Completion:
		{
			playing = false;
			resumable = false;
			sendMessageToHandler(false);
			break;
		}
		case Error:
		{
			playing = false;
			resumable = false;
			sendMessageToHandler(false);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Pauses only when playing, and marks paused so continuePlay or stopPlay can act later. The
	 * icon is left unchanged.
	 */
	public void closeView()
	{
		if (mediaPlayer != null && mediaPlayer.isPlaying())
		{
			mediaPlayer.pause();
			paused = true;
		}
	}

	/**
	 * Acts while playing or while paused by closeView. paused is cleared so continuePlay cannot
	 * resume a stopped track.
	 */
	public void stopPlay()
	{
		if (mediaPlayer != null && (mediaPlayer.isPlaying() || paused))
		{
			mediaPlayer.stop();
			paused = false;
			setBtnPlayState(false);
		}
	}

	/**
	 * Resumes only after closeView paused the player; a pause made by clicking is left alone.
	 */
	public void continuePlay()
	{
		if (paused)
		{
			paused = false;
			mediaPlayer.resume();
		}
	}

	private void sendMessageToHandler(Object extra)
	{
		if (uiHandler != null)
		{
			Message message = uiHandler
					.obtainMessage(1001, extra);
			uiHandler.sendMessage(message);
		}
	}

	/**
	 * Set when a click pauses playback so the next click resumes rather than restarts. It is
	 * cleared on start, resume, completion and error.
	 */
	boolean resumable = false;
	public LinearLayout mplayBtn;
}
