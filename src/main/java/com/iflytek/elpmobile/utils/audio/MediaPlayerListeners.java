/*
 * Groups the player callback types. Each one passes the PlayerInterface that raised it, so one
 * listener can serve several players. OnProgressListener is the exception and passes only the
 * position.
 */
package com.iflytek.elpmobile.utils.audio;

/**
 * The listener interfaces of MediaPlayerHandler. They live here, not nested in MediaPlayerHandler,
 * because PlayerInterface extends them and MediaPlayerHandler implements PlayerInterface; through
 * MediaPlayerHandler they are still reached as MediaPlayerHandler.OnXxxListener.
 */
public interface MediaPlayerListeners {
	
	public interface OnErrorListener {
		/**
		 * Return true if the error was handled. NativePlayer passes this value back to
		 * MediaPlayer.
		 */
		public boolean onError(PlayerInterface player, int what, int extra);
	}
	
	public interface OnInfoListener {
		public boolean onInfo(PlayerInterface player, int what, int extra);
	}
	
	/**
	 * Receives the position in milliseconds, at most every 100 ms while a NativePlayer is playing.
	 */
	public interface OnProgressListener {
		/**
		 * Named OnProgress with a capital O, unlike the other callbacks; implementations must use
		 * that exact name to override it.
		 */
		public void OnProgress(int progress);
	}
	
	public interface OnPreparedListener {   
		public void onPrepared(PlayerInterface player);
	}
	
	public interface OnCompletionListener {
		public void onCompletion(PlayerInterface player);
	}
	
	public interface OnSeekCompleteListener {
		public void onSeekComplete(PlayerInterface player);
	}
}
