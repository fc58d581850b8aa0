/*
 * Shows the resources of one paper as grouped boxes and opens the screen that fits the chosen
 * resource. loadData gets the resource list in one of two ways: from the network, using the paper
 * passed in the hosting activity's intent, or from the downloaded issue held statically by
 * PaperContentActivity. sort splits the list into per-type lists and a message is posted, so that
 * handleMessage hands those lists to ListBoxPage and to an optional LoadedListener. A box click
 * opens a resource directly or through a ResourceSelectDialog, and gotoResourcePage starts the
 * matching activity by questionType and then logs the exercise. Some started activities get a
 * Messenger for downloadHandler, and a lazily registered receiver forwards finished video
 * downloads to it, so that downloaded resources are recorded in the download table.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.AttributeSet;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.AnswerResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.AuidoTTSBaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.CompositionResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.HotTopicResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ImgGallryResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SpokeResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.TranslationResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.common.data.VideoResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.WordResourceInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.db.UserPaperManager;
import com.iflytek.elpmobile.englishweekly.db.UserResExerciseManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.hottopic.HotTopicActivity;
import com.iflytek.elpmobile.englishweekly.mediaplayer.xunplayer.VideoActivity;
import com.iflytek.elpmobile.englishweekly.simexam.SimExamEntranceActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.CompositionIndexActivity;
import com.iflytek.elpmobile.englishweekly.ui.ImageGallryActivity;
import com.iflytek.elpmobile.englishweekly.ui.ListenActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity;
import com.iflytek.elpmobile.englishweekly.ui.TalkEntranceActivity;
import com.iflytek.elpmobile.englishweekly.ui.TextActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PaperResourceSortUtil;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The page is its own box click listener and its own Handler callback, so loading results and
 * clicks both come back to methods of this class.
 */
public class PaperContentListPage extends ListBoxPage implements ListBoxPage.OnBoxItemClickListener, Handler.Callback {
    /**
     * Extras key under which loadData reads the PaperInfo from the hosting activity's intent.
     */
    private final String KEY_PAPER_INFO = "paperInfo";

    /**
     * Created in initListData with this class as its callback, so messages posted from the load
     * callbacks end up in handleMessage on the thread that ran initListData.
     */
    Handler handler;
    List<BaseResourceInfo> hotTopicPaper;
    List<BaseResourceInfo> listenPapers;
    List<BaseResourceInfo> oralPapers;
    List<BaseResourceInfo> simExamPaperList;
    List<BaseResourceInfo> videoPapers;
    List<BaseResourceInfo> transPapers;
    List<BaseResourceInfo> wordPapers;
    List<BaseResourceInfo> answerPaper;
    List<BaseResourceInfo> otherPaper;
    List<BaseResourceInfo> compositionPaper;
    List<BaseResourceInfo> imageGallryPaper;
    /**
     * Flat list built by sort: the per-type lists joined in box order. downloadHandler searches it
     * by resource id, and the LoadedListener receives it.
     */
    List<BaseResourceInfo> sortPapers;// 排序后的资源列表
    /**
     * Resource being opened. Both click paths set it before they call gotoResourcePage, which
     * casts this field rather than its argument.
     */
    private BaseResourceInfo choiceinfo;
    /**
     * Built and registered on mContext only on the first video open. unregister is the only place
     * it is taken off.
     */
    BroadcastReceiver videoDownloadReceiver = null;
    /**
     * Set only on the network path of loadData. When it is null, uplodeExerciseLog looks the paper
     * up in the user paper table instead.
     */
    private PaperInfo mPaperInfo;

    /**
     * Told about the sorted list after a network load finishes, and only when the page was not
     * opened from the local paper page.
     */
    public static interface LoadedListener{
        public void onLoaded(List<BaseResourceInfo> sortPaper);
    }
    private LoadedListener loadedListener;

    public PaperContentListPage(Context context) {
        this(context, null);
    }

    public PaperContentListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnBoxItemClickListener(this);
    }

    @Override
    public void initListData() {
        sortPapers = new ArrayList<BaseResourceInfo>();
        handler = new Handler(this);
        hotTopicPaper = new ArrayList<BaseResourceInfo>();
        listenPapers = new ArrayList<BaseResourceInfo>();
        oralPapers = new ArrayList<BaseResourceInfo>();
        simExamPaperList = new ArrayList<BaseResourceInfo>();
        videoPapers = new ArrayList<BaseResourceInfo>();
        transPapers = new ArrayList<BaseResourceInfo>();
        wordPapers = new ArrayList<BaseResourceInfo>();
        answerPaper = new ArrayList<BaseResourceInfo>();
        compositionPaper = new ArrayList<BaseResourceInfo>();
        imageGallryPaper = new ArrayList<>();
        otherPaper = new ArrayList<BaseResourceInfo>();
    }

    /**
     * Stores one listener; a later call replaces the earlier one.
     */
    public void setLoadedkListener(LoadedListener listener){
        loadedListener = listener;
    }

    @Override
    public void onBoxItemClickListener(List<BaseResourceInfo> resList) {
        if (null != resList && resList.size() >= 1) {
            if (resList.size() > 1) {
                // Lists whose first entry has questionType 2 go to the dialog in the given order.
                // Any other type is sorted by name first.
                switch (resList.get(0).questionType) {
                    case 2:
                        showSelectDialog(resList);
                        break;
                    default:
                        showSelectDialog(PaperResourceSortUtil.sortByName(resList));
                        break;
                }
            } else {
                // choiceinfo must be set before gotoResourcePage, because that method casts the
                // field when it dispatches.
                choiceinfo = resList.get(0);
                gotoResourcePage(choiceinfo);
            }
        }
    }

    @Override
    public void loadData() {
        // 是否来自我的本地期刊页面
        if (!PaperContentActivity.isFromMyPage) {
            // 不是 网络请求获取期刊资源列表
            mPaperInfo = (PaperInfo) ((PaperContentActivity) mContext).getIntent().getSerializableExtra(KEY_PAPER_INFO);
            if (mPaperInfo != null) {
                String paperId = mPaperInfo.getPaperId();

                //　缓存期刊信息
                savePaperInfo(mPaperInfo);

                ((NetworkManager)(AppEngine.getInstance().getManager((byte) 1))).getResourceListById(paperId, 0, 100, new ResponseHandler.resListResponseHandler() {
                    @Override
                    public void onSuccess(List<BaseResourceInfo> resList) {
                        // 重新分类
                        sort(resList);
                        // sort has already refilled the per-type lists at this point, so
                        // handleMessage reads complete data when it takes the success message.
                        PaperContentListPage.this.handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onFailed(String errorDescription) {
                        // On failure the server's description is shown as a toast, and the -1
                        // message makes handleMessage switch to the error view.
                        CustomToast.showToast(PaperContentListPage.this.mContext, errorDescription, 1000);
                        PaperContentListPage.this.handler.sendEmptyMessage(-1);
                    }
                });
            }
        } else {
            /**
             * 本地期刊
             * {@link com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity#downloadedIssueInfo}
             */
            sort(PaperContentActivity.downloadedIssueInfo.mResourceList);
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * Rebuilds every per-type list and sortPapers from scratch, so a repeated load replaces the
     * old data instead of adding to it. The lists must already exist, which means initListData has
     * to run first.
     */
    private void sort(List<BaseResourceInfo> unsortPapers) {
        sortPapers.clear();

        hotTopicPaper.clear();
        listenPapers.clear();
        // Oral resources are collected in two local lists, so that every oralType 0 entry ends up
        // ahead of the others in oralPapers, whatever the input order.
        List<BaseResourceInfo> dialogPapers = new ArrayList<BaseResourceInfo>();
        List<BaseResourceInfo> paraPapers = new ArrayList<BaseResourceInfo>();
        oralPapers.clear();
        simExamPaperList.clear();
        videoPapers.clear();
        wordPapers.clear();
        transPapers.clear();
        answerPaper.clear();
        compositionPaper.clear();
        imageGallryPaper.clear();
        otherPaper.clear();
        for (int i = 0; i < unsortPapers.size(); ++i) {
            BaseResourceInfo tmp = unsortPapers.get(i);
            // Any questionType without a case here goes to otherPaper, which is appended last.
            // Example: input [listen A, oral P with oralType 1, oral D with oralType 0, type 5 X]
            // gives sortPapers [A, D, P, X].
            switch (tmp.questionType) {

                case 1:
                    // A type-1 entry has to be a SpokeResourceInfo, or this cast throws.
                    if (((SpokeResourceInfo) tmp).oralType == 0) {
                        dialogPapers.add(tmp);
                    }
                    else {
                        paraPapers.add(tmp);
                    }
                    break;
                case 0:
                    listenPapers.add(tmp);
                    break;
                case 8000:
                    videoPapers.add(tmp);
                    break;
                case 11000:
                    transPapers.add(tmp);
                    break;
                case 9000:
                    wordPapers.add(tmp);
                    break;
                case 2:
                    simExamPaperList.add(tmp);
                    break;
                case 4000:
                    answerPaper.add(tmp);
                    break;
                case 7000:
                    compositionPaper.add(tmp);
                    break;
                case 12000:
                    imageGallryPaper.add(tmp);
                    break;
                case 3000:
                    hotTopicPaper.add(tmp);
                    break;
                default:
                    otherPaper.add(tmp);
                    break;
            }
        }
        oralPapers.addAll(dialogPapers);
        oralPapers.addAll(paraPapers);

        // This order must stay the same as the argument order of setResList in handleMessage, so
        // that sortPapers and the boxes list resources the same way.
        sortPapers.addAll(hotTopicPaper);
        sortPapers.addAll(listenPapers);
        sortPapers.addAll(oralPapers);
        sortPapers.addAll(simExamPaperList);
        sortPapers.addAll(videoPapers);
        sortPapers.addAll(transPapers);
        sortPapers.addAll(wordPapers);
        sortPapers.addAll(compositionPaper);
        sortPapers.addAll(imageGallryPaper);
        sortPapers.addAll(answerPaper);

        sortPapers.addAll(otherPaper);
    }

    /**
     * 缓存期刊信息
     *
     * @param paper
     */
    private void savePaperInfo(PaperInfo paper) {
        // The table manager is fetched by name through the DBManager from AppEngine.
        UserPaperManager manager = (UserPaperManager) ((DBManager) AppEngine.getInstance().getManager(
                (byte) 2)).getTableManager(
                "userpapertable");

        //数据库中没有该期刊信息
        if (!manager.paperIsExist(paper.getPaperId())) {
            //缓存期刊信息到数据库
            manager.savePaperInfo(paper);
        }
    }

    /**
     * 上传期刊练习记录
     */
    private void uplodeExerciseLog(BaseResourceInfo info) {
        // Papers opened from the local page have no mPaperInfo, so it is filled from the user
        // paper table using the resource's paper id. The result is kept for later calls.
        if (mPaperInfo == null) {
            UserPaperManager manager = (UserPaperManager) ((DBManager) AppEngine.getInstance().getManager(
                    (byte) 2)).getTableManager(
                    "userpapertable");
            mPaperInfo = manager.queryPaperInfo(info.mPaperId);
            // If the paper is stored nowhere, neither the server nor the local usage record is
            // written.
            if (null == mPaperInfo) {
                return;
            }
        }

        String userId = UserInfo.getInstance().getUserId();
        // The server count is sent only for a logged-in user. Both callbacks are empty, so its
        // result has no effect here.
        if (!StringUtils.isEmpty(userId)) {
            //服务器记录期刊使用次数
            ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).setUserExerciseRes(
                    UserInfo.getInstance().getUserId(), mPaperInfo.getPaperId(), new ResponseHandler.commonHandler() {
                        @Override
                        public void onSuccess(String successCode) {
                        }

                        @Override
                        public void onFailed(String errorDescription) {
                        }
                    }
            );
        }

        //如果用户未登录，用userId値为0
        if (StringUtils.isEmpty(userId)) {
            // Anonymous use is still recorded locally, under the user id "0".
            userId = "0";
        }
        UserResExerciseManager userResExerciseManager = (UserResExerciseManager) ((DBManager) AppEngine.getInstance().getManager(
                (byte) 2)).getTableManager("userresexercise");
        // The local usage record is keyed by paper, not by resource, and is written on every call
        // whether or not the user is logged in.
        userResExerciseManager.addUsingInfo(userId, mPaperInfo);
    }

    private void showSelectDialog(List<BaseResourceInfo> list) {
        // The dialog shows the list in the order it was passed in, which onBoxItemClickListener
        // has already settled.
        ResourceSelectDialog dialog = new ResourceSelectDialog(mContext, list);
        dialog.setItemClickListener(new ResourceSelectDialog.ResItemClickListener() {

            @Override
            public void onItemClick(BaseResourceInfo resourceInfo) {
                // Picking an entry takes the same path as a single-resource click.
                choiceinfo = resourceInfo;
                gotoResourcePage(choiceinfo);
            }
        });
        dialog.show();
        // The click lock is cleared whenever the dialog closes, including when it is dismissed
        // with no choice.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                setClickLock(false);
            }
        });
    }

    private void gotoResourcePage(BaseResourceInfo info) {
        // The lock is cleared before dispatch on both click paths, so it does not depend on
        // whether an activity starts.
        setClickLock(false);
        // questionType picks both the subclass that choiceinfo is cast to and the activity
        // started. A type without a case only gets a toast.
        switch (info.questionType) {
            case 2:
                _gotoSimExam((SimexamResourceInfo) choiceinfo);
                break;
            case 0:
                _gotoListen((AuidoTTSBaseResourceInfo) choiceinfo);
                break;
            case 1:
                _gotoSpoke((SpokeResourceInfo) choiceinfo);
                break;
            case 9000:
                _gotoWord((WordResourceInfo) choiceinfo);
                break;
            case 8000:
                _gotoVideo((VideoResourceInfo) choiceinfo);
                break;
            case 4000:
                _gotoAnswer((AnswerResourceInfo) choiceinfo);
                break;
            case 11000:
                _gotoTranslation((TranslationResourceInfo) choiceinfo);
                break;
            case 7000:
                _gotoComposition((CompositionResourceInfo) choiceinfo);
                break;
            case 12000:
                _gotoImgGallry((ImgGallryResourceInfo) choiceinfo);
                break;
            case 3000:
                _gotoHotTopic((HotTopicResourceInfo) choiceinfo);
                break;
            default:
                CustomToast.showToast(mContext, "暂不支持该题型，敬请期待", 1000);
                break;
        }
        // Runs after every dispatch, including the default branch.
        uplodeExerciseLog(info);
    }

    private void _gotoImgGallry(ImgGallryResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, ImageGallryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", choiceinfo);
        // The Messenger lets the gallery activity send download results back to downloadHandler in
        // this page.
        intent.putExtra("bundle_download_messenger", new Messenger(downloadHandler));
        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
    }

    /**
     * Passes the whole SpokeResourceInfo as "info" and entertype 0 to TalkEntranceActivity.
     */
    private void _gotoSpoke(SpokeResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, TalkEntranceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("info", choiceinfo);

        intent.putExtra("entertype", 0);

        intent.putExtras(bundle);
        mContext.startActivity(intent);
        // oralType 0 and 1 each log their own StatService event. Other values log none.
        if (null != choiceinfo) {
            if (choiceinfo.oralType == 0) {
                StatService.onEvent(mContext, "click_dialog_exercise", "default");
            } else if (choiceinfo.oralType == 1) {
                StatService.onEvent(mContext, "click_para_exercise", "default");
            }
        }
    }

    private void _gotoSimExam(SimexamResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, SimExamEntranceActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(SimExamEntranceActivity.BUNDLE_INFO, choiceinfo);
        // The Messenger is stored under the activity's own key. downloadHandler records a
        // SimexamResourceInfo sent as the message object directly, without looking it up by id.
        intent.putExtra(SimExamEntranceActivity.BUNDLE_DOWNLOADED_MESSENGER, new Messenger(downloadHandler));
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }

    private void _gotoListen(AuidoTTSBaseResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, ListenActivity.class);
        Bundle bundle = new Bundle();

        // The question list goes as its own extra, cast to Serializable, with the whole resource
        // next to it. The empty bundle adds nothing.
        intent.putExtra("bundle_listen_items", (Serializable) choiceinfo.mQuestions);
        intent.putExtra("bundle_resource", choiceinfo);

        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
        ((Activity) mContext).overridePendingTransition(R.anim.activity_open,0);
    }

    private void _gotoHotTopic(HotTopicResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, HotTopicActivity.class);
        Bundle bundle = new Bundle();
        // The start value is set on the intent and the resource in the bundle; both end up in the
        // same extras.
        intent.putExtra("bundle_from_where", 0);
        bundle.putSerializable("bundle_resource_info", choiceinfo);
        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
    }

    private void _gotoAnswer(AnswerResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, TextActivity.class);
        Bundle bundle = new Bundle();
        // Example: for prefix P, id 42 and file name F, the URL is "P/F" and the local path is the
        // resource root, then 42, then F, joined by the file separator.
        bundle.putString("bundle_url", choiceinfo.mUrlPrefix + "/" + choiceinfo.TTS_FILE_NAME);
        bundle.putString("textLocalPath", BaseGlobalVariablesUtil.getResourcePath() + File.separator + choiceinfo.mResId
                + File.separator + choiceinfo.TTS_FILE_NAME);
        bundle.putString("bundle_title", choiceinfo.mResName);
        bundle.putString("bundle_id", choiceinfo.mResId);
        // The text screen can report a finished download through this Messenger. downloadHandler
        // then finds the resource by id in sortPapers.
        bundle.putParcelable("bundle_download_messenger", new Messenger(downloadHandler));
        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
    }

    private void _gotoTranslation(TranslationResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, TextActivity.class);
        Bundle bundle = new Bundle();
        // Same bundle layout and target as _gotoAnswer; only the resource class differs.
        bundle.putString("bundle_url", choiceinfo.mUrlPrefix + "/" + choiceinfo.TTS_FILE_NAME);
        bundle.putString("textLocalPath", BaseGlobalVariablesUtil.getResourcePath() + File.separator + choiceinfo.mResId
                + File.separator + choiceinfo.TTS_FILE_NAME);
        bundle.putString("bundle_title", choiceinfo.mResName);
        bundle.putString("bundle_id", choiceinfo.mResId);
        bundle.putParcelable("bundle_download_messenger", new Messenger(downloadHandler));
        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
    }

    private void _gotoWord(WordResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, TextActivity.class);
        Bundle bundle = new Bundle();
        // Same bundle layout and target as _gotoAnswer, for word resources.
        bundle.putString("bundle_url", choiceinfo.mUrlPrefix + "/" + choiceinfo.TTS_FILE_NAME);
        bundle.putString("textLocalPath", BaseGlobalVariablesUtil.getResourcePath() + File.separator + choiceinfo.mResId
                + File.separator + choiceinfo.TTS_FILE_NAME);
        bundle.putString("bundle_title", choiceinfo.mResName);
        bundle.putString("bundle_id", choiceinfo.mResId);
        bundle.putParcelable("bundle_download_messenger", new Messenger(downloadHandler));
        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
    }

    private void _gotoComposition(CompositionResourceInfo choiceinfo) {
        Intent intent = new Intent(mContext, CompositionIndexActivity.class);
        Bundle bundle = new Bundle();
        // Only the resource is passed. No download Messenger is handed to the composition screen.
        bundle.putSerializable("info", choiceinfo);

        intent.putExtras(bundle);
        ((Activity) mContext).startActivity(intent);
    }

    private void _gotoVideo(VideoResourceInfo choiceinfo) {
        // The URL and the local folder are built from the same prefix and resource id rules as the
        // text screens, but the file name goes as its own extra.
        final String videoUrl = choiceinfo.mUrlPrefix + "/" + choiceinfo.VIDEO_FILE_NAME;
        final String videoPath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + choiceinfo.mResId;
        File videoDir = new File(videoPath);
        // The resource folder is created before the player starts, so the player has somewhere to
        // store the download.
        if (!videoDir.exists())
            videoDir.mkdirs();
        // The receiver is registered only once, on the first video open. Later video opens reuse
        // it.
        if (videoDownloadReceiver == null) {
            videoDownloadReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals("download_video_success")) {
                        String tmpId = intent.getStringExtra("id");
                        // The id from the broadcast is forwarded as the message object. Broadcasts
                        // with an empty id are ignored.
                        if (!StringUtils.isEmpty(tmpId)) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = tmpId;
                            downloadHandler.sendMessage(msg);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction("download_video_success");
            // Registered on mContext, so the owner has to call unregister on that same context to
            // remove it.
            mContext.registerReceiver(videoDownloadReceiver, filter);
        }
        Intent i = new Intent(mContext, VideoActivity.class);
        i.putExtra("video_url", videoUrl);
        i.putExtra("video_path", videoPath);
        i.putExtra("file_name", choiceinfo.VIDEO_FILE_NAME);
        i.putExtra("video_name", choiceinfo.mResName);
        i.putExtra("download_id", choiceinfo.mResId);
        mContext.startActivity(i);
    }

    public void unregister() {
        // Does nothing if no video was ever opened, because the receiver is only created in
        // _gotoVideo.
        if (videoDownloadReceiver != null) {
            mContext.unregisterReceiver(videoDownloadReceiver);
        }
    }

    /**
     * Built when the page is constructed, with no explicit Looper. The table manager is looked up
     * once, here, and kept for every later message.
     */
    Handler downloadHandler = new Handler() {
        DownloadTableManager mgr = (DownloadTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2))
                .getTableManager("downloadTable");

        @Override
        public void handleMessage(Message msg) {
            // Acts on the type of the message object, not on msg.what. A SimexamResourceInfo is
            // stored as it is; any other object is treated as a resource id string.
            if (msg.obj instanceof SimexamResourceInfo) {
                mgr.insertDownloadInfo((SimexamResourceInfo) msg.obj);
            } else {
                // 按资源ID找到对应资源并记录下载信息
                for (BaseResourceInfo info : sortPapers) {
                    String id = (String) msg.obj;
                    // Stops at the first resource whose id matches. A match whose type has no case
                    // here records nothing, and an id missing from sortPapers is ignored.
                    if (info.mResId.equals(id)) {
                        switch (info.questionType) {
                            case 8000:
                                mgr.insertDownloadInfo((VideoResourceInfo) info);
                                break;
                            case 4000:
                                mgr.insertDownloadInfo((AnswerResourceInfo) info);
                                break;
                            case 9000:
                                mgr.insertDownloadInfo((WordResourceInfo) info);
                                break;
                            case 11000:
                                mgr.insertDownloadInfo((TranslationResourceInfo) info);
                                break;
                            case 12000:
                                mgr.insertDownloadInfo((ImgGallryResourceInfo) info);
                                break;
                        }
                        break;
                    }
                }
            }
        }

    };

    public static final int DOWNLOAD_SIMEXAM = 0;
    public static final int DOWNLOAD_VIDEO = 1;
    public static final int DOWNLOAD_ANSWER = 2;
    public static final int DOWNLOAD_WORD = 3;
    public static final int DOWNLOAD_IMGGALLRY = 4;

    /**
     * These values match the codes loadData posts: 1 after a list is sorted, and -1 after a
     * network failure.
     */
    final int RES_SUCCESS = 1;
    final int RES_FAILED = -1;

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == RES_SUCCESS) {
            // The base page gets the eleven per-type lists in the same order that sort used to
            // build sortPapers.
            showBoxPage();
            setResList(hotTopicPaper, listenPapers, oralPapers, simExamPaperList, videoPapers, transPapers, wordPapers,
                    compositionPaper,imageGallryPaper, answerPaper, otherPaper);
            // Only network loads notify the listener; the local page path skips it.
            if(!PaperContentActivity.isFromMyPage && loadedListener != null){
                loadedListener.onLoaded(sortPapers);
            }
        } else if (msg.what == RES_FAILED) {
            showErrorView();
        }
        // Returning false lets Handler go on to its own handleMessage, which a plain Handler
        // leaves empty.
        return false;
    }
}
