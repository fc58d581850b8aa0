/*
 * Shows one talk-bar thread: a header built from the ThreadInfo passed in the launching intent,
 * and below it an expandable list where each post is a group and its nested replies are that
 * group's children. initialize reads the intent, wires the tool bar and pull-to-refresh view,
 * starts a loading animation and asks the network manager for posts; the first callback builds the
 * header, which also closes the loading view, then merges the page into mPostList and raises the
 * reply and praise counts. Replies go through ToolBar: flag and tempPid record whether the target
 * is the thread or a floor, and sendPostSuccess reads them to place the new item. Praise, reply
 * and delete results are passed to other screens through the optional Messenger from the intent
 * and through ActivityManager broadcasts.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.ThreadsCacheManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.JsonToInfo;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.talkbar.faceicon.FaceIconTextView;
import com.iflytek.elpmobile.englishweekly.talkbar.model.PostDoubleInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.PostInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.ThreadTimerUtils;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view.ToolBar;
import com.iflytek.elpmobile.englishweekly.talkbar.view.AudioPlayView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.HorizontalImagesView;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.talkbar.view.DropdownFreshView;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for one thread; it is also the click listener for its header views, the pull-to-refresh
 * listener for both directions, and the ToolBar listener that receives results of sending a reply.
 */
public class ThreadDetailActivity extends BaseActivity implements
        View.OnClickListener, DropdownFreshView.OnFooterRefreshListener, DropdownFreshView.OnHeaderRefreshListener,
        ToolBar.ToolBarListener {
    /**
     * Codes handled by mUiHandler: MSG_CLOSE_LODINGVIEW hides the loading animation, and
     * MSG_UPDATE_TIME rewrites the header's post time using msg.obj as the current-time string.
     */
    private final int MSG_CLOSE_LODINGVIEW = 1001, MSG_UPDATE_TIME = 2002;
    /**
     * Intent extra under which the caller puts the Serializable ThreadInfo; without it initialize
     * returns at once and no view is wired.
     */
    private final String KEY_THREAD_INFO = "threadInfo";

    private ToolBar mToolBar;
    /**
     * Thread being shown; replyNum, praiseNum and hasSupport are changed locally as the user acts,
     * and the header texts are redrawn from them.
     */
    private ThreadInfo mThreadInfo;
    /**
     * Header post-time view, assigned only in addPostHead; MSG_UPDATE_TIME writes into it, so that
     * message needs the header to exist first.
     */
    private TextView postPosttime;

    private ImageView mBackBtn;
    private TextView mTitle;
    private DropdownFreshView pullListView;
    private ExpandableListView mListView;
    /**
     * Created lazily by whichever runs first of addPostHead, the list callback or sendPostSuccess;
     * each of them checks for null before creating it.
     */
    private PostListAdapter mListAdapter;

    private LinearLayout mHeadView;
    private DisplayImageOptions mImgOptions;

    private TextView mPostBtnSupport, mPostReplyHint, mPostTxtReplies;

    /**
     * Messenger from the "mess" intent extra; it may be absent, in which case sendMessage does
     * nothing.
     */
    private Messenger mMessenger;

    /**
     * mStartIndex counts posts received: a Header load resets it to the page size and other loads
     * add the page size. mLoadNum is the page size sent with each request.
     */
    private int mStartIndex = 0, mLoadNum = 15;
    private int mMaxHeight = 720;

    private View mLoadingView;
    private AnimationDrawable loadingCircle;

    /**
     * mPostList backs the adapter's groups. mReplyPostList holds posts this user added locally, so
     * a later page can remove them (by PostInfo's equals) before the server's copies are appended.
     */
    private List<PostInfo> mPostList = new ArrayList<PostInfo>();
    private List<PostInfo> mReplyPostList = new ArrayList<PostInfo>();

    /**
     * Token returned with each successful page and sent with the next request; null for the first
     * request.
     */
    protected String refreshTime = null;
    /**
     * SEND_POST while the tool bar replies to the thread, SEND_REPLY while it replies to a floor;
     * it starts at -1, and sendPostSuccess treats any value other than SEND_POST as a floor reply.
     */
    protected int flag = -1;
    /**
     * Pid of the floor the pending reply belongs to, read by sendPostSuccess to find that floor.
     */
    protected String tempPid;
    private static final int SEND_POST = 1;// 发送新的回复
    private static final int SEND_REPLY = 2;// 对楼层进行回复

    /**
     * Runs on the main thread; setGroupViewContext also calls handleMessage directly, so
     * MSG_UPDATE_TIME can run synchronously during list binding.
     */
    private Handler mUiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_CLOSE_LODINGVIEW:
                    closeLodingView();
                    break;
                case MSG_UPDATE_TIME:
                    try {
                        // msg.obj is expected to be a decimal time string; if it or createTime
                        // does not parse, the exception is logged and the old text stays.
                        postPosttime.setText(ThreadTimerUtils.getTime(Long.parseLong((String) msg.obj),
                                Long.parseLong(mThreadInfo.createTime)));
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Fixed identifier this screen reports through BaseActivity's activityId method.
     */
    @Override
    public byte activityId() {
        return 35;
    }

    public ThreadDetailActivity() {
        super();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.thread_detail_activity);

        initialize();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Each time the screen leaves the foreground, audio playback is stopped and the tool bar's
     * resources are released; mToolBar is null when initialize returned early.
     */
    @Override
    protected void onPause() {
        super.onPause();
        AudioPlayView.exitPlayer();
        if (mToolBar != null) {
            mToolBar.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is handed on to the tool bar.
        mToolBar.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Setup order matters: the ThreadInfo must be read first because the tool bar and later calls
     * use it, and the loading view must be shown before showPostList, since the list callback
     * closes it when it builds the header.
     */
    private void initialize() {
        mThreadInfo = (ThreadInfo) getIntent().getSerializableExtra(
                KEY_THREAD_INFO);
        if (mThreadInfo == null) {
            return;
        }
        mMessenger = getIntent().getParcelableExtra("mess");

        mToolBar = (ToolBar) this.findViewById(R.id.post_tool_bar);
        // Gives the tool bar the thread id and poster nick it uses for replies to the thread.
        mToolBar.setTipId(mThreadInfo.threadId, mThreadInfo.threadPosterNick);

        mToolBar.setToolbarListener(this);

        // The tool bar stays hidden until a reply button is pressed, and is hidden again after a
        // successful send or on Back.
        mToolBar.setVisibility(View.GONE);
        mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText("帖子详情");

        pullListView = (DropdownFreshView) this.findViewById(R.id.list);

        pullListView.setOnFooterRefreshListener(this);
        pullListView.setOnHeaderRefreshListener(this);
        mListView = (ExpandableListView) this.findViewById(R.id.question_list);

        // Stores the display height in mMaxHeight.
        mMaxHeight = this.getWindowManager().getDefaultDisplay().getHeight();
        initImgOptions();

        showLodingView();
        showPostList();
    }

    /**
     * Handles clicks on the back button and on views in the list header; adapter rows have their
     * own listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewGoBack:
                finish();
                break;
            case R.id.post_delete:
                // The left (cancel) handler does nothing; only the right button triggers delete.
                MessageBox.MessageBoxHandler mLeftHandler, mRightHandler;
                mRightHandler = new MessageBox.MessageBoxHandler() {
                    @Override
                    public void commandHandler() {
                        delete();
                    }
                };
                mLeftHandler = new MessageBox.MessageBoxHandler() {
                    @Override
                    public void commandHandler() {
                    }
                };
                // Arguments are title, left label, right label and message, so "删除" maps to
                // mRightHandler.
                MessageBox.showInfo(this, "警告", "取消", "删除", "是否删除帖子以及所有的回复？",
                        mLeftHandler, mRightHandler);
                break;
            case R.id.post_head_support:
                onBtnSupportClick(v);
                break;
            case R.id.post_head_reply:
                // The tool bar is shown before onBtnReplyClick sets flag to SEND_POST, so the next
                // successful send is placed as a new floor.
                mToolBar.setVisibility(View.VISIBLE);
                onBtnReplyClick();
                break;
            default:
                break;
        }
    }

    /**
     * Called by the tool bar after a send succeeds. A floor reply is parsed with tempPid, given
     * the current user name and attached to the first post whose pid matches; a thread reply
     * becomes a new post at the end of both lists. In both cases replyNum rises by one and every
     * activity gets message 20.
     */
    @Override
    public void sendPostSuccess(JSONObject obj) {
        JSONObject jsonObject;
        try {
            // A missing "resultcode" throws JSONException and goes to the catch; a false value
            // returns early, skipping the tool bar hide at the end.
            boolean resultCode = obj.getBoolean("resultcode");
            if (!resultCode) {
                return;
            }
            jsonObject = obj.getJSONObject("result");
            if (flag != SEND_POST) {
                PostDoubleInfo pDouble = JsonToInfo.parseTalkbarReplyPostInfo(
                        jsonObject, tempPid);
                pDouble.setAuthor(UserInfo.getInstance().getUserName());
                // If no loaded post has pid tempPid, the reply is not shown, but the reply count
                // below is still raised.
                for (int i = 0; i < mPostList.size(); i++) {
                    if (mPostList.get(i).getPid().equals(tempPid)) {
                        mPostList.get(i).addReply(pDouble);
                        break;
                    }
                }
                mListAdapter.notifyDataSetChanged();
            } else {
                PostInfo pInfo = JsonToInfo.parseTalkbarPostInfo(jsonObject);
                if (pInfo != null) {
                    showReplyHint(false);
                    // Tells the launching screen, via message 14 and the thread id, that a reply
                    // was added.
                    sendMessage(14, mThreadInfo.threadId);
                    pInfo.setAuthor(UserInfo.getInstance().getUserName());
                    // Kept in mReplyPostList as well, so the next loaded page removes this local
                    // copy before appending the server's list.
                    mReplyPostList.add(pInfo);
                    mPostList.add(pInfo);
                    if (mListAdapter == null) {
                        mListAdapter = new PostListAdapter();
                        mListView.setAdapter(mListAdapter);
                    } else {
                        mListAdapter.notifyDataSetChanged();
                    }
                }
            }
            // Raised for both floor and thread replies, then shown as e.g. "跟帖 (5)".
            mThreadInfo.replyNum++;
            mPostTxtReplies.setText(String.format("跟帖 (%s)",
                    mThreadInfo.replyNum));
            // Message 20 is sent to all activities through ActivityManager, the manager with id 0.
            android.os.Message msg = android.os.Message.obtain();
            msg.what = 20;
            ((ActivityManager) AppEngine.getInstance().getManager(
                    (byte) 0)).sendMessageToAll(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after a successful parse or a JSON error, but not after the early return on a
        // false resultcode.
        if (mToolBar != null) {
            mToolBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void sendPostClickListenter() {
    }

    @Override
    public void sendPostFailure() {
    }
    /**
     * Pull-up and pull-down send the same request; only the type passed on decides how the page is
     * merged and which indicator is stopped.
     */
    @Override
    public void onFooterRefresh(DropdownFreshView view) {
        getPostList(view, RefreshType.Footer);
    }
    @Override
    public void onHeaderRefresh(DropdownFreshView view) {
        getPostList(view, RefreshType.Header);
    }

    /**
     * First load: no refresh view is involved, and the Normal type makes the callback build the
     * header.
     */
    private void showPostList() {
        getPostList(null, RefreshType.Normal);
    }

    /**
     * Builds the list header from mThreadInfo and adds it to the list; called once, from the first
     * load's success or failure callback. It first queues MSG_CLOSE_LODINGVIEW, so the loading
     * view hides after this method returns.
     */
    private void addPostHead() {
        mUiHandler.sendEmptyMessage(MSG_CLOSE_LODINGVIEW);
        mHeadView = (LinearLayout) LinearLayout.inflate(this, R.layout.post_list_head_view, null);
        ImageView postAuthorPhoto = (ImageView) mHeadView.findViewById(R.id.post_author_photo);
        ImageLoader.getInstance().displayImage(mThreadInfo.threadPosterAvatar, postAuthorPhoto, mImgOptions);
        TextView postAuthorName = (TextView) mHeadView.findViewById(R.id.post_author_name);

        TextView support_man = (TextView) mHeadView.findViewById(R.id.post_txt_support_man);
        LinearLayout post_div = (LinearLayout) mHeadView.findViewById(R.id.post_div);
        // Names of supporters: at most 10 are joined with commas after a leading space. With
        // supports [a, b] total is " a,b" and the text " a,b觉得很赞"; with 12 names the first 10 are
        // listed followed by "等12人觉得很赞".
        if (mThreadInfo.getSupports().size() != 0) {
            support_man.setVisibility(View.VISIBLE);
            post_div.setVisibility(View.VISIBLE);
            List<String> supports = mThreadInfo.getSupports();
            String total = " ";
            int count = supports.size();
            if(count > 10) {
                count = 10;
            }
            for (int i = 0; i < count; i++) {
                total = total + supports.get(i) + ",";
            }
            // Drops the trailing comma; the list is non-empty here, so total always ends with one.
            total = total.substring(0, total.length() - 1);
            String showTxt;
            if(supports.size() > 10) {
                showTxt = total + "等" + supports.size() + "人觉得很赞";
            } else {
                showTxt = total + "觉得很赞";
            }

            SpannableString sp = new SpannableString(showTxt);
            Drawable d = getResources().getDrawable(R.drawable.icon_good);
            d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
            // The icon replaces the leading space at index 0; the names from index 1 to the end of
            // total are grey and the suffix is darker.
            sp.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.rgb(139, 139, 139)), 1, total.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(Color.rgb(78, 78, 78)), total.length(), showTxt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            support_man.setText(sp);
        } else {
            support_man.setVisibility(View.GONE);
            post_div.setVisibility(View.GONE);
        }
	
		/* 判断文本是否超过7个，超过则用省略号代替 */
        if (mThreadInfo.threadPosterNick.length() > 7) {
            // For example a 10-character nick "abcdefghij" is shown as "abcdefg……".
            String temp = mThreadInfo.threadPosterNick.substring(0, 7);
            temp = temp + "……";
            postAuthorName.setText(temp);
        } else {
            postAuthorName.setText(mThreadInfo.threadPosterNick);
        }
        postPosttime = (TextView) mHeadView.findViewById(R.id.post_posttime);
        try {
            // Time shown is derived from the thread's nowTime and createTime; if either fails to
            // parse, the layout's default text stays.
            postPosttime.setText(ThreadTimerUtils.getTime(
                    Long.parseLong(mThreadInfo.nowTime),
                    Long.parseLong(mThreadInfo.createTime)));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (mThreadInfo != null) {
            String uid = UserInfo.getInstance().getUserId();
            // The delete button appears only when the current user id equals the poster's id;
            // otherwise it keeps its layout visibility and has no listener.
            if (mThreadInfo.threadPoster.equals(uid)) {
                LinearLayout post_delete = (LinearLayout) mHeadView.findViewById(R.id.post_delete);
                post_delete.setVisibility(View.VISIBLE);
                post_delete.setOnClickListener(this);
            }
        }
        TextView postTitle = (TextView) mHeadView.findViewById(R.id.post_title);
        ImageView topImage = (ImageView) mHeadView.findViewById(R.id.top_detail_image);
        ImageView hotImage = (ImageView) mHeadView.findViewById(R.id.hot_detail_image);
        if (mThreadInfo.isTop == 1) {
            topImage.setVisibility(View.VISIBLE);
            topImage.setImageResource(R.drawable.pic_top);
        } else {
            topImage.setVisibility(View.GONE);
        }
        if (mThreadInfo.isHot == 1) {
            hotImage.setVisibility(View.VISIBLE);
            hotImage.setImageResource(R.drawable.pic_hot);
        } else {
            hotImage.setVisibility(View.GONE);
        }
        // The title is padded with spaces so the top and hot badges do not cover it: a longer pad
        // when both badges show, a shorter one when only one does.
        if (mThreadInfo.isTop == 1 && mThreadInfo.isHot == 1) {
            postTitle.setText("                     " + mThreadInfo.threadTopic);
        } else if (mThreadInfo.isTop == 1 || mThreadInfo.isHot == 1) {
            postTitle.setText("           " + mThreadInfo.threadTopic);
        } else {
            postTitle.setText(mThreadInfo.threadTopic);
        }
        TextView postBtnReply = (TextView) mHeadView.findViewById(R.id.post_head_reply);
        postBtnReply.setOnClickListener(this);
        mPostBtnSupport = (TextView) mHeadView.findViewById(R.id.post_head_support);
        mPostBtnSupport.setText(String.format("赞(%s)", mThreadInfo.praiseNum));
        if (mThreadInfo.hasSupport) {
            // Uses the pressed background when the user has already praised this thread.
            mPostBtnSupport.setBackgroundResource(R.drawable.btn_top_bg_pre);
        }
        mPostBtnSupport.setOnClickListener(this);

        mPostTxtReplies = (TextView) mHeadView.findViewById(R.id.post_txt_replies_num);
        mPostTxtReplies.setText(String.format("跟帖 (%s)", mThreadInfo.replyNum));
        mPostReplyHint = (TextView) mHeadView.findViewById(R.id.post_head_reply_hint);
        // The "no replies" hint is visible only when replyNum is 0; it is hidden again once a post
        // arrives or is added.
        showReplyHint(mThreadInfo.replyNum == 0);
        showAudioView();
        showMessageView();
        showImageView();
        // The header is added before the adapter is attached; on older Android versions ListView
        // rejects a header added after setAdapter.
        mListView.addHeaderView(mHeadView);
        if (mListAdapter == null) {
            mListAdapter = new PostListAdapter();
            mListView.setAdapter(mListAdapter);
        }
    }

    /**
     * The animation is started from a posted Runnable so it runs after the view is attached;
     * start() during onCreate may not animate.
     */
    private void showLodingView() {
        mLoadingView = this.findViewById(R.id.lodding_view);
        loadingCircle = (AnimationDrawable) ((ImageView) mLoadingView
                .findViewById(R.id.circle)).getBackground();
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingCircle.start();
            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Requires showLodingView to have run, since it sets loadingCircle and mLoadingView.
     */
    private void closeLodingView() {
        loadingCircle.stop();
        mLoadingView.setVisibility(View.GONE);
    }

    /**
     * Changes visibility only when it differs from the wanted state.
     */
    private void showReplyHint(boolean isShow) {
        if (isShow && mPostReplyHint.getVisibility() != View.VISIBLE) {
            mPostReplyHint.setVisibility(View.VISIBLE);
        } else if (!isShow && mPostReplyHint.getVisibility() != View.GONE) {
            mPostReplyHint.setVisibility(View.GONE);
        }
    }

    /**
     * Praise for the thread: a logged-out user gets a toast. Otherwise, only if not already
     * praised, the flag, count and button are updated locally before the request is sent, and the
     * request's callbacks do nothing.
     */
    private void onBtnSupportClick(View v) {
        if (!isLogin()) {
            CustomToast.showToast(this, "亲，你还没有登录哦", 1000);
        } else {
            if (!mThreadInfo.hasSupport) {
                mThreadInfo.hasSupport = true;
                mThreadInfo.praiseNum++;
                mPostBtnSupport
                        .setBackgroundResource(R.drawable.btn_top_bg_pre);
                ((TextView) v).setText(String.format("赞(%s)",
                        mThreadInfo.praiseNum));

                // Tells the launching screen through message 15 that the thread was praised.
                sendMessage(15, mThreadInfo.threadId);

                // An empty pid makes the praise target the thread rather than a floor.
                addSupport("", mThreadInfo.threadPoster);
            }
        }
    }

    /**
     * Marks the pending send as a reply to the thread and opens the tool bar with the poster's
     * nick and id and an empty third argument.
     */
    private void onBtnReplyClick() {
        flag = SEND_POST;
        mToolBar.onBtnReplyClick(mThreadInfo.threadPosterNick,
                mThreadInfo.threadPoster, "");
    }

    private void showMessageView() {
        FaceIconTextView msgView = (FaceIconTextView) mHeadView.findViewById(R.id.post_head_content);
        msgView.setText(mThreadInfo.threadTextContent);
    }

    /**
     * Only the first audio entry is shown, and its url gets "?detail" appended before being passed
     * to the player view.
     */
    private void showAudioView() {
        if (mThreadInfo.threadAudioList != null) {
            Iterator<ThreadInfo.ThreadAudioInfo> iterator = mThreadInfo.threadAudioList
                    .iterator();
            if (iterator.hasNext()) {
                ThreadInfo.ThreadAudioInfo audioInfo = iterator.next();
                AudioPlayView palyView = (AudioPlayView) mHeadView.findViewById(R.id.post_head_content_audio);
                palyView.setVisibility(View.VISIBLE);
                palyView.setAudioParam(audioInfo.url + "?detail", audioInfo.audioLength);
            }
        }
    }

    /**
     * The image strip stays at its layout visibility unless the thread has at least one image.
     */
    private void showImageView() {
        if (mThreadInfo.threadImageList != null
                && mThreadInfo.threadImageList.size() > 0) {
            HorizontalImagesView imgView = (HorizontalImagesView) mHeadView
                    .findViewById(R.id.post_head_content_img);
            imgView.setVisibility(View.VISIBLE);
            imgView.showImages(mThreadInfo.threadImageList);
        }
    }

    /**
     * Requests one page of posts with the user id, thread id, offset 0, refreshTime and mLoadNum;
     * the type decides how the callback merges the page and which refresh indicator it stops.
     */
    private void getPostList(final DropdownFreshView refreshView,
                             final RefreshType type) {
        String uid = UserInfo.getInstance().getUserId();
        int startIndex = mStartIndex;
        if (type == RefreshType.Footer) {
            startIndex = mStartIndex;
        }
        ((NetworkManager) AppEngine.getInstance().getManager(
                (byte) 1))
                .getTalkbarPostList(
                        uid,
                        mThreadInfo.threadId,
                        0,
                        refreshTime,
                        mLoadNum,
                        new ResponseHandler.talkbarPostsResponseHandler() {
                            @Override
                            public void onSuccess(List<PostInfo> infos,
                                                  int replyNum, int supNum, String refresh) {
                                // The token is stored first, so it is updated even when the page
                                // is empty.
                                refreshTime = refresh;
                                // The header is built only on the first load; onFailed does the
                                // same, so the header appears even if the post list fails.
                                if (type == RefreshType.Normal) {
                                    addPostHead();
                                }
                                /** 加载完成，头/尾 刷新完成 **/
                                removeRefreshView(refreshView, type);
                                // A null or empty page leaves the lists and the counts
                                // unchanged.
                                if (infos != null && infos.size() > 0) {
                                /*** 首先判断type类型，加载更新的位置 **/
                                    if (type == RefreshType.Header) {
                                        // A pull-down replaces everything: for example after two
                                        // Footer pages of 15 mStartIndex is 30, and a Header page
                                        // of 15 sets it back to 15 with empty lists.
                                        mStartIndex = infos.size();
                                        mPostList.clear();
                                        mReplyPostList.clear();
                                    } else {
                                        mStartIndex += infos.size();
                                    }
                                    showReplyHint(false);
                                    // Removes locally added posts so the copies in infos are not
                                    // shown twice; after a Header clear this removes nothing.
                                    mPostList.removeAll(mReplyPostList);
                                    mPostList.addAll(infos);

                                    if (mListAdapter == null) {
                                        mListAdapter = new PostListAdapter();
                                        mListView.setAdapter(mListAdapter);
                                    } else {
                                        mListAdapter.notifyDataSetChanged();
                                    }
                                    // Counts only move up: a server value below the local one, for
                                    // example right after a local reply, is ignored.
                                    if (replyNum > mThreadInfo.replyNum) {
                                        mThreadInfo.replyNum = replyNum;
                                        mPostTxtReplies.setText(String.format(
                                                "跟帖 (%s)", mThreadInfo.replyNum));
                                    }
                                    if (supNum > mThreadInfo.praiseNum) {
                                        mThreadInfo.praiseNum = supNum;
                                        mPostBtnSupport.setText(String.format(
                                                "赞(%s)", mThreadInfo.praiseNum));
                                    }
                                }
                            }

                            @Override
                            public void onFailed(String msg, int errcode) {
                                // Header is still built on a failed first load so the thread
                                // content shows.
                                if (type == RefreshType.Normal) {
                                    addPostHead();
                                }
                                // Error code 1001 always shows the server message; other codes
                                // show it only when a pull-up fails with posts already listed.
                                switch (errcode) {
                                    case 1001:
                                        CustomToast.showToast(
                                                ThreadDetailActivity.this,
                                                msg, 1000);
                                        break;
                                    default:
                                        if (mPostList.size() > 0
                                                && type == RefreshType.Footer) {
                                            CustomToast.showToast(
                                                    ThreadDetailActivity.this,
                                                    msg, 1000);
                                        }
                                        break;
                                }
                                // The refresh indicator is stopped last, after any toast.
                                removeRefreshView(refreshView, type);
                            }
                        });
    }

    /**
     * Stops the indicator that matches the type; a Normal load passes a null view, so nothing is
     * done.
     */
    private void removeRefreshView(DropdownFreshView refreshView,
                                   RefreshType type) {
        if (refreshView != null) {
            switch (type) {
                case Header:
                    refreshView.onHeaderRefreshComplete();
                    break;
                case Footer:
                    refreshView.onFooterRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Logged in means the stored user id is non-null and non-empty.
     */
    private boolean isLogin() {
        String uid = UserInfo.getInstance().getUserId();
        return uid != null && !uid.equals("");
    }

    /**
     * Posts a message with the given code and the thread id in obj to the launcher's Messenger; a
     * RemoteException is logged and otherwise ignored.
     */
    private void sendMessage(int what, String tid) {
        if (mMessenger != null) {
            try {
                Message msg = Message.obtain();
                msg.what = what;
                msg.obj = tid;
                mMessenger.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends a praise for the floor pid (empty for the thread) to toUserId; both callbacks are
     * empty, so the screen does not react to the result.
     */
    private void addSupport(String pid, String toUserId) {
        String uid = UserInfo.getInstance().getUserId();
        ((NetworkManager) AppEngine.getInstance().getManager(
                (byte) 1)).addSupport(uid, mThreadInfo.threadId, pid, toUserId,
                new ResponseHandler.commonHandler() {
                    @Override
                    public void onSuccess(String msg) {

                    }
                    @Override
                    public void onFailed(String msg) {

                    }
                }
            );
    }

    /**
     * Deletes the thread on the server. On success it shows a toast, finishes the screen, sends
     * message 18 with "tid" and "uid" to all activities and removes the thread from the
     * "talkbarThreadsCache" table; finish only schedules closing, so the later steps still run.
     */
    private void delete() {
        String uid = UserInfo.getInstance().getUserId();
        ((NetworkManager) AppEngine.getInstance().getManager(
                (byte) 1)).delTie(uid, mThreadInfo.threadId,
                null, new ResponseHandler.commonHandler() {
                    @Override
                    public void onSuccess(String msg) {
                        System.out.println(msg);
                        CustomToast.showToast(getApplicationContext(), "已删除",
                                1000);
                        finish();
                        Message msg2 = Message.obtain();
                        Bundle bundle = new Bundle();
                        bundle.putString("tid", mThreadInfo.threadId);
                        bundle.putString("uid", mThreadInfo.threadPoster);
                        msg2.setData(bundle);
                        msg2.what = 18;
                        ((ActivityManager) AppEngine.getInstance().getManager(
                                (byte) 0))
                                .sendMessageToAll(msg2);
                        //删除本地缓存
                        ((ThreadsCacheManager)((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager("talkbarThreadsCache")).deleteThread(mThreadInfo.threadId);
                    }

                    @Override
                    public void onFailed(String msg) {
                        CustomToast
                                .showToast(getApplicationContext(), "删除失败", 1000);
                    }

                });
    }

    /**
     * Avatar options: memory and disk caching, a default head for an empty url or a failure,
     * rounded corners of radius 100 px, and RGB_565 decoding at 2 bytes per pixel instead of 4.
     */
    private void initImgOptions() {
        mImgOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .showImageForEmptyUri(R.drawable.ic_circle_head_default)
                .showImageOnFail(R.drawable.ic_circle_head_default)
                .cacheOnDisk(true).considerExifParams(true)
                .displayer(new RoundedBitmapDisplayer(100))
                .bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    /**
     * Sets the view's height to keep the image's aspect ratio at the view's current width: width
     * 360 with a 720x480 image gives 360 / 720 * 480 = 240. Before layout the width is 0 and
     * nothing changes.
     */
    private void resetViewHeight(View view, int imgWidth, int imgHeight) {
        int w = view.getWidth();
        if (w > 0) {
            ViewGroup.LayoutParams lp = view.getLayoutParams();
            float height = ((float) w) / imgWidth * imgHeight;
            lp.height = (int) height;
            view.setLayoutParams(lp);
        }
    }

    /**
     * Groups are the posts of mPostList and children are each post's replies; this adapter is also
     * the click listener for buttons inside rows, finding the target from each button's tag.
     */
    private class PostListAdapter extends BaseExpandableListAdapter implements
            android.view.View.OnClickListener {
        /**
         * Holder of the group row being bound; getGroupView sets it just before
         * setGroupViewContext reads it, so the two must stay in that order.
         */
        private ViewHolder mHolder;

        @Override
        public int getGroupCount() {
            return mPostList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Child count is the post's reply count, so a reply added to a post shows after
            // notifyDataSetChanged.
            return mPostList.get(groupPosition).getReplySize();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mPostList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mPostList.get(groupPosition).getReplyInfo(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Binds one post into mHolder: avatar, author, relative time, text, 1-based floor label,
         * praise count, audio and images.
         */
        private void setGroupViewContext(int position) {
            PostInfo postInfo = (PostInfo) this.getGroup(position);
            if (postInfo != null) {
                ImageLoader.getInstance().displayImage(postInfo.getHeadimage(), mHolder.postAuthorPhoto, mImgOptions);
                mHolder.postAuthorName.setText(postInfo.getAuthor());
                try {
                    mHolder.postPosttime.setText(ThreadTimerUtils.getTime(
                            Long.parseLong(postInfo.getNowTime()),
                            Long.parseLong(postInfo.getDateline())));
                    // Binding the first floor also rewrites the header time with that post's
                    // nowTime by calling the handler directly, so the header time follows the
                    // latest loaded server time.
                    if(position == 0) {
                        Message msg = new Message();
                        msg.what = MSG_UPDATE_TIME;
                        msg.obj = postInfo.getNowTime();
                        mUiHandler.handleMessage(msg);
                    }
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
                mHolder.postContent.setText(postInfo.getMessage());
                // Floors are 1-based: position 0 shows "1楼".
                mHolder.postFloor.setText((position + 1) + "楼");
                // The support button carries the group position, read back by onBtnSupportClcik;
                // the reply button carries the PostInfo itself, read by onClick.
                mHolder.postSupport.setTag(position);
                mHolder.postReply.setTag(postInfo);

                seBtnSupportStatus(mHolder.postSupport,
                        postInfo.getHasSupport(),
                        postInfo.getSupport());
                // The audio player shows only for a non-null, non-empty audio url; otherwise it is
                // hidden so a reused row does not keep an older post's player.
                if (postInfo.getAudio() != null && !postInfo.getAudio().equals("")) {
                    mHolder.postContentAudio.setVisibility(View.VISIBLE);
                    mHolder.postContentAudio.setAudioParam(
                            postInfo.getAudio(), postInfo.getAudioDuration());
                    mHolder.postContentAudio.setViewByUrl(postInfo.getAudio());
                } else {
                    mHolder.postContentAudio.setVisibility(View.GONE);
                }
                mHolder.postContentImage.showImages(postInfo.getImageList());
            }
        }

        /**
         * Praise for a floor: a logged-out user gets a toast. Otherwise, once per post, the flag
         * and count are raised locally, the button redrawn, and the request sent with the post's
         * pid and author id.
         */
        private void onBtnSupportClcik(View v) {
            if (!isLogin()) {
                CustomToast.showToast(ThreadDetailActivity.this, "亲，你还没有登录哦",
                        1000);
            } else {
                int position = (Integer) v.getTag();
                PostInfo pInfo = (PostInfo) this.getGroup(position);
                if (!pInfo.getHasSupport()) {
                    pInfo.setHasSupport(true);
                    pInfo.setSupport(pInfo.getSupport() + 1);
                    seBtnSupportStatus((LinearLayout) v, true,
                            pInfo.getSupport());
                    addSupport(pInfo.getPid(), pInfo.getAuthorid());
                }
            }
        }

        /**
         * Writes the count followed by "赞" into the button's inner text view, e.g. 3 becomes "3赞".
         */
        private void seBtnSupportStatus(LinearLayout v, boolean hasSupport,
                                        int support) {
            TextView post_item_support_count = (TextView) v
                    .findViewById(R.id.post_item_support_txt);
            post_item_support_count.setText(support + "赞");
        }

        /**
         * Reply buttons set flag to SEND_REPLY and tempPid before opening the tool bar. A reply to
         * a nested reply uses its main floor's pid, so sendPostSuccess attaches the new reply to
         * that floor, while the last argument is the nested reply's own pid.
         */
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.child_item_reply:
                    mToolBar.setVisibility(View.VISIBLE);
                    PostDoubleInfo childInfo = (PostDoubleInfo) v.getTag();
                    flag = SEND_REPLY;
                    tempPid = childInfo.replyMainPid;
                    mToolBar.onBtnReplyClick(childInfo.getAuthorid(),
                            childInfo.getAuthor(), childInfo.replyMainPid,
                            childInfo.getPid());
                    break;
                case R.id.post_item_support:
                    onBtnSupportClcik(v);
                    break;
                case R.id.post_item_reply:
                    mToolBar.setVisibility(View.VISIBLE);
                    PostInfo postInfo = (PostInfo) v.getTag();
                    flag = SEND_REPLY;
                    tempPid = postInfo.getPid();
                    mToolBar.onBtnReplyClick(postInfo.getAuthorid(),
                            postInfo.getAuthor(), postInfo.getPid(),
                            postInfo.getPid());
                    break;
                default:
                    break;
            }
        }

        /**
         * Inflates a row and caches its views in a ViewHolder tag on first use, or reuses the tag
         * of a recycled row; click listeners are set only when the row is inflated.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = LinearLayout.inflate(ThreadDetailActivity.this,
                        R.layout.post_list_item_view, null);
                mHolder = new ViewHolder();
                mHolder.postAuthorPhoto = (ImageView) view.findViewById(R.id.post_author_photo);
                mHolder.postAuthorName = (TextView) view.findViewById(R.id.post_author_name);
                mHolder.postPosttime = (TextView) view.findViewById(R.id.post_posttime);
                mHolder.postContent = (FaceIconTextView) view.findViewById(R.id.post_content);
                mHolder.postContentImage = (HorizontalImagesView) view.findViewById(R.id.post_content_img);
                mHolder.postContentAudio = (AudioPlayView) view.findViewById(R.id.post_content_audio);
                mHolder.postFloor = (TextView) view.findViewById(R.id.post_floor);
                mHolder.postSupport = (LinearLayout) view.findViewById(R.id.post_item_support);
                mHolder.postSupport.setOnClickListener(this);
                mHolder.postReply = (LinearLayout) view.findViewById(R.id.post_item_reply);
                mHolder.postReply.setOnClickListener(this);
                view.setTag(mHolder);
            } else {
                mHolder = (ViewHolder) convertView.getTag();
            }
            setGroupViewContext(groupPosition);
            // Every group is expanded each time it is drawn, so replies are always visible and the
            // groups cannot stay collapsed.
            mListView.expandGroup(groupPosition);
            return view;
        }

        /**
         * Same inflate-or-reuse pattern as group rows, using a ChildViewHolder stored in the
         * view's tag.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LinearLayout.inflate(ThreadDetailActivity.this,
                        R.layout.post_list_item_double_view, null);
                ChildViewHolder childHolder = new ChildViewHolder();
                childHolder.childName = (TextView) convertView.findViewById(R.id.child_author_name);
                childHolder.childTime = (TextView) convertView.findViewById(R.id.child_posttime);
                childHolder.childContent = (FaceIconTextView) convertView.findViewById(R.id.child_content);
                childHolder.childAudio = (AudioPlayView) convertView.findViewById(R.id.child_content_audio);
                childHolder.childImg = (HorizontalImagesView) convertView.findViewById(R.id.child_content_img);
                childHolder.childReply = (LinearLayout) convertView.findViewById(R.id.child_item_reply);
                childHolder.childReply.setOnClickListener(this);
                convertView.setTag(childHolder);
            }
            ChildViewHolder childHolder = (ChildViewHolder) convertView
                    .getTag();
            PostDoubleInfo childInfo = mPostList.get(groupPosition).getReplyInfo(childPosition);
            setChildContent(childHolder, childInfo);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        /**
         * Binds one nested reply. Audio shows only for a non-empty url, and images only when the
         * list is non-empty and its first entry is not empty; otherwise both are hidden so
         * recycled rows do not keep old content.
         */
        private void setChildContent(ChildViewHolder childHolder,
                                     PostDoubleInfo childInfo) {
            childHolder.childName.setText(childInfo.getAuthor());
            try {
                childHolder.childTime.setText(ThreadTimerUtils.getTime(
                        Long.parseLong(childInfo.getNowTime()),
                        Long.parseLong(childInfo.getDateline())));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            childHolder.childContent.setText(childInfo.getMessage());
            childHolder.childReply.setTag(childInfo);
            if (childInfo.getAudio() != null && !childInfo.getAudio().equals("")) {
                childHolder.childAudio.setVisibility(View.VISIBLE);
                childHolder.childAudio.setAudioParam(childInfo.getAudio(), childInfo.getAudioDuration());
                childHolder.childAudio.setViewByUrl(childInfo.getAudio());
            } else {
                childHolder.childAudio.setVisibility(View.GONE);
            }
            if (childInfo.getImageList() != null
                    && childInfo.getImageList().size() > 0
                    && !TextUtils.isEmpty(childInfo.getImageList().get(0))) {
                childHolder.childImg.setVisibility(View.VISIBLE);
                childHolder.childImg.showImages(childInfo.getImageList());
            } else {
                childHolder.childImg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Cached views of a nested reply row, stored as the row's tag.
     */
    private class ChildViewHolder {
        TextView childName;
        TextView childTime;
        FaceIconTextView childContent;
        AudioPlayView childAudio;
        HorizontalImagesView childImg;
        LinearLayout childReply;
    }

    /**
     * Cached views of a floor row, stored as the row's tag and loaded into mHolder while binding.
     */
    private class ViewHolder {
        ImageView postAuthorPhoto;
        TextView postAuthorName;
        TextView postPosttime;
        FaceIconTextView postContent;
        AudioPlayView postContentAudio;
        HorizontalImagesView postContentImage;
        TextView postFloor;
        LinearLayout postSupport;
        LinearLayout postReply;
    }

    /**
     * Normal is the first load with no refresh view, Header a pull-down that replaces the list,
     * Footer a pull-up that adds to it.
     */
    private enum RefreshType {
        Normal, Header, Footer
    }

    /**
     * Back first closes an open tool bar; only when it is not shown does Back leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (mToolBar != null && mToolBar.isShown()) {
            mToolBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

}
