/*
 * Runs player commands on this Handler's thread and reports status through broadcasts. Play clears
 * the pause flag, points the player at a local file or the URL, and attaches this object as
 * listener; onPrepared then starts or holds playback according to mPaused. Pause and resume act on
 * the player only once it is prepared; until then they just set the flag that onPrepared reads.
 */
package com.iflytek.elpmobile.englishweekly.mediaplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.utils.audio.MediaPlayerHandler;
import com.iflytek.elpmobile.utils.audio.PlayerInterface;

import java.io.File;

/**
 * 播放服务的命令 Handler（EnglishWeeklyApplication.getPlayerHandler()），在 PlayService 的播放器上执行：
 * what 101 播放（Bundle: "command_savePath" 为资源目录下的相对目录 "<resId>/<题号>"，"command_playUrl"
 * 为音频地址；该目录下已有同名文件时播放本地文件），102 暂停，103 继续，104 跳到 arg1 毫秒，105 停止。
 * 状态以广播 "player_load" 发出（int "state"：2 开始播放，3 加载完但已暂停，4 出错，5 播放完；
 * int "duration" 毫秒），播放进度以广播 "play time change" 发出（int "current"、"duration" 毫秒）。
 */
public class PlayCommandHandler extends Handler implements MediaPlayerHandler.OnPreparedListener,
		MediaPlayerHandler.OnCompletionListener, MediaPlayerHandler.OnErrorListener,
		MediaPlayerHandler.OnProgressListener {

	private static final int STATE_PLAY = 2;
	private static final int STATE_PAUSE = 3;
	private static final int STATE_STOP = 4;
	private static final int STATE_NEXT = 5;

	private final Context mContext;
	private final PlayerInterface mPlayer;
	/** 暂停请求；加载中收到的暂停在加载完时生效 */
	private boolean mPaused = false;

	public PlayCommandHandler(Context context, PlayerInterface player) {
		mContext = context;
		mPlayer = player;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 101:
			// msg.obj must be a Bundle with both keys; a null play URL throws in play before the
			// try block.
			Bundle data = (Bundle) msg.obj;
			play(data.getString("command_savePath"), data.getString("command_playUrl"));
			break;
		case 102:
			mPaused = true;
			if (mPlayer.isPrepared()) {
				mPlayer.pause();
			}
			break;
		case 103:
			mPaused = false;
			if (mPlayer.isPrepared()) {
				mPlayer.continueToPlay();
			}
			break;
		case 104:
			mPlayer.seekTo(msg.arg1);
			break;
		case 105:
			mPaused = false;
			// reset 也丢弃尚未完成的加载
			mPlayer.stop();
			mPlayer.reset();
			break;
		default:
			break;
		}
	}

	private void play(String savePath, String playUrl) {
		mPaused = false;
		// The file name is the text after the last slash, so "a/b/c.mp3" gives "c.mp3"; a URL with
		// no slash gives the whole string.
		String fileName = playUrl.substring(playUrl.lastIndexOf('/') + 1);
		File local = new File(EnglishWeeklyApplication.resourceDir + File.separator + savePath, fileName);
		try {
			// Stopping first ends any current track before the new source is set; any exception
			// from here on is reported as state 4.
			mPlayer.stop();
			mPlayer.setDataSource(local.exists() ? local.getPath() : playUrl);
			// 播放器可能刚被重建，监听要在 setDataSource 之后设置
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnProgressListener(this);
		} catch (Exception e) {
			e.printStackTrace();
			sendState(STATE_STOP);
		}
	}

	@Override
	public void onPrepared(PlayerInterface player) {
		// A pause that arrived during loading leaves the track loaded but not started, and it is
		// reported as state 3.
		if (!mPaused) {
			mPlayer.start();
		}
		sendState(mPaused ? STATE_PAUSE : STATE_PLAY);
	}

	@Override
	public void onCompletion(PlayerInterface player) {
		sendState(STATE_NEXT);
	}

	@Override
	public boolean onError(PlayerInterface player, int what, int extra) {
		sendState(STATE_STOP);
		return true;
	}

	@Override
	public void OnProgress(int progress) {
		Intent intent = new Intent("play time change");
		intent.putExtra("current", progress);
		// Each progress tick sends both the current and the total time in milliseconds, so
		// receivers can draw a bar without asking the player.
		intent.putExtra("duration", mPlayer.getDuration());
		mContext.sendBroadcast(intent);
	}

	private void sendState(int state) {
		Intent intent = new Intent("player_load");
		intent.putExtra("state", state);
		intent.putExtra("duration", mPlayer.getDuration());
		mContext.sendBroadcast(intent);
	}
}
