/*
 * A footer bar that plays one audio clip, with a play/pause button, a cancel button and a seek
 * bar, all driven through a MediaPlayerHandler. The constructor picks the mode: review mode always
 * plays the given local file, while play mode plays the local copy if it exists and otherwise
 * streams the URL while downloading it in the background. A tap on the play layout first sets the
 * data source and shows a loading dialog, then onPrepared starts playback, and later taps toggle
 * pause. The flags isPlaying, isLoading and isPaused are shared by the click handler, the player
 * callbacks and the lifecycle hooks. Shortly after construction a delayed message taps the play
 * layout itself, so playback starts without user action.
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.utils.Duration;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.audio.MediaPlayerHandler;
import com.iflytek.elpmobile.utils.audio.PlayerInterface;

import java.io.File;

public class HotTopicPlayFootBar extends BaseContentPage
{

    /**
     * Minimum gap between accepted clicks. One mDuration is shared by both buttons, so a cancel
     * within 500 ms of an accepted play tap is ignored too.
     */
    private final static long CLICK_INTERVAL = 500; // 毫秒

    /**
     * Play mode uses the local path with a URL fallback; review mode uses only the local path.
     */
    private final int BAR_TYPE_PLAY = 0;
    private final int BAR_TYPE_REVIEW = 1;
    private int mBarType;

    private MediaPlayerHandler mMediaPlayerHandler = null;
    private LoadingDialog mLoadingDialog = null;

    private ImageView mPlayBtn;
    private ImageView mCancelBtn;
    private LinearLayout mPlayBtnLayout;
    private SeekBar mSeekBar;
    private OnPlayFootBarClickListener mOnPlayFootBarClickListener;
    private Context mContext;
    private String audioLocalPath;
    private String audioWebPath;

    /**
     * Set as soon as playback is requested, before the player is prepared, so a second tap during
     * loading counts as a pause and does not start another load.
     */
    private boolean isPlaying = false;
    private boolean isLoading = false;
    private boolean isPaused = false;

    /**
     * Marks a pause made by onPause, so onResume resumes only that pause and never one the user
     * made.
     */
    private boolean pausedCzAct = false;

    /**
     * Holds the time of the last accepted click, which the two buttons compare against
     * CLICK_INTERVAL.
     */
    private Duration mDuration = null;

    // 自动播放
    private Handler autoPlayHandler = new Handler()
    {
        // Goes through the same click listener as a real tap, so the throttle and every state flag
        // apply to the automatic start as well.
        public void handleMessage(Message msg)
        {
            mPlayBtnLayout.performClick();
        }
    };
    /**
     * 防并发锁
     */
    private final String LOADING_LOCKER = "loadingLocker";

    /**
     * Review-mode constructor; audioWebPath stays null because this mode never reads it.
     */
    public HotTopicPlayFootBar(Context context, String soundPath, OnPlayFootBarClickListener l)
    {
        super(context);

        mBarType = BAR_TYPE_REVIEW;
        audioLocalPath = soundPath;
        init(context, l);
    }

    public HotTopicPlayFootBar(Context context, String localPath, String url, OnPlayFootBarClickListener l)
    {
        super(context);
        mBarType = BAR_TYPE_PLAY;
        audioLocalPath = localPath;
        audioWebPath = url;
        init(context, l);
    }

    /**
     * autoPlay runs last, so the views and the player exist by the time the delayed click fires.
     */
    private void init(Context context, OnPlayFootBarClickListener l)
    {
        mContext = context;
        mOnPlayFootBarClickListener = l;
        mDuration = new Duration();
        initUI();
        initPlayer();
        autoPlay();
    }

    private void autoPlay()
    {
        // The message goes to a Handler created in a field initializer, so the bar must be built
        // on a thread that has a Looper, such as the UI thread.
        autoPlayHandler.sendEmptyMessageDelayed(0, 200);
    }

    @Override
    public void onMessage(Message msg)
    {

    }

    @Override
    public void onRefresh()
    {

    }

    /**
     * While loading, the load is dropped completely: the dialog is dismissed and the player is
     * stopped. During active playback the player is only paused and the pause is remembered. A
     * pause the user made is left as it is.
     */
    @Override
    public void onPause()
    {
        if (isLoading)
        {
            isLoading = false;
            dismissLoading();
            cancelPlay();
        }
        else if (isPlaying && !isPaused)
        {
            pausedCzAct = true;
            if (mMediaPlayerHandler != null && !mMediaPlayerHandler.isPlayerNull())
            {
                mMediaPlayerHandler.pause();
            }
        }
    }

    @Override
    public void onResume()
    {
        if (pausedCzAct)
        {
            pausedCzAct = false;
            if (mMediaPlayerHandler != null && !mMediaPlayerHandler.isPlayerNull())
            {
                mMediaPlayerHandler.continueToPlay();
            }
        }
    }

    /**
     * The player is stopped only if it was playing, and then it is always released. It is set to
     * null, so the null checks in the other methods skip it after this point.
     */
    @Override
    public void onDestroy()
    {
        if (mMediaPlayerHandler != null)
        {
            if (isPlaying)
            {
                mMediaPlayerHandler.stop();
            }
            mMediaPlayerHandler.release();
            mMediaPlayerHandler = null;
        }
    }

    private void initUI()
    {
        // Inflates straight into this view, which is the layout root.
        LayoutInflater.from(mContext).inflate(R.layout.hottopic_foobar_play, this);
        mPlayBtnLayout = (LinearLayout) findViewById(R.id.playfooter_play_layout);
        mPlayBtn = (ImageView) findViewById(R.id.playfooter_play_btn);
        mCancelBtn = (ImageView) findViewById(R.id.playfooter_play_cancel);
        mPlayBtnLayout.setOnClickListener(btnClickListener);
        mCancelBtn.setOnClickListener(btnClickListener);

        mSeekBar = (SeekBar) findViewById(R.id.playfooter_play_seek_bar);
        // Stays disabled until onPrepared sets the max, so a drag cannot seek before a source is
        // ready.
        mSeekBar.setEnabled(false);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                // setProgress from OnProgress also fires this callback with fromUser false.
                // Without this check, every progress update would seek the player again.
                if (fromUser)
                {
                    mMediaPlayerHandler.seekTo(progress);
                }
            }
        });
    }

    private void initPlayer()
    {
        if (mMediaPlayerHandler == null)
        {
            mMediaPlayerHandler = new MediaPlayerHandler();
        }

        mMediaPlayerHandler.setOnPreparedListener(new MediaPlayerHandler.OnPreparedListener()
        {

            @Override
            public void onPrepared(PlayerInterface mp)
            {
                if (mOnPlayFootBarClickListener != null)
                {
                    mOnPlayFootBarClickListener.onPlayStarted();
                }
                mSeekBar.setEnabled(true);
                // The code passes progress values unchanged to setProgress and seekTo, so it
                // treats them as being on the same scale as getDuration.
                mSeekBar.setMax(mMediaPlayerHandler.getDuration());
                isLoading = false;
                dismissLoading();
                mMediaPlayerHandler.start();
                // A tap during loading has already set isPaused, so playback starts and then
                // pauses at once to honour that tap.
                if (isPaused)
                {
                    mMediaPlayerHandler.pause();
                }
            }
        });

        mMediaPlayerHandler.setOnProgressListener(new MediaPlayerHandler.OnProgressListener()
        {
            @Override
            public void OnProgress(int progress)
            {
                mSeekBar.setProgress(progress);
                if (mOnPlayFootBarClickListener != null)
                {
                    // Total is always reported as 0.
                    mOnPlayFootBarClickListener.onPlayProgress(progress, 0);
                }
            }
        });

        mMediaPlayerHandler.setOnErrorListener(new MediaPlayerHandler.OnErrorListener()
        {

            @Override
            public boolean onError(PlayerInterface mp, int what, int extra)
            {
                CustomToast.showToast(mContext, "出错啦~", 1000);
                if (mOnPlayFootBarClickListener != null)
                {
                    mOnPlayFootBarClickListener.onPlayStop();
                }
                if (mMediaPlayerHandler != null)
                {
                    mMediaPlayerHandler.release();
                }

                if (isLoading)
                {
                    isLoading = false;
                    dismissLoading();
                }
                return false;
            }
        });

        mMediaPlayerHandler.setOnCompletionListener(new MediaPlayerHandler.OnCompletionListener()
        {

            @Override
            public void onCompletion(PlayerInterface mp)
            {
                if (mOnPlayFootBarClickListener != null)
                {
                    mOnPlayFootBarClickListener.onPlayStop();
                }
                isPlaying = false;
            }
        });
    }

    /**
     * Replaces any dialog that is already showing. Both show and dismiss lock on the same
     * constant, so they never interleave. mContext must be a BaseActivity, or the cast fails.
     */
    private void showLoading()
    {
        synchronized (LOADING_LOCKER)
        {
            if (mLoadingDialog != null)
            {
                mLoadingDialog.dismissDialog();
                mLoadingDialog = null;
            }
            mLoadingDialog = new LoadingDialog((BaseActivity) mContext);
            mLoadingDialog.showDialog("加载中...");
        }

    }

    private void dismissLoading()
    {
        synchronized (LOADING_LOCKER)
        {
            if (mLoadingDialog != null)
            {
                mLoadingDialog.dismissDialog();
                mLoadingDialog = null;
            }
        }

    }

    /**
     * Clears the flags even when there is no player. onPlayStop fires only when there is a player
     * to stop.
     */
    private void cancelPlay()
    {
        isPlaying = false;
        isPaused = false;
        if (mMediaPlayerHandler != null && !mMediaPlayerHandler.isPlayerNull())
        {
            mMediaPlayerHandler.stop();
            if (mOnPlayFootBarClickListener != null)
            {
                mOnPlayFootBarClickListener.onPlayStop();
            }
        }
    }

    /**
     * Returns the local path when the file exists. Otherwise it starts a download to that path and
     * returns the URL, so playback streams at once and a later play finds the finished file.
     */
    private String checkIfDownloaded()
    {
        File file = new File(audioLocalPath);
        if (file.exists())
        {
            return audioLocalPath;
        }
        else
        {
            // The URL is passed as both of the first two arguments. Only completion is forwarded
            // to the listener; the other download events are ignored.
            new FileDownloader(audioWebPath, audioWebPath, audioLocalPath, new FileDownloader.OnDownloadListener()
            {

                @Override
                public void onDownloadStart(String taskId)
                {

                }

                @Override
                public void onDownloadProgress(String taskId, int progress)
                {

                }

                @Override
                public void onDownloadComplete(String taskId)
                {
                    if (mOnPlayFootBarClickListener != null)
                    {
                        mOnPlayFootBarClickListener.onDownloaded(taskId);
                    }
                }

                @Override
                public void onDownloadCancel(String taskId)
                {

                }

                @Override
                public void onDownloadFailed(String taskId)
                {

                }

            }).startDownload();
        }
        // 未下载完成时直接播放网络地址
        return audioWebPath;
    }

    private OnClickListener btnClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.playfooter_play_layout:
                    // Taps that arrive before CLICK_INTERVAL has passed since the last accepted
                    // one are dropped. Only accepted taps refresh the timestamp.
                    if (mDuration.elapsed(CLICK_INTERVAL))
                    {
                        mDuration.update();
                        if (isPlaying)
                        {
                            // With playback requested, the tap toggles between pause and resume
                            // and swaps the icon to match.
                            if (!isPaused)
                            {
                                isPaused = true;
                                mMediaPlayerHandler.pause();
                                if (mOnPlayFootBarClickListener != null)
                                {
                                    mOnPlayFootBarClickListener.onPlayPaused();
                                }
                                mPlayBtn.setImageResource(R.drawable.hottopic_play_btn_selector);
                            }
                            else
                            {
                                isPaused = false;
                                mMediaPlayerHandler.continueToPlay();
                                if (mOnPlayFootBarClickListener != null)
                                {
                                    mOnPlayFootBarClickListener.onPlayContinue();
                                }
                                mPlayBtn.setImageResource(R.drawable.hottopic_pause_btn_selector);
                            }
                        }
                        else
                        {
                            // The flags are set before the data source, which is what makes a
                            // second tap during loading act as a pause.
                            isPlaying = true;
                            isLoading = true;
                            showLoading();
                            try
                            {

                                String playPath;
                                switch (mBarType)
                                {
                                    case BAR_TYPE_PLAY:
                                    {
                                        playPath = checkIfDownloaded();
                                    }
                                    break;
                                    // Review mode, or any other type, plays the local path
                                    // directly.
                                    default:
                                    {
                                        playPath = audioLocalPath;
                                    }
                                }
                                mMediaPlayerHandler.setDataSource(playPath);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                isPlaying = false;
                                isLoading = false;
                                dismissLoading();
                                // Leaves the outer switch without changing the icon, so the button
                                // keeps showing play after a failed setDataSource.
                                break;
                            }
                            mPlayBtn.setImageResource(R.drawable.hottopic_pause_btn_selector);
                        }
                    }
                    break;
                case R.id.playfooter_play_cancel:
                    if (mDuration.elapsed(CLICK_INTERVAL))
                    {
                        mDuration.update();
                        cancelPlay();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Playback events for the host. onPlayProgress always receives 0 as total, and onDownloaded
     * receives the task id that the downloader reports.
     */
    public interface OnPlayFootBarClickListener
    {
        public void onPlayStarted();

        public void onPlayProgress(int current, long total);

        public void onPlayPaused();

        public void onPlayContinue();

        public void onPlayStop();

        public void onDownloaded(String url);
    }
}
