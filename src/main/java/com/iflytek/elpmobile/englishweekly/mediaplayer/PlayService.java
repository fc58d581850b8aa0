/*
 * A started Android service that owns one MediaPlayerHandler and exposes it through MyBinder, an
 * implementation of PlayerInterface. onCreate builds the binder and the player and publishes a
 * PlayCommandHandler in a static application field; onDestroy clears that field and then releases
 * the player. Each binder control method checks that the helper and its underlying player exist,
 * and does nothing or returns 0 or false if they don't. The setDataSource methods rebuild the
 * player instead. onStartCommand also rebuilds a missing player, and it pauses playback when the
 * intent reports a ringing or off-hook call.
 */
package com.iflytek.elpmobile.englishweekly.mediaplayer;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.utils.audio.MediaPlayerHandler;
import com.iflytek.elpmobile.utils.audio.PlayerInterface;

@SuppressLint("HandlerLeak")
public class PlayService extends Service {

	public static final String TAG = "PlayService";
	
	/**
	 * Created in onCreate, or in onBind if still null. Binding clients and the command handler
	 * therefore reach the same object, and its methods all act on the service's single
	 * mPlayerHelper.
	 */
	private MyBinder binder;
	/**
	 * Becomes null after MyBinder.release(). Every access checks both this field and
	 * isPlayerNull().
	 */
	private MediaPlayerHandler mPlayerHelper;

	@Override
	public void onCreate() {

		super.onCreate();
		binder = new MyBinder();
		initMediaPlayer();
		// ListenActivity drives this player through the command handler.
		EnglishWeeklyApplication.playServiceHandler = new PlayCommandHandler(this, binder);
	}

	@Override
	public void onDestroy() {
		// Cleared before the release below, so the application field no longer holds a handler
		// that reaches this binder once its player is gone.
		EnglishWeeklyApplication.playServiceHandler = null;
		binder.release();
		super.onDestroy();
	}
	
	private void initMediaPlayer(){
		mPlayerHelper = new MediaPlayerHandler();
	}
	

	@Override
	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId); 
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A start command can arrive after release() has nulled the helper. Rebuilding here keeps
		// the pause call below from dereferencing null.
		if(mPlayerHelper == null
				|| mPlayerHelper.isPlayerNull()){
			initMediaPlayer();
		}
		
		if(intent != null){
			// When the extra is absent, this default matches neither call state, so the switch
			// falls to its default branch and playback continues.
			int phontStatus = intent.getIntExtra("PhoneStatReceiver", -93);
			switch (phontStatus) {
				// Ringing and off-hook share one pause. An idle state or any other value leaves
				// playback alone.
				case TelephonyManager.CALL_STATE_RINGING:
				case TelephonyManager.CALL_STATE_OFFHOOK:
					mPlayerHelper.pause();
					break;
	
				default:
					break;
			}
		}
		
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Guards a bind that happens before the field is set. Otherwise the same binder from
		// onCreate is returned to every client.
		if (binder == null) {
			binder = new MyBinder();
		}
		return binder;
	}
	
	/**
	 * Repeated calls each reach onStartCommand, but onCreate runs only while no instance exists.
	 */
	public static void startPlayService(Context context){
		Intent intent = new Intent(context, PlayService.class);
		context.startService(intent);
	}
	
	public static void stopPlayService(Context context){
		Intent intent = new Intent(context, PlayService.class);
		context.stopService(intent);
	}

	/**
	 * 播放控制binder对象
	 */
	public class MyBinder extends Binder implements PlayerInterface {
		public boolean isPlayerNull(){
			return mPlayerHelper == null ? true : mPlayerHelper.isPlayerNull();
		}
		
		/**
		 * There are three cases. With no helper, it creates one. If the helper has no player, it
		 * drops the helper and creates a new one. If a live player exists, it releases that player
		 * first so its resources are freed before replacing it.
		 */
		public void reInitPlayer(){
			if(mPlayerHelper == null){
				initMediaPlayer();
			}else if(mPlayerHelper.isPlayerNull()){
				mPlayerHelper = null;
				initMediaPlayer();
			}else{
				mPlayerHelper.release();
				mPlayerHelper = null;
				initMediaPlayer();
			}
		}
		
		/**
		 * These callback methods of PlayerInterface are ignored by the binder; onError and onInfo
		 * simply return false.
		 */
		@Override
		public void onPrepared(PlayerInterface mp) {
		}

		@Override
		public void onCompletion(PlayerInterface mp) {
		}

		@Override
		public boolean onError(PlayerInterface mp, int what, int extra) {
			return false;
		}

		@Override
		public void onSeekComplete(PlayerInterface mp) {

		}

		@Override
		public void OnProgress(int progess) {
			
		}

		@Override
		public boolean onInfo(PlayerInterface mp, int what, int extra) {
			return false;
		}
		
		@Override
		public void setDataSource(Context context,Uri uri) throws Exception {
			// Unlike the other controls, loading a source rebuilds a missing player, so playback
			// can resume after release().
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				reInitPlayer();
			}
			mPlayerHelper.setDataSource(context, uri);
		}
		@Override
		public void setDataSource(String filepath) throws Exception {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				reInitPlayer();
			}
			mPlayerHelper.setDataSource(filepath);
		}

		@Override
		public int getCurrentPosition() {
			// Reports 0 instead of failing when no player exists. getDuration below uses the same
			// rule.
			return mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull() ? 
							0 : mPlayerHelper.getCurrentPosition();
		}

		@Override
		public int getDuration() {
			return mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull() ? 
							0 : mPlayerHelper.getDuration();
		}

		@Override
		public void start() {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.start();		
		}

		@Override
		public void reset() {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.reset();
		}

		@Override
		public void seekTo(int msec) {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			// Seeking is skipped silently until the player reports it is prepared. For example, a
			// seek issued before preparation finishes is lost and is not queued.
			if(!mPlayerHelper.isPrepared()){
				return;
			}
			mPlayerHelper.seekTo(msec);
		}

		@Override
		public void pause() {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.pause();
		}

		@Override
		public void continueToPlay() {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.continueToPlay();
		}

		@Override
		public void stop() {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.stop();	
		}

		@Override
		public void release() {
			// Safe to call repeatedly. Nulling the field makes later controls no-ops until
			// setDataSource or reInitPlayer builds a new helper.
			if(mPlayerHelper != null
					&& !mPlayerHelper.isPlayerNull()){
				mPlayerHelper.release();
			}
			mPlayerHelper = null;
		}

		@Override
		public boolean isPlaying() {
			return mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull() ? 
							false : mPlayerHelper.isPlaying();
		}

		@Override
		public boolean isPrepared() {
			return mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull() ? 
							false : mPlayerHelper.isPrepared();
		}

		@Override
		public void setOnInfoListener(MediaPlayerHandler.OnInfoListener listener) {
			// A listener passed while no player exists is not stored. A client therefore has to
			// set it again once setDataSource has created a player; the other listener setters
			// below behave the same way.
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.setOnInfoListener(listener);
		}

		@Override
		public void setOnPreparedListener(MediaPlayerHandler.OnPreparedListener listener) {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.setOnPreparedListener(listener);
		}

		@Override
		public void setOnCompletionListener(MediaPlayerHandler.OnCompletionListener listener) {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.setOnCompletionListener(listener);
		}

		@Override
		public void setOnSeekCompleteListener(MediaPlayerHandler.OnSeekCompleteListener listener) {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.setOnSeekCompleteListener(listener);
			
		}

		@Override
		public void setOnProgressListener(MediaPlayerHandler.OnProgressListener progressListener) {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.setOnProgressListener(progressListener);
			
		}

		@Override
		public void setOnErrorListener(MediaPlayerHandler.OnErrorListener listener) {
			if(mPlayerHelper == null
					|| mPlayerHelper.isPlayerNull()){
				return;
			}
			mPlayerHelper.setOnErrorListener(listener);
		}
	}

}
