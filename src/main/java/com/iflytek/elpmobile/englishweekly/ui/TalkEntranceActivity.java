/*
 * Checks whether the audio (MP3) and TTS files of a spoken-English resource are already on disk,
 * downloads any missing ones one after the other, then turns the parsed TTS sentences into
 * sentence records before opening the exercise or test screen. Download callbacks only post
 * messages to mHandler, so progress, the audio-then-TTS chaining, completion and failure are all
 * handled in DHandler on the thread that built the activity. The paths and existence flags set in
 * loadAudioAndTTS are shared with the listener and the handler, so that method has to run before
 * any download callback. Back navigation is blocked once the resource has been saved and the
 * delayed jump to the next screen is pending.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeSentenceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.TTSReader;
import com.iflytek.elpmobile.englishweekly.common.data.TtsSentenceInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.FileDownloader;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 口语测试和口语练习的资源下载界面，显示下载进度
 */
public class TalkEntranceActivity extends BaseActivity
{
    ProgressBar mProgressBar;
    TextView mDownloadText;
    SpokeResourceInfo mResInfo;
    ImageView mBackground;
    /**
     * Absolute paths of the two files inside the per-resource folder. They are set only in
     * loadAudioAndTTS and read by the listener and the handler, so they stay null until the first
     * onResume.
     */
    String ttsFilePath = null;
    String mp3FilePath = null;

    /**
     * These record whether each file was already present when loadAudioAndTTS ran. They decide
     * which download starts first and are not updated after a download finishes.
     */
    private boolean TTSExisted = false;
    private boolean MP3Existed = false;
    /**
     * Makes sure the file check and download start only once per activity instance, even when the
     * activity is resumed again after a dialog or another screen.
     */
    private boolean mLoadStarted = false;

    /**
     * Cleared after the resource is stored in the database, so the back key cannot leave during
     * the 1.5 second wait before the next screen opens.
     */
    private boolean canBeBack = true;
    private int enterType = ENTER_TYPE_NONE;

    /**
     * This is the intent extra key for enterType. When the extra is missing, onCreate falls back
     * to ENTER_TYPE_EXERCISE, so ENTER_TYPE_NONE is only the field's value before the intent is
     * read.
     */
    public static final String ENTER_TYPE = "entertype";
    public static final int ENTER_TYPE_EXERCISE = 0;
    public static final int ENTER_TYPE_TEST = 1;
    public static final int ENTER_TYPE_NONE = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_talkentrance);
        canBeBack = true;
        // Without a mounted SD card the activity closes before reading the intent, so mResInfo and
        // the views are never set.
        if(!OSUtils.IsSdCardMounted()) {
            CustomToast.showToast(this, "很抱歉，需要安装SD卡才能使用口语功能~", 1000);
            finish();
        } else {
            // The caller must start this activity with an extras bundle that holds a
            // SpokeResourceInfo under "info". If that entry is null, the activity closes without
            // building its UI.
            mResInfo = (SpokeResourceInfo) getIntent().getExtras().get("info");
            enterType = getIntent().getIntExtra(ENTER_TYPE,ENTER_TYPE_EXERCISE);
            if (mResInfo == null) {
                this.finish();
            } else {
                initUI();
            }
        }

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // 调用统计接口
        StatService.onPause(this);
    }

    @Override
    protected void onResume()
    {
        // The file check and any needed download run only on the first resume. The Record folder
        // for this resource is cleared each time.
        super.onResume();
        // 调用统计接口
        StatService.onResume(this);

        if (!mLoadStarted) {
            mLoadStarted = true;
            loadAudioAndTTS();
        }
        //删除口语录音文件夹
        deleteRecord();
    }

    /**
     * 根据下载的情况进行不同的操作
     */
    private void loadAudioAndTTS() {
        // Creates the per-resource folder first so that both downloaded files have a directory to
        // be written into.
        File resPath = new File(BaseGlobalVariablesUtil.getResourcePath() + File.separator + mResInfo.mResId);
        if (resPath != null && !resPath.exists()) {
            resPath.mkdirs();
        }
        // The TTS file is fetched from mUrlPrefix plus TTS_FILE_NAME, while the MP3 has its own
        // audioUrl. Both land in the same folder.
        ttsFilePath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + mResInfo.mResId + File.separator + mResInfo.TTS_FILE_NAME;
        mp3FilePath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + mResInfo.mResId + File.separator + mResInfo.MP3_FILE_NAME;
        if (new File(mp3FilePath).exists()) {
            MP3Existed = true;
        }
        if (new File(ttsFilePath).exists()) {
            TTSExisted = true;
        }
        // When both files are present no download is needed. The completion message still goes
        // through mHandler, so parsing and saving follow the same MSG_DOWNLOAD_COMPLETE path as
        // after a download.
        if (MP3Existed && TTSExisted) {
            mDownloadText.setText("正在加载...");
            Message message = Message.obtain();
            message.what = DHandler.MSG_DOWNLOAD_COMPLETE;
            mHandler.sendMessage(message);
        } else {
            // On mobile data the user must confirm first. The left button closes the activity, and
            // the right one starts the same download as the no-alert branch. Ticking the box under
            // either button turns the alert off through AppInfo.
            if (isNeedShowWifiAlert()) {
                MessageBox.showInfoWithCheckBox(TalkEntranceActivity.this, "现在不是wifi环境，下载会花你一点流量…", "本次启动后不再提醒", "先算了吧", "继续下载", new MessageBox.MessageBoxHandler() {
                    @Override
                    public void commandHandler(boolean isCheckdBoxOn) {
                        if (isCheckdBoxOn) {
                            AppInfo.setShowWifiAlertDialog(false);
                        }
                        finish();
                    }
                }, new MessageBox.MessageBoxHandler() {
                    @Override
                    public void commandHandler(boolean isCheckdBoxOn) {
                        if (isCheckdBoxOn) {
                            AppInfo.setShowWifiAlertDialog(false);
                        }
                        // Only one download starts here: the MP3 if it is missing, otherwise the
                        // TTS. If both were missing, the listener's completion callback finds no
                        // TTS file, and the handler then starts the TTS download.
                        if (!MP3Existed) {
                            mDownloadText.setText("正在加载...");
                            FileDownloader audioDownloader = new FileDownloader(mResInfo.mResId, mResInfo.audioUrl, mp3FilePath, mDownloadListener);
                            audioDownloader.startDownload();
                        } else {
                            mDownloadText.setText("正在加载...");
                            FileDownloader ttsDownloader = new FileDownloader(mResInfo.mResId, mResInfo.mUrlPrefix + File.separator + mResInfo.TTS_FILE_NAME, ttsFilePath, mDownloadListener);
                            ttsDownloader.startDownload();
                        }
                    }
                });
            } else {
                // This is the same choice as in the confirm button, taken directly when no alert
                // is needed.
                if (!MP3Existed) {
                    mDownloadText.setText("正在加载...");
                    FileDownloader audioDownloader = new FileDownloader(mResInfo.mResId, mResInfo.audioUrl, mp3FilePath, mDownloadListener);
                    audioDownloader.startDownload();
                } else {
                    mDownloadText.setText("正在加载...");
                    FileDownloader ttsDownloader = new FileDownloader(mResInfo.mResId, mResInfo.mUrlPrefix + File.separator + mResInfo.TTS_FILE_NAME, ttsFilePath, mDownloadListener);
                    ttsDownloader.startDownload();
                }
            }

        }
    }

    private void deleteRecord() {
        // The directory delete runs on a separate thread so onResume is not blocked by the file
        // walk. A failed delete is only logged.
        new Thread() {
            public void run() {
                File recordDir = new File(BaseGlobalVariablesUtil.getResourcePath() + File.separator + mResInfo.mResId + File.separator + "Record");
                if (recordDir.exists()) {
                    try {
                        FileUtils.deleteDirectory(recordDir);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * 是否不在wifi环境时提醒用户流量消耗
     * @return 是否显示(是，否)
     */
    private boolean isNeedShowWifiAlert() {
        // All four conditions must hold: the stored preference (default true), some network
        // connection, no active Wi-Fi, and the AppInfo flag that the dialog's checkbox clears. For
        // example, with no network at all this returns false and the download is attempted
        // directly.
        return PreferencesUtil.getBoolean("alert_in_unwifi", true) &&
                NetworkUtils.haveInternet(this) &&
                !NetworkUtils.isWiFiActive(TalkEntranceActivity.this) &&
                AppInfo.isNeedShowWifiAlertDialog();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // mBgBmpList is null when onCreate closed the activity early. Otherwise both background
        // bitmaps are recycled and must not be drawn after this point.
        if (null != mBgBmpList)
        {
            synchronized (mBgBmpList)
            {
                for (Bitmap b : mBgBmpList)
                {
                    if (null != b && !b.isRecycled())
                    {
                        b.recycle();
                    }
                }
            }
        }
    }

    /**
     * Created as a field initializer, so it is bound to the looper of the thread that constructed
     * the activity. The constants below are the message what codes.
     */
    private class DHandler extends Handler
    {
        public static final int MSG_DOWNLOAD_PROGRESS = 0;
        public static final int MSG_DOWNLOAD_TTS = 1;
        public static final int MSG_DOWNLOAD_COMPLETE = 2;
        public static final int MSG_DOWNLOAD_ERROR = 3;

        public void handleMessage(android.os.Message msg)
        {
            // Messages that arrive after finish() are dropped, so a late download callback cannot
            // touch views or start the next screen.
            if (TalkEntranceActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what)
            {
                case MSG_DOWNLOAD_PROGRESS:
                    // arg1 carries the percentage reported by the downloader.
                    mProgressBar.setProgress(msg.arg1);
                    break;
                case MSG_DOWNLOAD_TTS:
                    // 音频已下载完成，继续下载TTS文件
                    mDownloadText.setText("正在加载...");
                    // Resets the bar so that the TTS download shows its own progress starting from
                    // zero.
                    mProgressBar.setProgress(0);
                    FileDownloader ttsDownloader = new FileDownloader(mResInfo.mResId, mResInfo.mUrlPrefix + File.separator + mResInfo.TTS_FILE_NAME, ttsFilePath, mDownloadListener);
                    ttsDownloader.startDownload();
                    break;
                case MSG_DOWNLOAD_COMPLETE:
                    mProgressBar.setProgress(100);
                    // 解析TTS
                    List<TtsSentenceInfo> infos = TTSReader.parseSentenceInFromTts(ttsFilePath);
                    // 如果tts文件解析出错，则提示并退出
                    if (infos.size() == 0) {
                        TalkEntranceActivity.this.finish();
                        CustomToast.showToast(TalkEntranceActivity.this, "解析错误请重试！", 1000);
                        break;
                    }
                    TtsSentenceInfo ttsInfo = null;
                    SpokeSentenceInfo spokeSentenceInfo = null;
                    // 根据TTS解析结果生成此资源的句子信息
                    mResInfo.sentenceInfos.clear();
                    // Each parsed TTS entry becomes one sentence, numbered by its list index; for
                    // example, the third entry gets sentenceId "2". Clearing first means sentences
                    // from an earlier parse are replaced rather than appended.
                    for (int i = 0; i < infos.size(); ++i) {
                        ttsInfo = infos.get(i);
                        spokeSentenceInfo = new SpokeSentenceInfo();
                        spokeSentenceInfo.questionId = mResInfo.mResId;
                        spokeSentenceInfo.sentenceId = String.valueOf(i);
                        spokeSentenceInfo.content = ttsInfo.mText;
                        spokeSentenceInfo.startTime = ttsInfo.startTime;
                        spokeSentenceInfo.endTime = ttsInfo.endTime;
                        spokeSentenceInfo.charactor = ttsInfo.charactor;
                        mResInfo.sentenceInfos.add(spokeSentenceInfo);
                    }

                    // 数据库存入资源总信息
                    mResInfo.mMp3Size = "0k";
                    // The database manager is looked up by manager id 2 and the table by the name
                    // "downloadTable". The cast relies on that table being a DownloadTableManager.
                    DownloadTableManager downloadTableManager = (DownloadTableManager) ((DBManager) AppEngine.getInstance()
                            .getManager((byte) 2)).getTableManager("downloadTable");
                    downloadTableManager.insertDownloadInfo(mResInfo);
                    // This is set before the delay starts, so back cannot interrupt between saving
                    // and opening the next screen.
                    canBeBack = false;
                    // 转跳到答题界面 1.5秒后
                    new Handler().postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            TalkEntranceActivity.this.gotoOralPage();
                        }
                    }, 1500);
                    break;
                case MSG_DOWNLOAD_ERROR:
                    // A failure of either file ends here. The activity is closed first, and then
                    // the toast is shown.
                    TalkEntranceActivity.this.finish();
                    CustomToast.showToast(TalkEntranceActivity.this, "下载失败，请检查您的网络~", 1000);
                    break;
                default:
                    break;
            }
        }
    }

    private DHandler mHandler = new DHandler();

    /**
     * Each callback only builds a Message for mHandler, so views are touched only inside the
     * handler. Start and cancel events are ignored.
     */
    private FileDownloader.OnDownloadListener mDownloadListener = new FileDownloader.OnDownloadListener()
    {

        @Override
        public void onDownloadStart(String taskId)
        {

        }

        @Override
        public void onDownloadProgress(String taskId, int progress)
        {
            Message msg = Message.obtain();
            msg.what = DHandler.MSG_DOWNLOAD_PROGRESS;
            msg.arg1 = progress;
            mHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadComplete(String taskId)
        {
            Message msg = Message.obtain();
            // The same listener serves both downloads, so the file that finished is told apart by
            // whether the TTS file exists. After the MP3 finishes with no TTS on disk, this sends
            // MSG_DOWNLOAD_TTS; after the TTS finishes, it sends MSG_DOWNLOAD_COMPLETE.
            if (new File(ttsFilePath).exists()) {
                msg.what = DHandler.MSG_DOWNLOAD_COMPLETE;
            } else {
                msg.what = DHandler.MSG_DOWNLOAD_TTS;
            }
            mHandler.sendMessage(msg);
        }

        @Override
        public void onDownloadCancel(String taskId)
        {

        }

        @Override
        public void onDownloadFailed(String taskId)
        {
            Message msg = Message.obtain();
            msg.what = DHandler.MSG_DOWNLOAD_ERROR;
            mHandler.sendMessage(msg);
        }

    };

    private void initUI()
    {
        // 进度条
        mProgressBar = (ProgressBar) findViewById(R.id.talk_entrance_progress_bar);
        //下载
        mDownloadText = (TextView) findViewById(R.id.talk_entrance_download_text);

        mBackground = (ImageView) findViewById(R.id.talkentrance_bg);

        // This has to run after the three views are found, because it sets their background and
        // progress drawable.
        initBgAndProgressBar();
    }

    private void gotoOralPage()
    {
        // Exercise mode opens SpokenExerciseActivity. Otherwise oralType picks the test screen: 0
        // for DialogTestActivity and 1 for ParagraphTestActivity. Either way this screen finishes
        // so it does not stay on the back stack.
        if(enterType == ENTER_TYPE_EXERCISE) {
            Intent exerciseIntent = new Intent(TalkEntranceActivity.this, SpokenExerciseActivity.class);
            Bundle exerciseBundle = new Bundle();
            // The resource, now carrying its parsed sentenceInfos, is passed on as a Serializable
            // under "info", the same key this activity read it from.
            exerciseBundle.putSerializable("info", mResInfo);
            exerciseIntent.putExtras(exerciseBundle);
            startActivity(exerciseIntent);
            finish();
        }else {
            Intent intent = null;
            if (mResInfo.oralType == 0) {
                intent = new Intent(TalkEntranceActivity.this, DialogTestActivity.class);
            } else if (mResInfo.oralType == 1) {
                intent = new Intent(TalkEntranceActivity.this, ParagraphTestActivity.class);
            }
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", mResInfo);
            intent.putExtras(bundle);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Kept as a field so that onDestroy can recycle the decoded bitmaps.
     */
    private List<Bitmap> mBgBmpList;
    private List<Drawable> mProgressBarDrawList;
    private void initBgAndProgressBar()
    {
        mBgBmpList = new ArrayList<Bitmap>();
        mBgBmpList.add(BitmapUtils.readBitmap(this, R.drawable.day1));
        mBgBmpList.add(BitmapUtils.readBitmap(this, R.drawable.day2));
        mProgressBarDrawList = new ArrayList<Drawable>();
        mProgressBarDrawList.add(getResources().getDrawable(R.drawable.progress_bar_red));
        mProgressBarDrawList.add(getResources().getDrawable(R.drawable.progress_bar_yellow));

        // One random index picks a matching pair. For example, Math.random() returning 0.7 gives
        // (int)(0.7 * 2) = 1, which selects day2 with the yellow bar. Both lists must keep the
        // same length and order.
        int index = (int)(Math.random() * mBgBmpList.size());

        mBackground.setBackgroundDrawable(new BitmapDrawable(mBgBmpList.get(index)));
        mProgressBar.setProgressDrawable(mProgressBarDrawList.get(index));
    }

    @Override
    public void onBackPressed() {
        // Once canBeBack is false, back presses are ignored.
        if (canBeBack) {
            super.onBackPressed();
        }
    }

    @Override
    public byte activityId()
    {
        return 18;
    }
}
