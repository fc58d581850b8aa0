/*
 * A list page of practice sentences where the selected row can play its clip from a shared audio
 * file, record the learner and have AiETEngine score it, and replay the learner's saved recording.
 * loadData fills the static mExerciseInfos from SpokenExerciseActivity.mResInfo. The adapter
 * expands only the row at clickItemPos, and its three buttons lead to clickItemPlay,
 * clickItemRecord or clickItemMyRecord. Playback is prepared on a PlayThread under
 * MEDIA_PLAYER_LOCKER, started by the prepared or seek listener, and tracked by a Timer. Engine
 * callbacks and timer ticks post messages to UIHandler, which redraws only the selected row.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeExerciseInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeSentenceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.common.data.viewholder.SpokenExerciseListHolder;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardsManage;
import com.iflytek.elpmobile.englishweekly.ui.SpokenExerciseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.ListPage;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.Logger;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.weeklyframework.engines.AiETEngine;
import com.iflytek.elpmobile.weeklyframework.engines.model.EvalParam;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;
import com.iflytek.elpmobile.weeklyframework.engines.model.SpeechRecordError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class SpokenExercisePage extends ListPage implements
        AiETEngine.IAiETCallBack {

    public static final String TAG = "SpokeExercisePage";

    /**
     * Static, so every instance of the page shares one list. loadData clears and refills it, and
     * its indices are the list positions that clickItemPos and oldClickItemPos refer to.
     */
    private static List<SpokeExerciseInfo> mExerciseInfos = new ArrayList<SpokeExerciseInfo>();

    private Context mContext;

    /**
     * Minimum gap in ms between two row selections that onItemClick accepts.
     */
    private final static long item_click_interval = 500;

    /**
     * Static, so the time of the last accepted row click is shared across instances. It is updated
     * only when a click is accepted.
     */
    private static long last_click_item_time = 0;

    /**
     * Set from the sentence's startTime in seconds times 1000, so 2.5 s gives 2500. onPrepared
     * seeks here only when the value is above 0, and onProgress adds the elapsed wall time to it.
     */
    private int beginPos = 0; // playback start position in the file (ms)

    /**
     * A value of 0 means no cutoff. onProgress stops original playback only when endPos is above 0
     * and the estimated position has passed it.
     */
    private int endPos = 0; // playback end position in the file (ms)

    /**
     * Duration of the learner's recording in ms, read from the player on the first progress tick.
     * clickItemMyRecord resets it to 0 so each review reads the duration of the current file.
     */
    private int recordTotalLength = 0;

    /**
     * Static player shared by all instances. closePlayer releases it and sets it to null, so each
     * click handler creates a new one before calling startPlay.
     */
    private static MediaPlayer mediaPlayer = new MediaPlayer();

    private static boolean isPlaying = false;

    private PlayThread playThread;

    /**
     * Wall-clock time at which the progress timer started. onProgress estimates the play position
     * from it, and 0 (set by cancelTimer) makes onProgress do nothing.
     */
    private long beginPlayTimeStamp = 0;

    /**
     * The previously selected position. getView collapses that row and stops its evaluation
     * animation.
     */
    private int oldClickItemPos = -1;

    /**
     * The selected row. It stays -1 until the first getView of row 0 sets it to 0.
     */
    private int clickItemPos = -1;

    /**
     * Set true by onRecordBegin and false on record end, on a manual stop, on terminateEval and on
     * an evaluation error. It decides whether the record button starts or stops, and it gates
     * sound-energy drawing.
     */
    private boolean isRecording = false;

    /**
     * Reference text of the selected sentence, passed to the engine when an evaluation starts.
     */
    private String mSynsText = null;

    protected AiETEngine mEngine = null;

    /**
     * Set by onItemClick so that the next getView of the newly selected row starts playback once,
     * then cleared.
     */
    private boolean newClickItem = false;

    private static final int PLAY_TYPE_ORIGINAL = 0;

    private static final int PLAY_TYPE_REVIEW = 1;

    /**
     * Chooses which file PlayThread loads and which button receives progress and stop states.
     * Click handlers switch it before starting playback.
     */
    private int playType;

    /**
     * Four drawables in rising order, indexed by the 0..3 level that setSoundEnergy computes.
     */
    private List<Drawable> msetSoundEnergyDrawableList;

    /**
     * Rounded user avatar, used as the background of the my-record area. It stays null until the
     * asynchronous load completes.
     */
    private Bitmap mHeadBmp = null;

    private onExerciseItemClickListener mItemPlayClickListener;

    /**
     * Notified before original playback, recording or review starts, so the host can react before
     * this page takes the audio.
     */
    public interface onExerciseItemClickListener {
        public void onClickItemPlay();
    }

    public SpokenExercisePage(Context context) {
        this(context, null);
        mContext = context;
    }

    public SpokenExercisePage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initHead();
        // Read once per page. While it is true, the first evaluation result shows the guide popup
        // and then stores false.
        shouldShowUserGuide = PreferencesUtil.getBoolean("key_firstShowOralExerciseScores", true);
        // The field is still null at this point, so an engine is always created here for the
        // current user id and this page is registered as its callback.
        if (mEngine == null) {
            mEngine = new AiETEngine(mContext, UserInfo.getInstance().getUserId());
            mEngine.setListen(this);
        }
        initSoundEnergyDrawlist();
    }

    private void initHead() {
        // An empty URL skips the load. Only onLoadingComplete stores a result, so a failed or
        // cancelled load leaves mHeadBmp null.
        String headUrl = UserInfo.getInstance().getUserHead();
        if (!StringUtils.isEmpty(headUrl))
            ImageLoader.getInstance().loadImage(headUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    mHeadBmp = BitmapUtils.toRoundBitmap(bitmap);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
    }

    private void initSoundEnergyDrawlist() {
        Drawable drawable = null;
        // The order of adds matters: index 0 is the lowest energy level and index 3 the highest.
        msetSoundEnergyDrawableList = new ArrayList<Drawable>();
        Resources res = getResources();
        drawable = res.getDrawable(R.drawable.exercise_speech_level1);
        msetSoundEnergyDrawableList.add(drawable);

        drawable = res.getDrawable(R.drawable.exercise_speech_level2);
        msetSoundEnergyDrawableList.add(drawable);

        drawable = res.getDrawable(R.drawable.exercise_speech_level3);
        msetSoundEnergyDrawableList.add(drawable);

        drawable = res.getDrawable(R.drawable.exercise_speech_level4);
        msetSoundEnergyDrawableList.add(drawable);
    }

    @Override
    public void initAdapter() {
        // Adapter over the static mExerciseInfos. Item ids are the positions themselves.
        mAdapter = new BaseAdapter() {

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mExerciseInfos.get(position);
            }

            @Override
            public int getCount() {
                return mExerciseInfos.size();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                SpokenExerciseListHolder rowHolder = null;
                // A new row is inflated once and its child views are cached in a holder stored as
                // the view's tag. One shared listener is attached to the three buttons, and
                // recycled rows get the holder back from the tag.
                if (null == convertView) {
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.spoken_exercise_item, null);
                    rowHolder = new SpokenExerciseListHolder();
                    rowHolder.mResText = (TextView) convertView
                            .findViewById(R.id.spoken_exercise_res);
                    rowHolder.mPlayModuleLayout = (LinearLayout) convertView
                            .findViewById(R.id.spoken_exercise_play_module);
                    rowHolder.mPlayBtn = (RoundProgressbarImgViewNoMask) convertView
                            .findViewById(R.id.footerbar_exercise_play);
                    rowHolder.mRecordBtn = (ImageView) convertView
                            .findViewById(R.id.footerbar_exercise_record);
                    rowHolder.mMyRecordBtn = (RoundProgressbarImgViewNoMask) convertView
                            .findViewById(R.id.footerbar_exercise_my_record);
                    rowHolder.mScoreImage = (ImageView) convertView.findViewById(R.id.exercise_score_bg);
                    rowHolder.mScoreTxt = (TextView) convertView.findViewById(R.id.exercise_score);
                    rowHolder.mMyRecordLayout = (RelativeLayout) convertView.findViewById(R.id.exercise_myrecord_layout);

                    rowHolder.mPlayBtn.setOnClickListener(itemBtnClickListener);
                    rowHolder.mRecordBtn.setOnClickListener(itemBtnClickListener);
                    rowHolder.mMyRecordBtn.setOnClickListener(itemBtnClickListener);

                    convertView.setTag(rowHolder);
                } else {
                    rowHolder = (SpokenExerciseListHolder) convertView.getTag();
                }
                SpokeExerciseInfo resInfo = mExerciseInfos.get(position);
                rowHolder.mResText.setText(resInfo.content);
                // Rows are recycled, so the score views are hidden on every bind. drawScore shows
                // them again only when this sentence already has a result.
                rowHolder.mScoreImage.setVisibility(View.GONE);
                rowHolder.mScoreTxt.setVisibility(View.GONE);
                if (resInfo.resultScore != null) {
                    rowHolder.drawScore(resInfo.resultScore);
                }
                // Every row starts collapsed, and only the selected row is expanded below.
                rowHolder.mPlayModuleLayout.setVisibility(View.GONE);
                if (position == oldClickItemPos) {
                    Log.d(TAG, "gone =" + position + "-" + clickItemPos + "-" + oldClickItemPos);
                    rowHolder.mPlayModuleLayout.setVisibility(View.GONE);
                    rowHolder.stopEvalAnimation();
                }
                convertView.setBackgroundColor(Color.WHITE);
                // While clickItemPos is -1, row 0 counts as selected, which gives the first
                // selection on the first bind.
                if (position == clickItemPos
                        || (position == 0 && clickItemPos == -1)) {
                    convertView.setBackgroundColor(Color.parseColor("#ffe9e9e9"));
                    rowHolder.mPlayModuleLayout.setVisibility(View.VISIBLE);
                    // The play icon follows the player's state only in original mode. In review
                    // mode the my-record icon follows it instead.
                    if (playType == PLAY_TYPE_ORIGINAL) {
                        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                            rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_stop);
                        } else {
                            rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                        }
                    }
                    rowHolder.drawRecordBtn(R.drawable.exercise_btn_speech_nor);

                    Logger.d(TAG, "visible sentenceId=" + resInfo.sentenceId);
                    // Learner recording path is
                    // <resourcePath>/<questionId>/Record/<sentenceId>.tmp. onEvalResult writes the
                    // same path and PlayThread reads it for review.
                    File recordFile = new File(BaseGlobalVariablesUtil.getResourcePath() + File.separator +
                            resInfo.questionId + File.separator + "Record" + File.separator +
                            resInfo.sentenceId + ".tmp");
                    if (playType == PLAY_TYPE_REVIEW) {
                        if (mediaPlayer != null
                                && mediaPlayer.isPlaying()) {
                            rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_stop);
                        } else {
                            rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                        }
                    }
                    // The my-record area is shown only when a recording file exists. The avatar
                    // background is applied only once the avatar has loaded.
                    if (recordFile != null && recordFile.exists()) {
                        rowHolder.mMyRecordLayout.setVisibility(View.VISIBLE);
                        if (null != mHeadBmp)
                            rowHolder.mMyRecordLayout.setBackgroundDrawable(new BitmapDrawable(mHeadBmp));
                    } else {
                        rowHolder.mMyRecordLayout.setVisibility(View.GONE);
                    }
                    // Only one of the next two blocks can run, because whichever runs sets
                    // clickItemPos to 0. On first use, row 0 is only selected. Otherwise row 0 is
                    // selected and its play button is clicked 1000 ms later through holderCopy.
                    if (clickItemPos == -1 && PreferencesUtil.getBoolean("key_firstUseOralExercise", true)) {
                        clickItemPos = 0;
                        mSynsText = mExerciseInfos.get(clickItemPos).content;
                    }
                    if (clickItemPos == -1 && !PreferencesUtil.getBoolean("key_firstUseOralExercise", true)) {
                        clickItemPos = 0;
                        mSynsText = mExerciseInfos.get(clickItemPos).content;
                        final SpokenExerciseListHolder holderCopy = rowHolder;
                        new android.os.Handler().postDelayed(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        holderCopy.mPlayBtn.performClick();
                                    }
                                }, 1000);
                    }

                    // After onItemClick selects a new row, its rebind starts playback
                    // automatically, except on first use. Clearing the flag keeps later rebinds
                    // from replaying.
                    if (newClickItem
                            && !PreferencesUtil.getBoolean("key_firstUseOralExercise", true)) {
                        rowHolder.mPlayBtn.performClick();
                        newClickItem = false;
                    }

                }
                return convertView;
            }
        };

    }

    public void setItemPlayClickListener(onExerciseItemClickListener listener) {
        mItemPlayClickListener = listener;
    }

    /**
     * Routes a click from any row's three buttons by view id. The handlers always act on
     * clickItemPos, not on the row whose button was pressed.
     */
    View.OnClickListener itemBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.footerbar_exercise_play:
                    clickItemPlay();
                    break;
                case R.id.footerbar_exercise_record:
                    clickItemRecord();
                    break;
                case R.id.footerbar_exercise_my_record:
                    clickItemMyRecord();
                    break;
                default:
                    break;
            }
        }

    };

    private void clickItemPlay() {
        boolean isPlay = false;
        // isPlaying throws IllegalStateException in some player states. That case is treated as
        // not playing.
        if (mediaPlayer != null) {
            try {
                isPlay = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {

            }
        }
        // The condition is true whenever the player is null, not playing, or playing in review
        // mode. Only when the original clip is currently playing does the else branch stop it. For
        // example, pressing play during a review switches to the original clip.
        if (((mediaPlayer != null && isPlay && isPlay && playType == PLAY_TYPE_REVIEW))
                || (mediaPlayer != null && isPlay && !isPlay)
                || (mediaPlayer != null && !isPlay)
                || mediaPlayer == null) {
            playType = PLAY_TYPE_ORIGINAL;
            if(mItemPlayClickListener!=null){
                mItemPlayClickListener.onClickItemPlay();
            }
            // The stop icon is drawn at once. closePlayer releases and nulls the player and
            // terminateEval cancels any recording, so a fresh MediaPlayer has to be created before
            // the delayed start.
            Message msg = Message.obtain();
            msg.what = UIHandler.MSG_PLAY_START;
            mUIHandler.sendMessage(msg);
            closePlayer();
            terminateEval();
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            // Playback starts 500 ms later through a Handler on the calling thread's looper.
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            startPlay();
                        }
                    }, 500);
        } else {
            Message msg = Message.obtain();
            msg.what = UIHandler.MSG_PLAY_STOP;
            mUIHandler.sendMessage(msg);
            closePlayer();
        }

        StatService.onEvent(mContext, "click_spoken_exercise_play",
                "default");
    }

    private void clickItemRecord() {
        // Playback of either kind is always stopped first, and the stop message matches the
        // current mode, so the right button is reset.
        if(mItemPlayClickListener!=null){
            mItemPlayClickListener.onClickItemPlay();
        }

        closePlayer();

        Message msg = Message.obtain();
        if (playType == PLAY_TYPE_ORIGINAL) {
            msg.what = UIHandler.MSG_PLAY_STOP;
        } else {
            msg.what = UIHandler.MSG_REVIEW_STOP;
        }
        mUIHandler.sendMessage(msg);

        // Toggle: while recording, the engine is stopped and the loading state is shown. Otherwise
        // an evaluation of type 1 starts on mSynsText, but only when a network is available, and a
        // toast is shown if not.
        if (isRecording) {
            if (mEngine != null) {
                mEngine.stopEval();
                isRecording = false;
                Message m = Message.obtain();
                m.what = UIHandler.MSG_RECORD_STOP;
                mUIHandler.sendMessage(m);
            }
        } else {
            if (NetworkUtils.isnetWorkAvilable(mContext)) {
                onStartEval(1, mSynsText);
            } else {
                CustomToast.showToast(mContext, "请检查您的网络", Toast.LENGTH_SHORT);
            }
        }
        // Each of the three click handlers records an analytics event, whatever branch it took.
        StatService.onEvent(mContext, "click_spoken_exercise_record",
                "default");
    }

    private void clickItemMyRecord() {
        boolean isPlay = false;
        if (mediaPlayer != null) {
            try {
                isPlay = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
            }
        }
        // Mirror of clickItemPlay. Review starts unless the learner's recording is already
        // playing, in which case the else branch stops it.
        if ((mediaPlayer != null && isPlay && isPlay && playType == PLAY_TYPE_ORIGINAL)
                || (mediaPlayer != null && isPlay && !isPlay)
                || (mediaPlayer != null && !isPlay)
                || mediaPlayer == null) {
            if(mItemPlayClickListener!=null){
                mItemPlayClickListener.onClickItemPlay();
            }

            playType = PLAY_TYPE_REVIEW;
            // Cleared so that onProgress reads the duration of the file about to be played.
            recordTotalLength = 0;
            Message msg = Message.obtain();
            msg.what = UIHandler.MSG_REVIEW_START;
            mUIHandler.sendMessage(msg);
            closePlayer();
            terminateEval();
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            startPlay();
                        }
                    }, 500);
        } else {
            Message msg = Message.obtain();
            msg.what = UIHandler.MSG_REVIEW_STOP;
            mUIHandler.sendMessage(msg);
            closePlayer();
        }
        StatService.onEvent(mContext, "click_spoken_exercise_myrecord",
                "default");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                               long id) {
        // A click on the already selected row is ignored. So is a click less than 500 ms after the
        // last accepted one: with an accepted click at t=1000, a click at t=1300 is dropped and
        // one at t=1600 is accepted.
        if (view != null && position != clickItemPos) {
            long currentTime = System.currentTimeMillis();
            if (currentTime - last_click_item_time < item_click_interval) {
                return;
            }
            last_click_item_time = currentTime;

            // Playback and evaluation are stopped before clickItemPos changes, because UIHandler
            // applies messages to whatever row is selected when they arrive.
            closePlayer();
            terminateEval();

            Log.d(TAG, "click =" + position + "-" + clickItemPos + "-"
                    + oldClickItemPos);
            oldClickItemPos = clickItemPos;
            clickItemPos = position;
            newClickItem = true;
            mSynsText = mExerciseInfos.get(position).content;
            // The refresh rebinds the rows: the old row collapses, the new one expands, and
            // newClickItem starts its playback.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean isSupportPullToLoad() {
        return false;
    }


    @Override
    public void loadData() {
        mExerciseInfos.clear();
        // Every sentence gets the same questionId (the resource id), which names the directory
        // holding both the shared audio file and the Record folder.
        for (int i = 0; i < SpokenExerciseActivity.mResInfo.sentenceInfos.size(); i++) {
            SpokeSentenceInfo senInfo = SpokenExerciseActivity.mResInfo.sentenceInfos
                    .get(i);
            SpokeExerciseInfo exeInfo = new SpokeExerciseInfo();
            exeInfo.content = senInfo.content;
            exeInfo.startTime = senInfo.startTime;
            exeInfo.endTime = senInfo.endTime;
            exeInfo.sentenceId = senInfo.sentenceId;
            exeInfo.questionId = SpokenExerciseActivity.mResInfo.mResId;
            exeInfo.charactor = senInfo.charactor;
            mExerciseInfos.add(exeInfo);
        }
        // Pull-to-load is disabled, so the loading footer is removed once the full list is in
        // place.
        mListView.removeFooterView(mLoadingView);
        mAdapter.notifyDataSetChanged();
    }

    private void startPlay() {
        // Each call starts a new thread. closePlayer interrupts the previous one and drops the
        // reference.
        playThread = new PlayThread();
        playThread.start();
    }

    class PlayThread extends Thread {
        @Override
        public void run() {
            // Holding the lock keeps closePlayer and the listeners from releasing or starting the
            // player while it is being reset and prepared.
            synchronized (MEDIA_PLAYER_LOCKER) {
                // closePlayer may have nulled the player between the click and the start of this
                // thread.
                if (mediaPlayer == null) {
                    return;
                }
                // Original audio is one file per question at
                // <resourcePath>/<questionId>/<MP3_FILE_NAME>. The sentence's clip is selected
                // with beginPos and endPos.
                String filePath = BaseGlobalVariablesUtil.getResourcePath() + File.separator +
                        mExerciseInfos.get(clickItemPos).questionId + File.separator +
                        SpokenExerciseActivity.mResInfo.MP3_FILE_NAME;
                try {
                    if (mediaPlayer != null) {
                        mediaPlayer.reset();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (playType == PLAY_TYPE_ORIGINAL) {
                        // Seconds to ms: startTime 3.25 and endTime 5.0 give 3250 and 5000.
                        beginPos = (int) (mExerciseInfos.get(clickItemPos).startTime * 1000F);
                        endPos = (int) (mExerciseInfos.get(clickItemPos).endTime * 1000F);
                        try {
                            mediaPlayer.setDataSource(filePath);
                        } catch (IOException exception) {
                            exception.printStackTrace();
                            // If the audio file cannot be read, it is deleted. The player then has
                            // no data source, so prepare below fails and an error message is sent.
                            new File(filePath).delete();
                        } catch (NullPointerException nullPointerException) {
                            Message msg = Message.obtain();
                            msg.what = UIHandler.MSG_PLAY_ERROR;
                            mUIHandler.sendMessage(msg);
                            return;
                        }
                    } else if (playType == PLAY_TYPE_REVIEW) {
                        // Review plays the whole recording from the start. endPos 0 means there is
                        // no cutoff.
                        beginPos = 0;
                        endPos = 0;
                        filePath = BaseGlobalVariablesUtil.getResourcePath() + File.separator +
                                mExerciseInfos.get(clickItemPos).questionId + File.separator +
                                "Record" + File.separator +
                                mExerciseInfos.get(clickItemPos).sentenceId + ".tmp";
                        mediaPlayer.setDataSource(filePath);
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

                try {
                    // Listeners are registered before prepare so that the prepared listener can
                    // continue with the seek or start.
                    mediaPlayer.setOnPreparedListener(mMediaPreparedListener);
                    mediaPlayer.setOnCompletionListener(mMediaCompleteListner);
                    mediaPlayer.setOnSeekCompleteListener(mSeekCompleteListener);
                    mediaPlayer.prepare();
                } catch (Exception e) {
                    closePlayer();
                    Message msg = Message.obtain();
                    if (playType == PLAY_TYPE_ORIGINAL) {
                        msg.what = UIHandler.MSG_PLAY_ERROR;
                    } else {
                        msg.what = UIHandler.MSG_REVIEW_ERROR;
                    }
                    mUIHandler.sendMessage(msg);
                    e.printStackTrace();
                }
            }
        }
    }

    public void closePlayer() {
        // The timer is cancelled first so the progress task stops reading the player before it is
        // released. The player is then stopped if playing, released and nulled. The next playback
        // needs a new MediaPlayer.
        cancelTimer();
        if (playThread != null) {
            playThread.interrupt();
            playThread = null;
        }
        synchronized (MEDIA_PLAYER_LOCKER) {
            if (mediaPlayer != null) {
                try {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                isPlaying = false;
                mediaPlayer = null;
            }
        }
    }

    public void terminateEval() {
        // Cancels the engine's evaluation and clears isRecording without sending any UI message.
        if (mEngine != null) {
            mEngine.terminateEval();
            isRecording = false;
        }
    }


    @Override
    public void onStartEval(final int evalType, final String synsText) {
        // A null text skips the evaluation, but the rewards call below still runs.
        if (synsText != null) {
            // A fresh id (a random UUID with its dashes removed) is stored on the selected
            // sentence so onEvalResult can match the result back to it.
            final String sndId = UUID.randomUUID().toString()
                    .replaceAll("-", "");
            mExerciseInfos.get(clickItemPos).sndId = sndId;
            mEngine.createEngine();
            boolean ret = mEngine
                    .startEval(EvalParam.getEvalParam(evalType, sndId),
                            EvalParam.getTextFromJson(evalType, synsText));
            // On failure it retries once after 500 ms with the same sndId. Only a second failure
            // shows the evaluation error.
            if (!ret) {
                // retry once after a short delay before reporting an error
                new android.os.Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mEngine.createEngine();
                        boolean ret = mEngine
                                .startEval(EvalParam.getEvalParam(evalType, sndId),
                                        EvalParam.getTextFromJson(evalType, synsText));
                        if (!ret) {
                            Message msg = Message.obtain();
                            msg.what = UIHandler.MSG_EVAL_ERROR;
                            mUIHandler.sendMessage(msg);
                            return;
                        }
                    }
                }, 500);
            }
        }
        RewardsManage.firstSpoken(mContext);
    }

    @Override
    public void onRecordBegin(Object obj) {
        Logger.d(TAG, "onRecordBegin");
        // The screen is kept on while recording. mContext is cast to Activity, so the page must be
        // created with an Activity context.
        isRecording = true;
        Message msg = Message.obtain();
        msg.what = UIHandler.MSG_RECORD_START;
        mUIHandler.sendMessage(msg);

        ((Activity) (mContext)).getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Called when recording ends.
     */
    @Override
    public void onRecordEnd(Object obj) {
        // Clears the keep-screen-on flag. MSG_RECORD_STOP turns the score slot into a loading
        // animation until a result or an error arrives.
        Logger.d(TAG, "onRecordEnd");
        isRecording = false;
        Message msg = Message.obtain();
        msg.what = UIHandler.MSG_RECORD_STOP;
        mUIHandler.sendMessage(msg);
        ((Activity) (mContext)).getWindow().clearFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onEvent(SEResultParserEn.ResultStatus result) {
    }

    @Override
    public void onSoundEnergy(int level) {
        // Energy is drawn only while recording, so late callbacks after a stop are ignored.
        if (isRecording) {
            setSoundEnergy(level);
        }
    }

    @Override
    public void onCancelSpeech() {

    }

    @Override
    public void onCompleteLearn(SpeechRecordError error, int errorId, String reason) {
        // Error id 10111 asks the handler to start the evaluation again. Any other non-zero id
        // ends recording and shows an error toast, and 0 does nothing.
        if (errorId == 10111) {
            Message msg = Message.obtain();
            msg.what = UIHandler.MSG_ENGINE_INIT_ERROR;
            mUIHandler.sendMessage(msg);
        } else if (errorId != 0) {
            isRecording = false;
            Message msg = Message.obtain();
            msg.what = UIHandler.MSG_EVAL_ERROR;
            msg.obj = reason;
            mUIHandler.sendMessage(msg);
        }
    }

    @Override
    public void onPendingLearnNext(String content) {
    }

    @Override
    public void onTrackSentence(String content) {
    }

    @Override
    public void onEvalResult(String sndid, SEResultParserEn.ResultScore result) {
        Logger.d(TAG, "onEvalResult");

        // The guide is shown once, and the preference is stored so later sessions skip it.
        if (shouldShowUserGuide) {
            final UserGuidePopupWindow pop = UserGuidePopupWindow.create(mContext, 1);
            pop.showAtLocation(SpokenExercisePage.this, Gravity.CENTER, 0, 0);
            shouldShowUserGuide = false;
            PreferencesUtil.commit("key_firstShowOralExerciseScores", false);
        }

        // When the engine gives no positive total, the average of the sentence scores is used:
        // sentence scores 80 and 60 give 70, and no sentences gives 0.
        if (result.TotalScore <= 0) {
            double rTotal = 0;
            for (SEResultParserEn.SentenceScore s : result.Sentences) {
                rTotal += s.TotalScore;
            }
            if (result.Sentences.size() > 0)
                result.TotalScore = rTotal / result.Sentences.size();
            else
                result.TotalScore = 0.0f;
        }
        // The result is stored on the sentence whose sndId matches, so getView can redraw it
        // later. A null sndid matches nothing.
        for (int i = 0; i < mExerciseInfos.size(); i++) {
            if (sndid == null) {
                break;
            }
            if (sndid.equals(mExerciseInfos.get(i).sndId)) {
                mExerciseInfos.get(i).resultScore = result;
                mExerciseInfos.get(i).hasRecord = true;
                break;
            }
        }

        Message msg = Message.obtain();
        msg.what = UIHandler.MSG_EVAL_END;
        msg.obj = result;
        mUIHandler.sendMessage(msg);

        if (mEngine != null) {
            // recordings are saved as <sentenceId>.tmp in the question's Record directory
            String filePath = BaseGlobalVariablesUtil.getResourcePath() + File.separator +
                    mExerciseInfos.get(clickItemPos).questionId + File.separator +
                    "Record";
            File f = new File(filePath);
            // The Record directory is created if missing, and an older recording is deleted before
            // copySpeex writes the new one.
            if (f != null && !f.exists()) {
                f.mkdirs();
            }
            filePath += File.separator + mExerciseInfos.get(clickItemPos).sentenceId;
            File oldRecordFile = new File(filePath + ".tmp");
            if (oldRecordFile != null && oldRecordFile.exists()) {
                oldRecordFile.delete();
            }
            mEngine.copySpeex(filePath + ".tmp");

            // The refresh lets getView show the my-record area now that the file exists.
            mUIHandler.sendEmptyMessage(UIHandler.MSG_REFRESH_LIST);
        }

        // Duration in whole seconds, rounded up from the last sentence's EndPos in ms: 3200 gives
        // 4. It is reported only when positive.
        double recordDuration = 0;
        if (result.Sentences.size() > 0)
            recordDuration = Math.ceil(result.Sentences.get(result.Sentences.size() - 1).EndPos / 1000.0);

        if (recordDuration > 0)
            RewardsManage.recordTime(String.valueOf(recordDuration), mContext);
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
     * building the page. Messages from engine callbacks and the timer thread are handled there.
     */
    private UIHandler mUIHandler = new UIHandler();

    private MediaCompleteListener mMediaCompleteListner = new MediaCompleteListener();

    private MediaPreparedListener mMediaPreparedListener = new MediaPreparedListener();

    private Timer mTimer = null;

    private TimerTask mProgressTask = null;

    private SeekCompleteListener mSeekCompleteListener = new SeekCompleteListener();

    /**
     * One lock shared by PlayThread, closePlayer and the prepared and seek listeners.
     */
    private final String MEDIA_PLAYER_LOCKER = "locker";

    private final int MAX_PLAYER_CURRENT_POS = 10 * 60 * 1000; // 10分钟

    /**
     * Progress is polled every 33 ms, about 30 times a second.
     */
    private final int PROGRESS_CHECK_INTERVAL = 33;

    private boolean shouldShowUserGuide;

    private void createTimer() {
        // The start time is taken here, after the player has actually started, so elapsed time is
        // counted from the clip's first sample.
        beginPlayTimeStamp = System.currentTimeMillis();
        mTimer = new Timer();
        mProgressTask = new TimerTask() {
            public void run() {
                if (playThread == null || mediaPlayer == null) {
                    return;
                }
                int currentPos = 0;
                try {
                    currentPos = mediaPlayer.getCurrentPosition();
                    Logger.d(this.getClass().toString(), "xxxx,current pos = " + currentPos);
                } catch (Exception e) {
                    currentPos = 0;
                }
                // The player position only acts as a validity check. Ticks at 0 or beyond 10
                // minutes are skipped, and the progress itself comes from wall time in onProgress.
                if (currentPos <= 0 || currentPos >= MAX_PLAYER_CURRENT_POS) {
                    return;
                }
                onProgress(currentPos);
            }
        };
        mTimer.schedule(mProgressTask, 0, PROGRESS_CHECK_INTERVAL);
    }

    private void cancelTimer() {
        // Resetting the timestamp makes any tick already in flight return early in onProgress.
        beginPlayTimeStamp = 0;
        if (mProgressTask != null) {
            mProgressTask.cancel();
            mProgressTask = null;
        }
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    private void onProgress(int currentPos) {
        if (beginPlayTimeStamp == 0) {
            return;
        }
        long currentTimeStamp = System.currentTimeMillis();
        // Estimated position is beginPos plus elapsed wall time. With beginPos 3250, endPos 5000
        // and 875 ms elapsed, the position is 4125, the total is 1750, and the progress is 50.
        int peroid = (int) (currentTimeStamp - beginPlayTimeStamp);
        long currentPlayPos = beginPos + peroid;
        if (playType == PLAY_TYPE_ORIGINAL) {
            // Once the estimate passes endPos, for example 1800 ms elapsed giving 5050 against
            // 5000, the clip is closed and the play button is reset.
            if (endPos > 0 && currentPlayPos > endPos) {
                beginPos = 0;
                endPos = 0;
                closePlayer();
                Message msg = Message.obtain();
                msg.what = UIHandler.MSG_PLAY_STOP;
                mUIHandler.sendMessage(msg);
                return;
            } else {
                int total = endPos - beginPos;
                int progress = 0;
                // With no positive span, such as endPos 0, the progress is reported as 100.
                if (total <= 0)
                    progress = 100;
                else
                    progress = (int) (peroid * 100 / total);
                Message msg = Message.obtain();
                msg.what = UIHandler.MSG_PLAY_PROGRESS;
                msg.arg1 = progress;
                msg.arg2 = 0;
                mUIHandler.sendMessage(msg);
            }
        } else {
            if (recordTotalLength <= 0) {
                try {
                    recordTotalLength = mediaPlayer.getDuration();
                } catch (Exception e) {
                    recordTotalLength = 0;
                }
            }
            // A duration that is unreadable or at least 10 minutes gives no progress. Otherwise a
            // 4000 ms recording after 1000 ms elapsed reports 25.
            if (recordTotalLength <= 0 || recordTotalLength >= MAX_PLAYER_CURRENT_POS) {
                return;
            }
            int progress = (int) (peroid * 100 / recordTotalLength);
            Message msg = Message.obtain();
            msg.what = UIHandler.MSG_PLAY_PROGRESS;
            msg.arg1 = progress;
            // arg2 marks the mode, 0 for original and 1 for review, though the handler chooses the
            // button from playType.
            msg.arg2 = 1;
            mUIHandler.sendMessage(msg);
        }
    }

    private class SeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

        @Override
        public void onSeekComplete(MediaPlayer mp) {
            // Reached only after onPrepared seeked to a positive beginPos. Playback and the timer
            // start here so the timer counts from the clip start.
            synchronized (MEDIA_PLAYER_LOCKER) {
                mediaPlayer.start();
                createTimer();
                isPlaying = true;
            }
        }
    }

    private class MediaCompleteListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            // The thread reference is dropped and the player stopped but not released. The next
            // playback still goes through closePlayer and a new player.
            try {
                if (playThread != null) {
                    playThread.interrupt();
                    playThread = null;
                }
                synchronized (MEDIA_PLAYER_LOCKER) {
                    mediaPlayer.stop();
                    isPlaying = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (playType == PLAY_TYPE_ORIGINAL) {
                Message msg = Message.obtain();
                msg.what = UIHandler.MSG_PLAY_STOP;
                mUIHandler.sendMessage(msg);
            } else {
                Message msg = Message.obtain();
                msg.what = UIHandler.MSG_REVIEW_STOP;
                mUIHandler.sendMessage(msg);
            }

        }
    }

    private final class MediaPreparedListener implements
            MediaPlayer.OnPreparedListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            // A clip with a positive start seeks first and lets SeekCompleteListener start it. A
            // start of 0 plays immediately.
            synchronized (MEDIA_PLAYER_LOCKER) {
                if (beginPos > 0) {
                    mediaPlayer.seekTo(beginPos);
                } else {
                    mediaPlayer.start();
                    createTimer();
                    isPlaying = true;
                }
            }
        }
    }

    private class UIHandler extends Handler {

        public static final int MSG_REFRESH_LIST = 0;

        public static final int MSG_PLAY_START = 1;

        public static final int MSG_PLAY_STOP = 2;

        public static final int MSG_PLAY_ERROR = 3;

        public static final int MSG_RECORD_START = 4;

        public static final int MSG_RECORD_STOP = 5;

        public static final int MSG_EVAL_END = 6;

        public static final int MSG_EVAL_ERROR = 7;

        public static final int MSG_REVIEW_START = 8;

        public static final int MSG_REVIEW_STOP = 9;

        public static final int MSG_REVIEW_ERROR = 10;

        public static final int MSG_PLAY_OUTSIDE = 11;

        public static final int MSG_DOWNLOAD_RECORD_ERROR = 12;

        public static final int MSG_PLAY_PROGRESS = 13;

        public static final int MSG_SOUND_ENERGY = 14;

        public static final int MSG_ENGINE_INIT_ERROR = 15;

        @Override
        public void handleMessage(android.os.Message msg) {

            // Each message acts on the selected row's on-screen view. If that row is scrolled out
            // of view, the message is dropped entirely, including toasts, list refreshes and
            // engine retries.
            Logger.d(TAG,
                    "listview child count=" + mListView.getChildCount());
            SpokenExerciseListHolder rowHolder = null;
            // Child index is the selected position minus the first visible position: with 7
            // selected and 5 first visible, child 2 is used.
            View view = mListView.getChildAt(clickItemPos
                    - mListView.getFirstVisiblePosition());
            if (view != null) {
                rowHolder = (SpokenExerciseListHolder) view.getTag();
            } else {
                return;
            }
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    mAdapter.notifyDataSetChanged();
                    break;
                case MSG_EVAL_END:
                    if (rowHolder != null) {
                        rowHolder.stopEvalAnimation();
                        SEResultParserEn.ResultScore rs = (SEResultParserEn.ResultScore) msg.obj;
                        if (rs != null) {
                            rowHolder.drawScore(rs);
                        }
                    }
                    break;
                case MSG_PLAY_ERROR:
                    if (rowHolder != null) {
                        rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                    }
                    CustomToast
                            .showToast(mContext, "加载失败", 1000);
                    break;


                case MSG_PLAY_START:
                    if (rowHolder != null) {
                        rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_stop);
                        rowHolder
                                .drawRecordBtn(R.drawable.exercise_btn_speech_nor);
                        rowHolder
                                .drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                    }
                    break;
                case MSG_PLAY_STOP:
                    if (rowHolder != null) {
                        rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                    }
                    break;
                case MSG_RECORD_START:
                    if (rowHolder != null) {
                        rowHolder
                                .drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                        rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                        rowHolder
                                .drawRecordBtn(R.drawable.exercise_btn_speech_sel);
                        rowHolder.mMyRecordLayout.setVisibility(View.GONE);
                    }
                    break;
                case MSG_RECORD_STOP:
                    if (rowHolder != null) {
                        rowHolder.drawRecordBtn(R.drawable.exercise_btn_speech_nor);
                        // The loading animation stays in the score slot until MSG_EVAL_END or
                        // MSG_EVAL_ERROR stops it.
                        rowHolder.mScoreImage.setImageResource(R.anim.circle_loading);
                        rowHolder.mScoreTxt.setVisibility(View.GONE);
                        rowHolder.mScoreImage.setVisibility(View.VISIBLE);
                        rowHolder.startEvalAnimation();
                    }
                    break;
                case MSG_EVAL_ERROR:
                    if (rowHolder != null) {
                        rowHolder.stopEvalAnimation();
                        rowHolder.mScoreImage.setImageResource(R.drawable.transparent_drawable);
                        rowHolder.drawRecordBtn(R.drawable.exercise_btn_speech_nor);
                    }
                    CustomToast.showToast(mContext,
                            "亲，网络不给力啊", 1000);
                    break;
                case MSG_REVIEW_START:
                    if (rowHolder != null) {
                        rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                        rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_stop);
                        rowHolder
                                .drawRecordBtn(R.drawable.exercise_btn_speech_nor);
                    }
                    break;
                case MSG_REVIEW_STOP:
                    if (rowHolder != null) {
                        rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                    }
                    break;
                case MSG_REVIEW_ERROR:
                    if (rowHolder != null) {
                        rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                    }
                    CustomToast.showToast(mContext,
                            "加载失败", 1000);
                    if (rowHolder != null) {
                        rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                        rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                        rowHolder.drawRecordBtn(R.drawable.exercise_btn_speech_nor);
                    }
                    break;
                case MSG_PLAY_OUTSIDE:
                    // reset all buttons of the selected row
                    if (rowHolder != null) {
                        rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                        rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                        rowHolder.drawRecordBtn(R.drawable.exercise_btn_speech_nor);
                    }
                    break;
                case MSG_DOWNLOAD_RECORD_ERROR:
                    CustomToast.showToast(mContext,
                            "录音下载载失败", 1000);
                    break;
                case MSG_PLAY_PROGRESS:
                    if (playType == PLAY_TYPE_ORIGINAL) {
                        // arg1 is a percentage, sent to the button of the current mode.
                        rowHolder.mPlayBtn.setProgress(msg.arg1);
                    } else if (playType == PLAY_TYPE_REVIEW) {
                        rowHolder.mMyRecordBtn.setProgress(msg.arg1);
                    }
                    break;
                case MSG_SOUND_ENERGY:
                    if (isRecording) {
                        // arg1 is a 0..3 index into msetSoundEnergyDrawableList.
                        rowHolder.mRecordBtn.setBackgroundDrawable(msetSoundEnergyDrawableList.get(msg.arg1));
                    }
                    break;
                case MSG_ENGINE_INIT_ERROR:
                    // Starts the evaluation again with the selected row's text.
                    onStartEval(1, mSynsText);
                    break;
                default:
                    break;
            }
        }
    }

    public void onClickPlayAll() {
        // Resets the selected row's buttons and stops any clip playback and recording.
        Message msg = Message.obtain();
        msg.what = UIHandler.MSG_PLAY_OUTSIDE;
        mUIHandler.sendMessage(msg);
        closePlayer();
        terminateEval();
    }

    public void closeAnimation() {
        // Resets the selected row directly instead of through the handler, so it must be called on
        // the UI thread. Nothing happens if the row is not on screen.
        View view = mListView.getChildAt(clickItemPos
                - mListView.getFirstVisiblePosition());
        if (view != null) {
            SpokenExerciseListHolder rowHolder = (SpokenExerciseListHolder) view.getTag();
            if (rowHolder != null) {
                rowHolder.drawPlayBtn(R.drawable.exercise_btn_play_nor);
                rowHolder.drawMyRecordBtn(R.drawable.exercise_btn_play_record_nor);
                rowHolder.drawRecordBtn(R.drawable.exercise_btn_speech_nor);
                rowHolder.stopEvalAnimation();
                rowHolder.mScoreImage.setImageResource(R.drawable.transparent_drawable);
            }
        }

    }

    private void setSoundEnergy(int soundEnergy) {
        // Maps an engine level to a drawable index: 8 and above give 3, 5 to 7 give 2, 3 to 4 give
        // 1, and anything lower gives 0. For example, level 6 gives 2.
        int energyLevel = 0;
        if (8 <= soundEnergy) {
            energyLevel = 3;
        } else if (7 <= soundEnergy) {
            energyLevel =  2 ;
        } else if (6 <= soundEnergy) {
            energyLevel = 2 ;
        } else if (5 <= soundEnergy) {
            energyLevel = 2 ;
        } else if (4 <= soundEnergy) {
            energyLevel = 1 ;
        } else if (3 <= soundEnergy) {
            energyLevel = 1 ;
        } else if (2 <= soundEnergy) {
            energyLevel = 0 ;
        } else if (1 < soundEnergy) {
            energyLevel = 0 ;
        }

        Message msg = Message.obtain();
        msg.what = UIHandler.MSG_SOUND_ENERGY;
        msg.arg1 = energyLevel;
        mUIHandler.sendMessage(msg);
    }

}
