/*
 * Plays one audio source from a URI, a file path or an app asset through an AudioPlayer, and
 * reports progress and status to two optional listeners on the main thread. play prepares a new
 * player unless the same source and type are already playing, then seeks to 0. Playback begins in
 * onSeekComplete while seekPending is set. Player callbacks store the latest values and post
 * messages to this Handler, and handleMessage passes each message to both listeners.
 */
package com.iflytek.elpmobile.weeklyframework.exam.player;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.audio.AudioCompletionListener;
import com.iflytek.elpmobile.utils.audio.AudioPlayer;
import com.iflytek.elpmobile.utils.audio.AudioProgressListener;

/**
 * 播放器回调处理，在主线程调用
 *
 * @Description 播放器回调处理
 */
public final class MediaPlayerHandler extends Handler implements MediaPlayer.OnSeekCompleteListener,
        AudioCompletionListener, AudioProgressListener {

    /**
     * 提供音频播放 存储位置有uri,SdCard和Assets 3种位置提供：
     *
     */
    public enum PlayType {
        Uri, SdCard, Assets;
    }

    /**
     * @Description 播放器状态
     */
    public enum MediaPlayerStatus {
        Idle, SeekComplete, RangePlayEnd, Playing, Pause, Continue, Stop, Completion, Release, Error, WarningCompletion, SeekPending;
    }

    /**
     * Message codes: a progress message has no payload, while a status message carries an Object[]
     * of status and argument.
     */
    private final static int MSG_PROGRESS = 200;

    private final static int MSG_STATUS = 201;

    private MediaPlayerListener listener;

    private OnPlayerStatusListener statusListener;

    /**
     * Checked in onProgress: 0 turns the limit off, a positive value stops playback once the
     * reported position reaches it, and a negative value stops it at the next progress callback.
     */
    private int rangeEnd;

    // 上次播放的音频
    private String lastSource = "";

    private PlayType playType;
    private int resumePosition;

    /**
     * Held while preparePlayer assigns a new player.
     */
    private Object playerLock;

    private Context context;
    private AudioPlayer audioPlayer = null;
    /**
     * Set by stop and cleared when playback starts or resumes, so repeated stop calls release and
     * notify only once.
     */
    private boolean stopped = false;

    /**
     * These fields hold only the latest value. A queued progress message reads them when it is
     * handled, not when it is sent; a status message carries its own status and argument.
     */
    private int progress = 0;
    private long totalDuration = 0;
    /**
     * Set by play so that the completion of its seek to 0 starts playback. It is cleared
     * afterwards, so later seekTo calls only report SeekComplete.
     */
    private boolean seekPending = false;

    public MediaPlayerHandler(Context context) {
        // Bound to the main looper, so handleMessage and both listeners run on the UI thread.
        super(context.getMainLooper());
        this.context = context;
        this.playerLock = new Object();
    }

    public final void setListener(MediaPlayerListener listener) {
        this.listener = listener;
    }

    public final void setOnStatusListener(OnPlayerStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    /**
     * Returns -1 when there is no player or it has been released; otherwise the value comes from
     * getDuration.
     */
    public final int getPosition() {
        return ((audioPlayer != null) && (!audioPlayer.isReleased())) ? audioPlayer
                .getDuration() : -1;
    }

    public final boolean isPlaying() {
        if (audioPlayer != null) {
            // Any exception from the player is printed and treated as not playing.
            try {
                return this.audioPlayer.isPlaying();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public final synchronized void play(PlayType type, String source) {
        // A null type makes the switch throw NullPointerException.
        seekPending = true;

        switch (type) {
            case Uri: {
                playUri(source);
                break;
            }

            case SdCard: {
                playSdCard(source);
                break;
            }

            case Assets: {
                playAssets(source);
                break;
            }
        }
    }

    private synchronized void playUri(String path) {
        startPlayback(PlayType.Uri, path);
    }

    private synchronized void playSdCard(String path) {
        startPlayback(PlayType.SdCard, path);
    }

    private synchronized void playAssets(String fileName) {
        startPlayback(PlayType.Assets, fileName);
    }

    /**
     * Reuses the player when it is playing and source and type match lastSource and playType; the
     * seek to 0 then restarts it and, with seekPending set, sends Playing again. If preparing
     * fails, Error is sent and no seek happens.
     */
    private synchronized void startPlayback(PlayType type, String source) {
        boolean prepare = true;

        // 当前正在播放的音频文件与之前的一致且正在播放时，不需要重新prepare
        if ((isPlaying()) && (source.equals(lastSource)) && (type == this.playType)) {
            prepare = false;
        }

        if (prepare) {
            if (!preparePlayer(type, source)) {
                notifyStatus(MediaPlayerStatus.Error, null);
                return;
            }

            // Listeners are attached only to a newly prepared player; a reused one keeps its own.
            audioPlayer.setOnSeekCompleteListener((MediaPlayer.OnSeekCompleteListener) this);
            audioPlayer.setOnProgressListener((AudioProgressListener) this);
            audioPlayer.setOnCompletionListener((AudioCompletionListener) this);
        }

        rangeEnd = 0;
        // The seek drives playback: its completion reaches onSeekComplete, which calls
        // startPlaying.
        audioPlayer.seekTo(0);
    }

    public final synchronized void seekTo(int msec) {
        if (audioPlayer != null) {
            audioPlayer.seekTo(msec);
        }
    }

    /**
     * Releases the player but keeps the reference. The log line is written even when the stopped
     * flag skips the rest.
     */
    public final synchronized void stop() {
        if (!stopped) {
            resumePosition = 0;
            rangeEnd = 0;
            releasePlayer();
            notifyStatus(MediaPlayerStatus.Stop, null);
            stopped = true;
        }
        Logger.info("MediaPlayerHandler", "player_stop");
    }

    /**
     * Starts the player straight from its current position, with no seek, and sends Continue;
     * without a player nothing happens.
     */
    public final synchronized void resume() {
        if (audioPlayer != null) {
            audioPlayer.setOnSeekCompleteListener((MediaPlayer.OnSeekCompleteListener) this);
            audioPlayer.setOnProgressListener((AudioProgressListener) this);
            audioPlayer.setOnCompletionListener((AudioCompletionListener) this);
            resumePosition = audioPlayer.getCurrentPosition();
            audioPlayer.start();
            notifyStatus(MediaPlayerStatus.Continue, null);
            stopped = false;
        }
    }

    public final synchronized void pause() {
        if (audioPlayer != null) {
            resumePosition = audioPlayer.getCurrentPosition();
            audioPlayer.pause();
            notifyStatus(MediaPlayerStatus.Pause, null);
            Logger.info("MediaPlayerHandler", "player_pause");
        }
    }

    /**
     * Unlike stop, not guarded by the stopped flag, so every call sends Release.
     */
    public final synchronized void release() {
        resumePosition = 0;
        rangeEnd = 0;
        releasePlayer();
        notifyStatus(MediaPlayerStatus.Release, null);
        Logger.info("MediaPlayerHandler", "player_release");
    }

    private synchronized void startPlaying() {
        audioPlayer.start();
        notifyStatus(MediaPlayerStatus.Playing, null);
        stopped = false;
        Logger.info("MediaPlayerHandler", "player_start");
    }

    private void releasePlayer() {
        if (audioPlayer != null) {
            audioPlayer.stop();
            audioPlayer.release();
        }
    }

    /**
     * Returns false for a null or empty source without touching the current player; otherwise it
     * releases that player first and builds a new one by type. Asset offset and length are
     * narrowed to int, the descriptor is closed after use, and any exception returns false.
     */
    private boolean preparePlayer(PlayType type, String source) {
        boolean result = false;

        if (!TextUtils.isEmpty(source)) {
            releasePlayer();

            synchronized (playerLock) {
                switch (type) {
                    case Uri:
                        audioPlayer = AudioPlayer
                                .fromUri(this.context, Uri.parse(source));
                        break;
                    case SdCard: {
                        audioPlayer = AudioPlayer.fromPath(this.context, source);
                        break;
                    }

                    case Assets: {
                        try {
                            AssetFileDescriptor af = this.context.getAssets().openFd(source);
                            audioPlayer = AudioPlayer.fromFileDescriptor(this.context,
                                    af.getFileDescriptor(), (int) af.getStartOffset(),
                                    (int) af.getLength());
                            af.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            return result;
                        }
                        break;
                    }
                }
            }

            result = audioPlayer != null;
        }

        return result;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_PROGRESS: {
                if (listener != null) {
                    this.listener.onProgress(progress, totalDuration);
                }
                if (statusListener != null) {
                    this.statusListener.onProgress(progress, totalDuration);
                }

                break;
            }

            case MSG_STATUS: {
                // Element 0 is the status and element 1 its argument: null, or the position for
                // SeekComplete.
                Object[] sent = (Object[]) msg.obj;
                if (listener != null) {
                    this.listener.onStatus((MediaPlayerStatus) sent[0], sent[1]);
                }
                if (statusListener != null) {
                    this.statusListener.onStatus((MediaPlayerStatus) sent[0], sent[1]);
                }

                break;
            }
        }
    }

    /**
     * Each call is delivered with its own status, so Stop followed by RangePlayEnd in onProgress
     * reaches the listeners as both.
     */
    private void notifyStatus(MediaPlayerStatus status, Object arg) {
        sendMessage(obtainMessage(MSG_STATUS, new Object[] { status, arg }));
    }

    @Override
    public final void onProgress(AudioPlayer player, int max, long process) {
        this.progress = max;
        this.totalDuration = player.getDuration();
        sendEmptyMessage(MSG_PROGRESS);
        if (rangeEnd < 0 || (rangeEnd > 0 && rangeEnd <= process)) {
            stop();
            notifyStatus(MediaPlayerStatus.RangePlayEnd, null);
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        // Only the seek started by play begins playback; seeks requested through seekTo only
        // report.
        if (seekPending) {
            this.startPlaying();
            this.seekPending = false;
        }

        notifyStatus(MediaPlayerStatus.SeekComplete, mp.getCurrentPosition());
    }

    @Override
    public final void onCompletion() {
        resumePosition = 0;
        rangeEnd = 0;
        notifyStatus(MediaPlayerStatus.Completion, null);
    }

}
