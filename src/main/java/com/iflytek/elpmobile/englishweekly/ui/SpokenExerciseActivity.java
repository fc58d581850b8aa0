/*
 * Shows one spoken-exercise resource, taken from the intent's info extra, as a list page and plays
 * its question audio from a play-all button. A PlayThread prepares the static MediaPlayer under
 * the MEDIA_PLAYER_LOCKER lock. It uses the local question.mp3 when present and the resource's
 * audio URL otherwise. The prepared listener starts playback and sets isPlaying. The completion
 * listener stops it and resets the button. The click handler reads isPlaying and isPause to choose
 * start, pause or resume. closePlayer runs on back, test, item play, phone events, pause and load
 * errors. It interrupts the thread, releases the player and clears both flags. The test button
 * opens a dialog or paragraph test chosen by oralType, then finishes.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.component.SpokenExercisePage;
import com.iflytek.elpmobile.englishweekly.ui.component.UserGuidePopupWindow;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;

import java.io.File;
import java.io.IOException;

public class SpokenExerciseActivity extends BaseActivity implements
        View.OnClickListener, SpokenExercisePage.onExerciseItemClickListener {
    private TextView mTitleView = null;
    private LinearLayout mDailogLayout = null;
    private ImageView mGoBack = null;
    private SpokenExercisePage mDailogListView;
    private TextView mPlayBtn = null, mTestBtn = null;
    private PlayThread playThread = null;
    /**
     * Static; set in onCreate and read by PlayThread for the file path and audio URL and by the
     * test button.
     */
    public static SpokeResourceInfo mResInfo = null;
    /**
     * Monitor guarding mediaPlayer, isPlaying and isPause across the UI thread, PlayThread and the
     * player listeners.
     */
    private final String MEDIA_PLAYER_LOCKER = "locker";
    /**
     * Shared by all instances. closePlayer releases it and sets it to null, and the next
     * PlayThread creates a fresh one.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * With isPause this gives three button states: not playing means start, playing and not paused
     * means pause, playing and paused means resume.
     */
    private static boolean isPlaying = false;
    private static boolean isPause = false;
    private Drawable drawPlay, drawStop;

    /**
     * True until the guide has been shown once; then cleared here and in preferences.
     */
    private boolean shouldShowUserGuide;
    UserGuidePopupWindow pop;

    private Messenger messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_spoken_exercise);
        Bundle bundle = this.getIntent().getExtras();
        // Requires an info extra holding a SpokeResourceInfo.
        mResInfo = (SpokeResourceInfo) bundle.get("info");
        shouldShowUserGuide = PreferencesUtil.getBoolean("key_firstUseOralExercise", true);
        messenger = (Messenger) getIntent().getParcelableExtra("mess");
        initView();
    }

    private void initView() {
        mDailogLayout = (LinearLayout) findViewById(R.id.spoken_exercise_dialog_layout);
        mTitleView = (TextView) findViewById(R.id.title);
        mTitleView.setText(mResInfo.mResName);

        mGoBack = (ImageView) findViewById(R.id.imageViewGoBack);
        mGoBack.setOnClickListener(this);

        mTestBtn = (TextView) findViewById(R.id.exercise_test);
        mPlayBtn = (TextView) findViewById(R.id.exercise_play);
        mTestBtn.setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);

        mDailogListView = new SpokenExercisePage(this);
        mDailogListView.setItemPlayClickListener(this);
        LinearLayout.LayoutParams listViewLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        mDailogLayout.addView(mDailogListView, listViewLp);

        drawPlay = getResources().getDrawable(R.drawable.ico_play);
        drawStop = getResources().getDrawable(R.drawable.ico_pause);
        // setCompoundDrawables draws with the drawables' own bounds, so bounds must be set before
        // either icon is used on the button.
        drawPlay.setBounds(0, 0, drawPlay.getMinimumWidth(),
                drawPlay.getIntrinsicHeight());
        drawStop.setBounds(0, 0, drawStop.getIntrinsicWidth(),
                drawStop.getIntrinsicHeight());
        mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Done on focus gain, when the anchor layout is attached to a window. Clearing the flag
        // keeps later focus changes from showing the popup again.
        if (shouldShowUserGuide) {
            pop = UserGuidePopupWindow.create(this, 2);
            pop.showAtLocation(mDailogLayout, Gravity.CENTER, 0, 0);
            shouldShowUserGuide = false;
            PreferencesUtil.commit("key_firstUseOralExercise", false);
        }
    }

    @Override
    public byte activityId() {
        return 17;
    }

    /**
     * Set true in every onPause and never reset, so each onResume after the first pause repeats
     * the full stop.
     */
    private boolean isHomed = false;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewGoBack:
                // The list page's player and evaluation are stopped before this activity's player,
                // so nothing keeps playing after finish.
                mDailogListView.closePlayer();
                mDailogListView.terminateEval();
                closePlayer();
                finish();
                break;
            case R.id.exercise_play:
                // isPlaying stays false until onPrepared, so clicks made while the audio is still
                // loading only update the button. The playThread null check keeps them from
                // starting a second thread.
                if (!isPlaying) {
                    mPlayBtn.setCompoundDrawables(drawStop, null, null, null);
                    mPlayBtn.setText("暂停连播");
                    // 没有播放线程时才开始连播
                    if (playThread == null) {
                        if (mDailogListView != null) {
                            mDailogListView.onClickPlayAll();
                        }
                        playThread = new PlayThread();
                        playThread.start();
                    }
                } else {
                    if (!isPause) {
                        mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
                        mPlayBtn.setText("连播");
                        synchronized (MEDIA_PLAYER_LOCKER) {
                            // The player may already be released and null after closePlayer, so it
                            // is checked under the lock.
                            if (mediaPlayer != null) {
                                mediaPlayer.pause();
                                isPause = true;
                            }
                        }
                    } else {
                        mPlayBtn.setCompoundDrawables(drawStop, null, null, null);
                        mPlayBtn.setText("暂停连播");
                        synchronized (MEDIA_PLAYER_LOCKER) {
                            if (mediaPlayer != null) {
                                isPause = false;
                                mediaPlayer.start();
                            }
                        }
                    }
                }
                break;
            case R.id.exercise_test:
                mDailogListView.closePlayer();
                mDailogListView.terminateEval();
                closePlayer();
                // oralType 0 opens the dialog test and 1 the paragraph test. Any other value opens
                // nothing, but the activity still finishes.
                if (mResInfo.oralType == 0) {
                    // 对话题
                    Intent intent = new Intent(this, DialogTestActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", mResInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else if (mResInfo.oralType == 1) {
                    // 短文题
                    Intent intent = new Intent(this, ParagraphTestActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("info", mResInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
                finish();
                break;
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 捕获返回键按下的事件
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Routes back through the go-back click so it gets the same cleanup.
            mGoBack.performClick();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClickItemPlay() {
        // Playing a single item from the list stops play-all so the two audio streams do not
        // overlap.
        closePlayer();
        mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
        mPlayBtn.setText("连播");
    }

    private void closePlayer() {
        if (playThread != null) {
            // Interrupting first lets a thread still waiting for the lock return at its
            // isInterrupted check instead of preparing audio after the stop.
            playThread.interrupt();
            playThread = null;
        }
        synchronized (MEDIA_PLAYER_LOCKER) {
            if (mediaPlayer != null) {
                mediaPlayer.stop();
                isPlaying = false;
                mediaPlayer.release();
                mediaPlayer = null;
            }
            // Flags are cleared even when there was no player, so the next click always starts
            // fresh.
            isPlaying = false;
            isPause = false;
        }
    }

    @Override
    public void onPhoneCall() {
        super.onPhoneCall();
        closePlayer();
        mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
        mPlayBtn.setText("连播");
        mDailogListView.closePlayer();
        mDailogListView.terminateEval();
        mDailogListView.closeAnimation();
    }

    @Override
    public void onHangUp() {
        super.onHangUp();
        closePlayer();
        mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
        mPlayBtn.setText("连播");
        mDailogListView.closePlayer();
        mDailogListView.terminateEval();
        mDailogListView.closeAnimation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        if (isHomed) {
            closePlayer();
            mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
            mPlayBtn.setText("连播");
            mDailogListView.closePlayer();
            mDailogListView.terminateEval();
            mDailogListView.closeAnimation();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
        // Every pause stops all playback and evaluation, and the button returns to its play state.
        isHomed = true;
        closePlayer();
        mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
        mPlayBtn.setText("连播");
        mDailogListView.closePlayer();
        mDailogListView.terminateEval();
        mDailogListView.closeAnimation();
    }

    class PlayThread extends Thread {
        public void run() {
            // 播放音频
            // 先播放本地音频
            String filePath = BaseGlobalVariablesUtil.getResourcePath()
                    + File.separator + mResInfo.mResId + File.separator
                    + "question.mp3";
            File localFile = new File(filePath);
            synchronized (MEDIA_PLAYER_LOCKER) {
                // closePlayer interrupts this thread; once it has, nothing is to play.
                if (isInterrupted())
                    return;
                try {
                    // A player left stopped by the completion listener is reset and reused; after
                    // closePlayer it is null and a new one is created.
                    if (mediaPlayer != null)
                        mediaPlayer.reset();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (mediaPlayer == null)
                    mediaPlayer = new MediaPlayer();
                try {
                    // If setting the local file throws IOException, the file is deleted and the
                    // URL is used. The other exceptions are only printed, and prepare is still
                    // attempted.
                    if (localFile != null && localFile.exists()) {
                        try {
                            mediaPlayer.setDataSource(filePath);
                        } catch (IOException e) {
                            // 本地文件错误，改用网络音频
                            e.printStackTrace();
                            localFile.delete();
                            mediaPlayer.setDataSource(mResInfo.audioUrl);
                        }
                    } else {
                        // 本地无音频，改用网络音频
                        mediaPlayer.setDataSource(mResInfo.audioUrl);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Listeners are attached on every run because the player may be a newly created
                // instance.
                mediaPlayer.setOnPreparedListener(new MediaPreparedListener());
                mediaPlayer
                        .setOnCompletionListener(new MediaCompleteListener());
                try {
                    // prepare runs while this thread holds the lock, so a pause click or
                    // closePlayer on the UI thread waits until loading returns.
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    e.printStackTrace();
                    // 发送Handler 加载失败
                    Message msg = Message.obtain();
                    msg.what = UIHandler.MSG_PLAY_ERROR;
                    mUIHandler.sendMessage(msg);
                }
            }
        }

        private final class MediaPreparedListener implements
                MediaPlayer.OnPreparedListener {
            @Override
            public void onPrepared(MediaPlayer mp) {
                synchronized (MEDIA_PLAYER_LOCKER) {
                    // isPlaying becomes true only here, which switches the next play-all click
                    // from starting to pausing.
                    mediaPlayer.start();
                    isPlaying = true;
                    isPause = false;
                }
            }
        }

        private class MediaCompleteListener implements
                MediaPlayer.OnCompletionListener {
            @Override
            public void onCompletion(MediaPlayer mp) {
                try {
                    // Clearing playThread lets the next click start a new thread. stop keeps the
                    // player unreleased, so that thread resets and reuses it.
                    if (playThread != null) {
                        playThread.interrupt();
                        playThread = null;
                    }
                    synchronized (MEDIA_PLAYER_LOCKER) {
                        mediaPlayer.stop();
                        isPlaying = false;
                        isPause = false;
                    }
                    mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
                    mPlayBtn.setText("连播");
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }

    }

    private UIHandler mUIHandler = new UIHandler();

    private class UIHandler extends Handler {

        /**
         * The only message this handler acts on; other codes are ignored.
         */
        public static final int MSG_PLAY_ERROR = 0x00;

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PLAY_ERROR:
                    // A load failure releases the player and resets the button before a 1000 ms
                    // toast.
                    closePlayer();
                    mPlayBtn.setCompoundDrawables(drawPlay, null, null, null);
                    mPlayBtn.setText("连播");
                    CustomToast.showToast(SpokenExerciseActivity.this, "加载失败",
                            1000);
                    break;

                default:
                    break;
            }
        }
    }
}
