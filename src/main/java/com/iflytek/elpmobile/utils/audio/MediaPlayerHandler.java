/*
 * Wraps a PlayerInterface engine, a NativePlayer by default, and offers the same PlayerInterface
 * to callers while relaying the engine's events to listeners registered on the wrapper. The
 * wrapper registers itself as every listener on its engine. Prepared, completion, seek-complete
 * and progress events become Message codes posted to a Handler, so handleMessage delivers them on
 * the thread that built the wrapper. Info and error callbacks are forwarded at once on the thread
 * that raised them. Playback calls pass straight to the engine and mostly do nothing, or return -1
 * or false, once the engine is null.
 */
package com.iflytek.elpmobile.utils.audio;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

public class MediaPlayerHandler implements PlayerInterface, MediaPlayerListeners, Handler.Callback{
	
	
	public final static int MEDIA_ERROR_UNKNOWN = 1;                    //状态  未知
	public final static int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200; //错误类型  标准错误  无效的
	public final static int MEDIA_ERROR_SERVER_DIED = 100;              //错误类型  标准错误  服务器死亡
	public final static int MEDIA_ERROR_IO = -1004;                     //错误类型  文件
	public final static int MEDIA_ERROR_MALFORMED = -1007;              //错误类型  文件  格式加载失败
	public final static int MEDIA_ERROR_UNSUPPORTED = -1010;            //错误类型  文件  不支持的
	public final static int MEDIA_ERROR_TIMED_OUT = -110;               //错误类型  文件  超时
	public final static int MEDIA_INFO_UNKNOWN = 1;                     //信息 未知
	public final static int MEDIA_INFO_STARTED_AS_NEXT = 2;             //信息 下一个
	public final static int MEDIA_INFO_VIDEO_RENDERING_START = 3;       //信息 视频渲染开始
	public final static int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;       //信息 视频跟踪滞后
	public final static int MEDIA_INFO_BUFFERING_START = 701;           //信息 缓冲开始
	public final static int MEDIA_INFO_BUFFERING_END = 702;             //信息 缓冲结束
	public final static int MEDIA_INFO_BAD_INTERLEAVING = 800;          //信息 不良的交错
	public final static int MEDIA_INFO_NOT_SEEKABLE = 801;              //信息 没有寻找
	public final static int MEDIA_INFO_METADATA_UPDATE = 802;           //信息 原数据更新
	public final static int MEDIA_INFO_EXTERNAL_METADATA_UPDATE = 803;  //信息 外部原数据更新
	public final static int MEDIA_INFO_UNSUPPORTED_SUBTITLE = 901;      //信息 不支持的字幕
	public final static int MEDIA_INFO_SUBTITLE_TIMED_OUT = 902;        //信息 字幕失效
	public final static int MEDIA_INFO_TIMED_TEXT_ERROR = 900;          //信息 文本错误
	/**
	 * The MEDIA_STATUS codes serve as Message.what values, which handleMessage switches on to pick
	 * the client listener.
	 */
	public final static int MEDIA_STATUS_PREPARED = 9301;               //状态  准备完毕
	public final static int MEDIA_STATUS_PROGRESS = 9302;               //状态  播放进度
	public final static int MEDIA_STATUS_COMPLETION = 9303;             //状态  播放完毕
	public final static int MEDIA_STATUS_SEEKCOMPLETION = 9304;         //状态  拖动完毕
	public final static int MEDIA_STATUS_ERROR = 9305;                  //状态  错误
	public final static int MEDIA_STATUS_INFO = 9306;                   //状态  信息
	
	/**
	 * Built with this object as its Callback, so messages are handled on the Looper of the thread
	 * that runs the constructor; that thread must have a Looper.
	 */
	private Handler handler;
	/**
	 * The engine doing the playing; it is null after release() until reInitPlayer installs a new
	 * one.
	 */
	private PlayerInterface mPlayer;
	
	private OnInfoListener mInfoListener;
	private OnPreparedListener mPreparedListener;
	private OnCompletionListener mCompletionListener;
	private OnSeekCompleteListener mSeekCompleteListener;
	private OnProgressListener mProgressListener;
	private OnErrorListener mErrorListener;
	
	public MediaPlayerHandler() {
		this.handler = new Handler(this);
		initNativePlayer();
	}
	
	/**
	 * Wraps the given engine and registers this object as all six of its listeners; events go
	 * through the Handler built here, not the one passed in.
	 */
	public MediaPlayerHandler(final PlayerInterface player,Handler handler) {
		this.handler = new Handler(this);
		this.mPlayer = player;
		
		this.mPlayer.setOnCompletionListener(this);
		this.mPlayer.setOnInfoListener(this);
		this.mPlayer.setOnPreparedListener(this);
		this.mPlayer.setOnProgressListener(this);
		this.mPlayer.setOnSeekCompleteListener(this);
		this.mPlayer.setOnErrorListener(this);
	}
	
	/**
	 * Builds a fresh NativePlayer and hooks this wrapper in as its listener for every event, so
	 * engine callbacks can reach the client listeners.
	 */
	private void initNativePlayer() {
		mPlayer = new NativePlayer();
		
		mPlayer.setOnCompletionListener(this);
		mPlayer.setOnInfoListener(this);
		mPlayer.setOnPreparedListener(this);
		mPlayer.setOnProgressListener(this);
		mPlayer.setOnSeekCompleteListener(this);
		mPlayer.setOnErrorListener(this);
	}



	@Override
	public void onPrepared(PlayerInterface mp) {
		this.handler.sendEmptyMessage(MEDIA_STATUS_PREPARED);
	}

	@Override
	public void onCompletion(PlayerInterface mp) {
		this.handler.sendEmptyMessage(MEDIA_STATUS_COMPLETION);
	}

	@Override
	public boolean onInfo(PlayerInterface mp, int what, int extra) {
		if (mInfoListener != null) {
			return this.mInfoListener.onInfo(mp, what, extra);
		}
		return false;
	}

	@Override
	public void OnProgress(int progress) {
		Message msg = Message.obtain();
		msg.what = MEDIA_STATUS_PROGRESS;
		msg.arg1 = progress;
		this.handler.sendMessage(msg);
	}

	@Override
	public boolean onError(PlayerInterface mp, int what, int extra) {
		if (mErrorListener != null) {
			return mErrorListener.onError(mp, what, extra);
		}
		return false;
	}

	@Override
	public void onSeekComplete(PlayerInterface mp) {
		this.handler.sendEmptyMessage(MEDIA_STATUS_SEEKCOMPLETION);
	}

	@Override
	public void setDataSource(Context context, Uri uri) throws Exception {
		if (mPlayer!=null && context!=null) {
			mPlayer.setDataSource(context, uri);
		}
	}

	@Override
	public void setDataSource(String path) throws Exception {
		if (mPlayer != null) {
			mPlayer.setDataSource(path);
		}
	}

	@Override
	public int getCurrentPosition() {
		if (mPlayer != null) {
			return mPlayer.getCurrentPosition();
		}
		return -1;
	}

	@Override
	public int getDuration() {
		if (mPlayer != null) {
			return mPlayer.getDuration();
		}
		return -1;
	}

	@Override
	public void start() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	@Override
	public void seekTo(int msec) {
		if (mPlayer != null) {
			mPlayer.seekTo(msec);
		}
	}

	@Override
	public void pause() {
		if (mPlayer != null) {
			mPlayer.pause();
		}
	}
	
	/**
	 * 继续播放
	 */
	public void continueToPlay() {
		if (mPlayer != null) {
			mPlayer.start();
		}
	}

	@Override
	public void stop() {
		if (mPlayer != null) {
			mPlayer.stop();
		}
	}

	@Override
	public void release() {
		stop();
		mPlayer.release();
		mPlayer = null;
	}

	@Override
	public void setOnInfoListener(OnInfoListener listener) {
		this.mInfoListener = listener;
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
		this.mPreparedListener = listener;
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
		this.mCompletionListener = listener;
	}

	@Override
	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		this.mSeekCompleteListener = listener;
	}

	@Override
	public void setOnProgressListener(OnProgressListener listener) {
		this.mProgressListener = listener;
	}

	@Override
	public void reset() {
		if (mPlayer != null) {
			mPlayer.reset();
		}
	}

	@Override
	public boolean isPlaying() {
		if (mPlayer != null) {
			return mPlayer.isPlaying();
		}
		return false;
	}

	@Override
	public boolean isPrepared() {
		return mPlayer.isPrepared();
	}

	@Override
	public void setOnErrorListener(OnErrorListener listener) {
		this.mErrorListener = listener;
	}
	
	/**
	 * Lets callers see whether release() has left the wrapper without an engine before calling
	 * reInitPlayer.
	 */
	public boolean isPlayerNull() {
		return mPlayer == null;
	}
	
	public void reInitPlayer() {
		if (this.mPlayer != null) {
			this.mPlayer.release();
		}
		initNativePlayer();
	}
	
	/**
	 * 切换到另一个内核，并释放先前的内核
	 */
	public void reInitPlayer(PlayerInterface player) {
		if (this.mPlayer != null) {
			this.mPlayer.release();
		}
		this.mPlayer = player;
		
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MEDIA_STATUS_COMPLETION:
			if (mCompletionListener != null) {
				this.mCompletionListener.onCompletion(this);
			}
			break;
		case MEDIA_STATUS_PREPARED:
			if (mPreparedListener != null) {
				this.mPreparedListener.onPrepared(this);
			}
			break;
		case MEDIA_STATUS_PROGRESS:
			if (mProgressListener != null) {
				this.mProgressListener.OnProgress(msg.arg1);
			}
			break;
		case MEDIA_STATUS_SEEKCOMPLETION:
			if (mSeekCompleteListener != null) {
				this.mSeekCompleteListener.onSeekComplete(this);
			}
			break;
		default:
			break;
		}
		return false;
	}
	
	/****************************************** notify listeners *****************************************/
	
	class HandlerBinder {
		Handler handler;
	}
}
