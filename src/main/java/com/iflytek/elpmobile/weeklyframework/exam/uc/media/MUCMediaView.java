/*
 * Runs one timed task at a time (audio playback through MediaPlayerHandler, a countdown, or a
 * speech recording scored by EngineHelper) and shows it as a remaining-time label and a 0 to 100
 * progress bar, forwarding outcomes to an optional UcMediaListener. The start methods tear down
 * the previous mode through stopTask, switch mediaType and set status WORKING. pauseTask and
 * continueTask move between WORKING and WORK_PAUSED, and progress callbacks update the display
 * only while WORKING. An evaluation end that arrives after a pause interrupted scoring is held in
 * nextAction and nextEvalError and replayed by the next continueTask.
 */
package com.iflytek.elpmobile.weeklyframework.exam.uc.media;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.elpmobile.weeklyframework.LayoutIds;
import com.iflytek.elpmobile.weeklyframework.ViewIds;
import com.iflytek.elpmobile.weeklyframework.engines.EngineHelper;
import com.iflytek.elpmobile.weeklyframework.engines.interfaces.IAiETCallback;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParamType.SeEvalType;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.ResultStatus;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.MediaPlayerStatus;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerHandler.PlayType;
import com.iflytek.elpmobile.weeklyframework.exam.player.MediaPlayerListener;
import com.iflytek.elpmobile.weeklyframework.exam.player.UcMediaPlayer;
import com.iflytek.elpmobile.weeklyframework.exam.uc.media.util.CountDownTimerHelper;
import com.iflytek.elpmobile.weeklyframework.exam.uc.media.util.CountDownTimerListener;
import com.iflytek.elpmobile.weeklyframework.exam.uc.media.util.DebugLog;

public class MUCMediaView extends FrameLayout implements UcMediaPlayer {
    /**
     * Selects the teardown in stopTask and pauseTask and the resume path in continueTask, so it
     * must still name the old mode when stopTask runs.
     */
    private MUCMediaType mediaType = MUCMediaType.PLAY;

    /**
     * 标题
     */
    private TextView titleView = null;

    /**
     * 剩余时间
     */
    TextView timeView = null;

    /**
     * 进度条
     */
    ProgressBar progressBar = null;

    /**
     * 文字前面的小图标
     */
    private ImageView iconView = null;

    /**
     * May be null; every forwarding call checks it.
     */
    UcMediaListener listener = null;

    /**
     * 状态
     */
    UCMediaViewStatus status = UCMediaViewStatus.INIT;

    // 1.播放音频
    private MediaPlayerHandler mediaPlayerHandler = null;
    //用于保存播放的位置
    long audioPosition = 0;

    // 2.计时
    private CountDownTimerHelper countDownTimer = null;
    // 计时总时间
    long timerDuration = 0;
    //将要播放的时间
    long timerLeft = 0;

    // 3.录音
    //参数
    long evalSeconds = 0;
    /**
     * Replaced by a new instance on each startRecord, with evalCallback attached.
     */
    EngineHelper engineHelper = null;
    EvalParamType evalParam = null;
    /**
     * Saved with evalSeconds and evalParam so continueTask can restart the recording after a pause
     * aborted it.
     */
    String evalContent;
    int evalCount = 0;

    /**
     * Inflates with no parent and adds the view with MATCH_PARENT params; every later UI method
     * assumes the four child views were found.
     */
    public MUCMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);

        View viewMain = LayoutInflater.from(getContext()).inflate(
                LayoutIds.media_view, null);
        LayoutParams lpMain = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(viewMain, lpMain);
        this.iconView = (ImageView) findViewById(ViewIds.media_icon);
        this.titleView = (TextView) findViewById(ViewIds.media_title);
        this.timeView = (TextView) findViewById(ViewIds.media_time);
        this.progressBar = (ProgressBar) findViewById(ViewIds.media_progress);

    }

    public MUCMediaView(Context context) {
        this(context, null);
    }

    @Override
    public UCMediaViewStatus getUcMediaViewStatus() {
        return status;
    }

    @Override
    public void setMUCMediaListener(UcMediaListener listener) {
        this.listener = listener;
    }

    private void setMediaType(MUCMediaType mediaType) {
        this.mediaType = mediaType;

        this.iconView.setImageResource(this.mediaType.getDrawable());
    }

    @Override
    public void setTitleStatus(String title, int status) {
        this.titleView.setText(title);
        this.titleView.setVisibility(status);
    }

    // 1.录音
    @Override
    public void startRecord(SeEvalType evalType, String text, long seconds) {
        log("startRecord()");

        // stopTask runs while mediaType still names the previous mode, so it must come before
        // setMediaType. The countdown started below calls endRecord when it runs out.
        stopTask();
        setMediaType(MUCMediaType.EVAL);

        this.evalSeconds = seconds;
        this.evalContent = text;
        evalParam = new EvalParamType();
        evalParam.EvalType = evalType;

        engineHelper = new EngineHelper(getContext(), "YOUR_APP_ID", "");
        engineHelper.setAiETCallBack(evalCallback);
        engineHelper.beginEvaluate(evalParam, text);

        startCountDown(seconds);

        setStatus(UCMediaViewStatus.WORKING);
    }

    private IAiETCallback evalCallback = new IAiETCallback() {

        @Override
        public void onBeginOfSpeech(String content) {
            if (listener != null) {
                listener.onEvalBeginOfSpeech(content);
            }
        }

        @Override
        public void onEndOfSpeech() {
            if (listener != null) {
                listener.onEvalEndOfSpeech();
            }
        }

        @Override
        public void onCancel() {
            log("d_singer_evalCallback:onCancel");
        }

        @Override
        public void onVolumeChanged(int volume) {
            if (listener != null) {
                listener.onEvalVolumeChanged(volume);
            }
        }

        @Override
        public void onAllResult(String content, boolean isLast) {
            if (listener != null) {
                listener.onEvalAllResult(content, isLast);
            }
        }

        @Override
        public void onEvent(ResultStatus status) {
        }

        @Override
        public void onResultScore(String content, Object score) {
            if (listener != null) {
                listener.onEvalResultScore(content, score);
            }
        }

        @Override
        public void onEnd(SpeechRecordError error) {
            log("d_singer_evalCallback:" + "onEnd:error:" + (error == null ? "none" : error.getErrorCode())
                    + ";isWorking:" + getUcMediaViewStatus());
            // Ends that arrive after the task was stopped or paused are not reported. An end
            // during a pause that came while scoring is kept for continueTask (nextAction 102).
            if (getUcMediaViewStatus() == UCMediaViewStatus.WORK_NEED_NEXT) {
                nextAction = 102;
                nextEvalError = error;
                setStatus(UCMediaViewStatus.WORK_NEXT);
            } else if (getUcMediaViewStatus() == UCMediaViewStatus.EVALING
                    || getUcMediaViewStatus() == UCMediaViewStatus.WORKING) {
                // Stops the countdown so it cannot later finish, reach onWorkFinished and call
                // endRecord on this ended evaluation.
                stopTimer();
                setStatus(UCMediaViewStatus.WORK_END);
                if (listener != null) {
                    listener.onEvalEnd(error);
                }
            }
        }

    };

    /**
     * Sets EVALING before ending, so the engine's onEnd is still reported and a pause during
     * scoring becomes WORK_NEED_NEXT. Without an engine, only the status and the timer change.
     */
    @Override
    public void endRecord() {
        log("endRecord()");

        setStatus(UCMediaViewStatus.EVALING);

        if (engineHelper != null) {
            if (listener != null) {
                listener.onEvalStartGetSocre();
            }
            engineHelper.endRecord();
            engineHelper.endEvaluate();
        }

        stopTimer();

    }

    /**
     * Aborts rather than ends the evaluation, so no score is requested; used both for stopping and
     * for pausing a recording.
     */
    public void stopRecord() {
        if (engineHelper != null) {
            engineHelper.abortEvaluate();
        }

        stopTimer();
        resetProgress();
    }

    // 2.计时
    private void startCountDown(long seconds) {
        log("startCountDownTimer()");

        // The countdown works in milliseconds on a reused helper, with the bar scaled to 0 to 100.
        // For example, 30 seconds gives 30000, and timerLeft stays equal to timerDuration until
        // the first tick.
        long millons = seconds * 1000;
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimerHelper();
        }
        //添加计时
        timerDuration = millons;
        timerLeft = millons;
        progressBar.setMax(100);
        countDownTimer.setDuration(millons);
        countDownTimer.setListener(timerListener);
        countDownTimer.start();
    }

    /**
     * Replaces any running task with a countdown of the given seconds.
     */
    @Override
    public void startTimer(long seconds) {
        log("startTimer()");

        stopTask();

        setMediaType(MUCMediaType.TIMER);

        startCountDown(seconds);

        setStatus(UCMediaViewStatus.WORKING);
    }

    /**
     * 准备秒计时暂停
     */
    public void puaseTimer() {
        if (countDownTimer != null) {
            countDownTimer.pause();
        }
    }

    /**
     * 准备秒计时继续
     */
    public void continueTimer() {
        // Equal values mean no tick was recorded while WORKING, so a fresh full countdown is
        // started instead of resuming the helper. For example, 30000 left of 30000 restarts, while
        // 12000 left resumes.
        if (timerLeft == timerDuration) {
            startCountDown(timerDuration / 1000);
        } else {
            if (countDownTimer != null) {
                countDownTimer.resume();
            }
        }
    }

    /**
     * 准备秒计时结束
     */
    public void stopTimer() {
        // Also resets the display to 00:00 with a full bar.
        if (countDownTimer != null) {
            countDownTimer.stop();
        }

        resetProgress();
    }

    private CountDownTimerListener timerListener = new CountDownTimerListener() {
        @Override
        public void onTimeLeft(CountDownTimerHelper counter, long millis) {
            // Ticks outside WORKING are ignored, so a paused or ended task keeps its display and
            // timerLeft. With 30000 total and 12000 left, the bar shows 60 and the label 00:12;
            // 125000 left shows 02:05.
            if (MUCMediaView.this.status == UCMediaViewStatus.WORKING) {
                // 获取设置进度条
                int progress = (int) (100 * (1 - (double) millis / timerDuration));
                timerLeft = millis;
                //更新进度条
                progressBar.setProgress(progress);
                //更新界面
                int minte;
                int second;
                //原始时间
                long seconds = millis / 1000;
                minte = (int) (seconds / 60);
                second = (int) (seconds % 60);
                //设置时间
                timeView.setText((minte < 10 ? "0" + minte : minte) + ":"
                        + (second < 10 ? "0" + second : second));
            }
        }

        // Finishing is not gated by status; onWorkFinished decides by mediaType whether to report
        // the timer end or end the recording.
        @Override
        public void onTimeFinished(CountDownTimerHelper counter) {
            onWorkFinished();
        }
    };

    // 3.播放
    @Override
    public void playAudio(String audioPath) {
        log("playAudio()");

        // stopTask runs only on a mode change; when already in PLAY mode, MediaPlayerHandler
        // releases and replaces the player itself. The handler is created once and reused, and
        // WORKING is set before the seek completes and actually starts playback.
        if (mediaType != MUCMediaType.PLAY) {
            stopTask();
        }
        audioPosition = 0;
        setMediaType(MUCMediaType.PLAY);
        if (mediaPlayerHandler == null) {
            mediaPlayerHandler = new MediaPlayerHandler(getContext());
            mediaPlayerHandler.setListener(playListener);
        }

        //设置播放长度
        progressBar.setMax(100);
        progressBar.setProgress(0);

        mediaPlayerHandler.play(PlayType.SdCard, audioPath);

        setStatus(UCMediaViewStatus.WORKING);
    }

    public void stopAudio() {
        if (mediaPlayerHandler != null) {
            mediaPlayerHandler.stop();
        }
        audioPosition = 0;
        resetProgress();
    }

    /**
     * 播放暂停
     */
    public void pauseAudio() {
        if (mediaPlayerHandler != null) {
            mediaPlayerHandler.pause();
        }
    }

    /**
     * 播放继续
     */
    public void continueAudio() {
        if (mediaPlayerHandler != null) {
            mediaPlayerHandler.resume();
        }
    }

    private MediaPlayerListener playListener = new MediaPlayerListener() {

        // Only Completion and Error are acted on; Pause, Stop, SeekComplete and the other statuses
        // are only logged.
        @Override
        public void onStatus(MediaPlayerStatus status, Object args) {
            log("onStatus(" + status.toString() + ")");

            if (status == MediaPlayerStatus.Completion) {
                onPlayFinished();
            } else if (status == MediaPlayerStatus.Error) {
                log("playAudio error");
                stopTask();
                // The exam goes on as after the audio, rather than waiting for an end that never comes.
                onPlayFinished();
            }

        }

        @Override
        public void onProgress(long position, long duration) {
            //控制界面进度条
            if (MUCMediaView.this.status == UCMediaViewStatus.WORKING) {
                // Converts to whole seconds before subtracting. Position 15000 and duration 60000
                // give 45 seconds left, shown as 00:45, and a bar of 25.
                int postSeconds = (int) position / 1000;
                int durationSeconds = (int) duration / 1000;
                int leftSeconds = (durationSeconds - postSeconds);
                int minte = (int) (leftSeconds / 60);
                int second = (int) (leftSeconds % 60);

                String time = (minte < 10 ? "0" + minte : minte) + ":" + (second < 10 ? "0" + second : second);
                timeView.setText(time);

                // 获取设置进度条
                int progress = (int) (100 * ((double) position / duration));
                progressBar.setProgress(progress);
            }

        }

    };

    @Override
    public void pauseTask() {
        log("pauseTask()：status:" + status.toString());

        boolean isWorking = false;

        // Reads status under the shared lock. WORKING pauses by mode, EVALING becomes
        // WORK_NEED_NEXT so the engine's coming onEnd is held for continueTask, and any other
        // status is left alone.
        synchronized (lock) {
            if (status == UCMediaViewStatus.WORKING) {
                isWorking = true;
            } else if (status == UCMediaViewStatus.EVALING) {
                setStatus(UCMediaViewStatus.WORK_NEED_NEXT);
                return;
            }
        }

        if (isWorking) {
            setStatus(UCMediaViewStatus.WORK_PAUSED);

            switch (mediaType) {
                case PLAY: {
                    pauseAudio();
                    break;
                }
                case TIMER: {
                    puaseTimer();
                    break;
                }
                case EVAL: {
                    // A recording cannot be paused: it is aborted, and continueTask starts it
                    // again from the beginning.
                    stopRecord();
                    break;
                }
                default:
                    break;
            }
        }

    }

    @Override
    public void continueTask() {
        log("continueTask()");

        // WORK_NEXT replays the action a pause held back. While the status is still
        // WORK_NEED_NEXT, before onEnd arrives, nothing happens, and that later onEnd then waits
        // for another continueTask.
        if (status == UCMediaViewStatus.WORK_NEXT) {
            // nextAction codes: 100 means play ended, 101 timer ended, and 102 evaluation ended
            // with nextEvalError.
            switch (nextAction) {
                // 播放结束
                case 100:
                    onPlayFinished();
                    return;
                // 计时结束
                case 101:
                    onWorkFinished();
                    return;
                // 评测结束
                case 102:
                    setStatus(UCMediaViewStatus.WORK_END);
                    if (listener != null) {
                        listener.onEvalEnd(nextEvalError);
                    }
                    return;
            }
        } else if (status == UCMediaViewStatus.WORK_PAUSED) {
            switch (mediaType) {
                case PLAY:
                    continueAudio();
                    break;

                case TIMER:
                    continueTimer();
                    break;

                case EVAL:
                    // startRecord tears down and restarts the evaluation, then sets WORKING
                    // itself.
                    startRecord(evalParam.EvalType, this.evalContent, evalSeconds);
                    break;
                default:
                    break;
            }

            setStatus(UCMediaViewStatus.WORKING);
        }

    }

    @Override
    public void stopTask() {
        log("stopTask()");

        // Status changes first, so player, timer and engine callbacks still in flight stop
        // updating the display or reporting an end.
        setStatus(UCMediaViewStatus.WORK_END);

        switch (mediaType) {
            case PLAY:
                stopAudio();
                break;

            case TIMER:
                stopTimer();
                break;

            case EVAL:
                stopRecord();
                break;

            default:
                break;
        }
    }

    @Override
    public void release() {
        if (this.mediaPlayerHandler != null) {
            this.mediaPlayerHandler.release();
        }
    }

    /**
     * Static, so status writes from every instance share one monitor; the reads in the callbacks
     * do not take it.
     */
    final static Object lock = new Object();

    private void setStatus(UCMediaViewStatus status) {
        synchronized (lock) {
            this.status = status;
        }
    }

    /**
     * Ended look: label 00:00 and a full bar.
     */
    final void resetProgress() {
        timeView.setText("00:00");
        progressBar.setProgress(100);
    }

    /**
     * Reached when the countdown finishes or when continueTask replays it. For EVAL, endRecord
     * sets EVALING right after WORK_END, so the engine's onEnd is still reported.
     */
    final void onWorkFinished() {
        setStatus(UCMediaViewStatus.WORK_END);
        resetProgress();

        if (mediaType == MUCMediaType.TIMER) {
            if (listener != null) {
                listener.onTimerEnd();
            }
        }
        if (mediaType == MUCMediaType.EVAL) {
            endRecord();
        }
    }

    /**
     * Sets WORK_END before notifying, so late progress updates are ignored.
     */
    final void onPlayFinished() {
        setStatus(UCMediaViewStatus.WORK_END);
        if (listener != null) {
            listener.onPlayEnd();
        }
        resetProgress();
    }

    /**
     * Prefixes the calling thread's id to each line.
     */
    static void log(String msg) {
        DebugLog.log("MediaDebug", Thread.currentThread().getId() + ":" + msg);
    }

    //播放下一个音频的动作类型
    int nextAction = 0;

    //暂停期间评测结束时保存的错误
    SpeechRecordError nextEvalError = null;

}
