/*
 * Shows a forum's threads in a dropdown list and keeps that list in step with what happens on
 * other screens. The adapter built in initAdapter draws each ThreadInfo from the inherited
 * objectList. addUnExistedThreads, addNewThread and reLoad change that list, and refresh or
 * notifyDel redraw it. Tapping a row opens ThreadDetailActivity with the thread and a Messenger
 * tied to this page's Handler, so messages sent through it come back to handleMessage, which
 * raises the reply or praise count of the matching thread. A footer spinner and the isLoading flag
 * track loading.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadDetailActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.faceicon.FaceIconTextView;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadListViewHolder;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.ThreadTimerUtils;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 加载帖子列表页面
 *
 */
public abstract class ThreadListPage extends DropdownListPage implements Handler.Callback {
    /**
     * Reset to 0 by reLoad together with objectList.
     */
    public int loadedNum = 0;
    //是否正在加载帖子数据
    public boolean isLoading = false;

    private OnItemClickListener mClickListener = null;

    /**
     * Chooses which counter the notice badge shows in getView: MY_RELEASE uses newReplyNum,
     * MY_REPLY uses newRelateNum, and every other type hides the badge.
     */
    protected ThreadType mThreadType = ThreadType.DEFAULT;
    protected LoadDataListener mDataListener = null;

    private View mLoadingView;

    /**
     * Fallback parser for modifyTime values that are not plain numbers; it is used only from
     * getView.
     */
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Wraps mHandler and is handed to the detail screen, so messages sent through it are delivered
     * to handleMessage on the thread that built this page.
     */
    protected Messenger mMessenger;

    private Handler mHandler;// 帖子回复和赞
    /**
     * Set only by the two-argument constructor and passed to loadData(fid) in reLoad; the other
     * constructors leave it null.
     */
    private String fid;

    public ThreadListPage(Context context, String fid) {

        super(context, fid);
        this.fid = fid;
        // Handler(this) binds to the looper of the constructing thread, so the page must be built
        // on a thread with a looper, normally the UI thread.
        mHandler = new Handler(this);
        mMessenger = new Messenger(mHandler);

    }

    public interface OnItemClickListener {
        void onItemClick(ThreadType type, ThreadInfo info);
    }

    public interface LoadDataListener {
        void loadDataSuccess(ThreadType type);

        void loadDataFailure(ThreadType type);
    }

    public ThreadListPage(Context context) {
        super(context);
        mHandler = new Handler(this);
        mMessenger = new Messenger(mHandler);
    }

    public ThreadListPage(Context context, AttributeSet attrs) {
        super(context, attrs);

        mHandler = new Handler(this);
        mMessenger = new Messenger(mHandler);
    }

    /**
     * 设置帖子列表监听器
     */
    public void setItemClickListener(OnItemClickListener listener) {
        this.mClickListener = listener;
    }

    /**
     * 设置帖子列表的管理方式
     */
    protected void setThreadType(ThreadType type) {
        this.mThreadType = type;
    }

    public void setLoadDataListener(LoadDataListener listener) {
        this.mDataListener = listener;
    }

    public BaseAdapter getAdapter() {
        return this.mAdapter;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThreadInfo info = null;
        try {
            // List positions include header rows, so the header count is subtracted first. An
            // out-of-range index or a non-ThreadInfo entry throws, which leaves info null and
            // falls through to the toast.
            info = (ThreadInfo) objectList.get((position) - mListView.getHeaderViewsCount());
        } catch (Exception e) {
        }
        if (info != null) {
            Intent intent = new Intent(mContext, ThreadDetailActivity.class);
            intent.putExtra("threadInfo", info);
            intent.putExtra("mess", mMessenger);
            mContext.startActivity(intent);

            // The listener runs after the activity is started, and only when the lookup succeeded.
            if (mClickListener != null) {
                mClickListener.onItemClick(this.mThreadType, info);
            }
        } else {
            CustomToast.showToast(getContext(), "帖子不存在，访问失败", 1000);
        }
    }

    @Override
    public void initAdapter() {
        // Reads objectList directly on every call, so any change to the list must be followed by
        // notifyDataSetChanged before the ListView asks again.
        mAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return objectList.size();
            }

            @Override
            public Object getItem(int position) {
                return objectList.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Ids are positions, not thread ids, so they shift when addNewThread inserts ahead
                // of a row.
                return position;
            }

            @Override
            public View getView(int position, View rowView, ViewGroup parent) {
                ThreadListViewHolder holder = null;
                // Child views are looked up once per new row and cached in a ThreadListViewHolder
                // tag; recycled rows reuse that tag.
                if (rowView == null) {
                    rowView = LayoutInflater.from(mContext).inflate(R.layout.talkbar_posts_list_item, null);
                    holder = new ThreadListViewHolder();

                    holder.detailLayout = (RelativeLayout) rowView.findViewById(R.id.detail_layout);
                    holder.topic = (TextView) rowView.findViewById(R.id.posts_list_topic_txt);
                    holder.audioPlayer = (AudioPlayView) rowView.findViewById(R.id.posts_list_audioplayer);
                    holder.image = (ImagesView) rowView.findViewById(R.id.posts_list_image);
                    holder.txtContent = (FaceIconTextView) rowView.findViewById(R.id.posts_list_txtcontent);

                    holder.poster = (TextView) rowView.findViewById(R.id.posts_list_author);
                    holder.createTime = (TextView) rowView.findViewById(R.id.posts_list_time);
                    holder.praiseNum = (TextView) rowView.findViewById(R.id.posts_list_praise);
                    holder.replyNum = (TextView) rowView.findViewById(R.id.posts_list_reply);
                    holder.topImage = (ImageView) rowView.findViewById(R.id.main_top_image);
                    holder.hotImage = (ImageView) rowView.findViewById(R.id.main_hot_images);
                    holder.noticeNum = (NoticeView) rowView.findViewById(R.id.posts_list_notice);
                    holder.labelName = (TextView) rowView.findViewById(R.id.posts_list_label);
                    rowView.setTag(holder);
                } else {
                    holder = (ThreadListViewHolder) rowView.getTag();
                }
                // A recycled row may come from a pinned thread whose body views were hidden at the
                // end of this method, so they are made visible again first.
                holder.detailLayout.setVisibility(View.VISIBLE);
                holder.image.setVisibility(View.VISIBLE);
                holder.audioPlayer.setVisibility(View.VISIBLE);
                holder.txtContent.setVisibility(View.VISIBLE);
                ThreadInfo threadInfo = (ThreadInfo) objectList.get(position);
                if (threadInfo != null) {
                    //标签的名称
                    if (null == threadInfo.tag || !"0".equals(threadInfo.tag)) {
                        holder.labelName.setText("(" + threadInfo.tagName + ")");
                        holder.labelName.setVisibility(View.VISIBLE);
                    } else {
                        holder.labelName.setVisibility(View.GONE);
                    }
                    // The topic gets a longer run of leading spaces when both flags are 1 and a
                    // shorter one when exactly one is 1. These are the same flags that show
                    // topImage and hotImage below.
                    if (1 == threadInfo.isTop && 1 == threadInfo.isHot) {

                        holder.topic.setText("                      " + threadInfo.threadTopic);
                    } else if (1 == threadInfo.isTop || 1 == threadInfo.isHot) {
                        holder.topic.setText("           " + threadInfo.threadTopic);
                    } else {
                        holder.topic.setText(threadInfo.threadTopic);
                    }
                    if (!StringUtils.isEmpty(threadInfo.threadPosterNick)) {
                        String showName = threadInfo.threadPosterNick;
                        // Nicknames of 13 or more characters are cut to their first 10 plus "...",
                        // while a 12-character name is shown whole. An empty nickname leaves the
                        // row's previous text in place.
                        if (showName.length() >= 13) {
                            showName = showName.substring(0, 10) + "...";
                        }
                        holder.poster.setText(showName);
                    }
                    try {
                        Long createTime = 0L;
                        try {
                            // modifyTime is first read as a number of seconds. If it is not
                            // numeric, it is parsed with format and converted from milliseconds to
                            // seconds.
                            createTime = Long.parseLong(threadInfo.modifyTime);

                        } catch (Exception e) {
                            Date date = format.parse(threadInfo.modifyTime);
                            createTime = date.getTime() / 1000;
                            // A date before 1970 gives a negative value, and then createTime plus
                            // 10 seconds is used instead.
                            if (createTime < 0) {
                                createTime = Long.parseLong(threadInfo.createTime) + 10;
                            }
                        }
                        // Passes nowTime, createTime and the resolved modification time to
                        // ThreadTimerUtils. Any parse failure in this block is printed, and the
                        // time text keeps whatever it held before.
                        holder.createTime.setText(ThreadTimerUtils.getTime(Long.parseLong(threadInfo.nowTime), Long.parseLong(threadInfo.createTime), createTime));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    holder.praiseNum.setText(String.valueOf(threadInfo.praiseNum) + "赞");
                    holder.replyNum.setText(String.valueOf(threadInfo.replyNum) + "回复");
                    if (threadInfo.isTop == 1) {
                        holder.topImage.setVisibility(View.VISIBLE);
                        holder.topImage.setImageResource(R.drawable.pic_top);
                    } else {
                        holder.topImage.setVisibility(View.GONE);
                    }
                    if (threadInfo.isHot == 1) {
                        holder.hotImage.setVisibility(View.VISIBLE);
                        holder.hotImage.setImageResource(R.drawable.pic_hot);
                    } else {
                        holder.hotImage.setVisibility(View.GONE);
                    }
                    if (!StringUtils.isEmpty(threadInfo.threadTextContent)) {
                        holder.txtContent.setText(threadInfo.threadTextContent);
                    } else {
                        holder.txtContent.setText("");
                    }
                    // Image and audio views are hidden first and shown again only when there is
                    // content, so a recycled row does not keep the previous thread's media
                    // visible.
                    holder.image.setVisibility(View.GONE);
                    if (threadInfo.threadImageList != null && threadInfo.threadImageList.size() > 0) {
                        holder.image.showImages((threadInfo.threadImageList));
                        holder.image.setVisibility(View.VISIBLE);
                    }
                    holder.audioPlayer.setVisibility(View.GONE);
                    // Only the first audio entry is used, and only when its url is non-empty.
                    if ((threadInfo.threadAudioList.size() > 0)
                            && (!StringUtils.isEmpty(threadInfo.threadAudioList.get(0).url))) {
                        holder.audioPlayer.setVisibility(View.VISIBLE);
                        holder.audioPlayer.setAudioParam(threadInfo.threadAudioList.get(0).url, threadInfo.threadAudioList.get(0).audioLength);
                        holder.audioPlayer.setViewByUrl(threadInfo.threadAudioList.get(0).url);
                    }
                    switch (mThreadType) {
                        case MY_RELEASE:// 我的帖子，如果有回复，则显示提示
                            if (threadInfo.newReplyNum > 0) {
                                holder.noticeNum.setVisibility(View.VISIBLE);
                                holder.noticeNum.setNoticeNum(threadInfo.newReplyNum);
                            } else {
                                holder.noticeNum.setVisibility(View.GONE);
                            }
                            break;
                        case MY_REPLY:// 我的回复，如果有回复，则显示提示
                            if (threadInfo.newRelateNum > 0) {
                                holder.noticeNum.setVisibility(View.VISIBLE);
                                holder.noticeNum.setNoticeNum(threadInfo.newRelateNum);
                            } else {
                                holder.noticeNum.setVisibility(View.GONE);
                            }
                            break;
                        // Other types hide the badge explicitly, so a recycled row does not keep
                        // one from a "my" list.
                        default:
                            holder.noticeNum.setVisibility(View.GONE);
                            break;
                    }
                }
                // For pinned threads, the detail layout, images, audio and text body are hidden,
                // whatever was set above.
                if (threadInfo.isTop == 1) {
                    holder.detailLayout.setVisibility(View.GONE);
                    holder.image.setVisibility(View.GONE);
                    holder.audioPlayer.setVisibility(View.GONE);
                    holder.txtContent.setVisibility(View.GONE);
                }
                return rowView;
            }

        };
    }

    @Override
    public void addHeaderView() {
        addLoadingView();
    }

    private void addLoadingView() {
        mLoadingView = LayoutInflater.from(mContext).inflate(R.layout.list_loading, null);
        ImageView loadingImg = (ImageView) mLoadingView.findViewById(R.id.circle);
        final AnimationDrawable loadingCircle = (AnimationDrawable) loadingImg.getBackground();
        // The animation is started from a posted Runnable instead of directly, so it runs later
        // from the view's queue rather than during inflation.
        mLoadingView.post(new Runnable() {

            @Override
            public void run() {
                loadingCircle.start();
            }
        });
        // Passing isSelectable false keeps the footer from being clicked, and isLoading marks that
        // a load is under way.
        mListView.addFooterView(mLoadingView, null, false);
        isLoading = true;
    }

    public void removeLoadingView() {
        // Clears isLoading. If the footer is already gone, the removal does nothing.
        mListView.removeFooterView(mLoadingView);
        isLoading = false;
    }

    public void refresh() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 添加与已加载帖子不重复的帖子,并返回添加的帖子数
     */
    public int addUnExistedThreads(List<ThreadInfo> infos) {
        int newLoadedNum = 0;
        List<ThreadInfo> unexistedInfos = new ArrayList<ThreadInfo>();
        // Each incoming thread is compared by threadId against every loaded one while holding the
        // lock on objectList, and matches are skipped. Only the loaded list is checked, so
        // duplicates inside infos are all added. For example, loaded A, B and incoming A, C, C
        // adds C twice and returns 2.
        synchronized (objectList) {
            for (ThreadInfo newInfo : infos) {
                boolean existed = false;
                for (Object loadedInfo : objectList) {
                    if (newInfo.threadId.equals(
                            ((ThreadInfo) loadedInfo).threadId)
                            ) {
                        existed = true;
                        break;
                    }
                }
                if (!existed) {
                    newLoadedNum++;
                    unexistedInfos.add(newInfo);
                }
            }
            // New items are appended in one addAll after the scan, so the list is not changed
            // while it is being iterated. The caller still has to notify the adapter.
            objectList.addAll(unexistedInfos);
        }
        return newLoadedNum;
    }

    public void addNewThread(Object obj) {
        try {
            if (objectList != null) {
                // Walks past the leading items whose isTop is not 0 and inserts at the first
                // unpinned position. For example, flags 1,1,0,0 give index 2; if every item is
                // pinned, the thread is appended.
                int index = 0;
                //找到置顶消息最后一个
                for (; index < objectList.size(); index++) {
                    ThreadInfo threadInfo = (ThreadInfo) objectList.get(index);
                    if (threadInfo.isTop != 0) {
                        continue;
                    }
                    break;
                }
                // Objects that are not ThreadInfo are ignored. The loop above still casts each
                // item, and any exception is printed and swallowed.
                if (obj instanceof ThreadInfo) {
                    objectList.add(index, obj);
                    mAdapter.notifyDataSetChanged();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the list item whose threadId equals msg.obj; items that are not threads (the
     * reply pages hold ReplyInfo) are passed over. If none matches, the counters change on a fresh
     * ThreadInfo that is not in the list, so only the notify call has any effect. Returning false
     * leaves the message unconsumed.
     */
    @Override
    public boolean handleMessage(Message msg) {
        String tid = (String) msg.obj;
        ThreadInfo info = new ThreadInfo();
        Object object;
        for (Object o : objectList) {
            object = o;
            if (object instanceof ThreadInfo && ((ThreadInfo) object).threadId.equals(tid)) {
                info = ((ThreadInfo) object);
                break;
            }
        }
        // A what of 14 adds one reply, and 15 adds one praise and sets hasSupport. Any other value
        // changes nothing but still triggers a redraw.
        switch (msg.what) {
            case 14:
                info.replyNum = info.replyNum + 1;
                break;
            case 15:
                info.praiseNum = info.praiseNum + 1;
                info.hasSupport = true;
                break;
        }
        mAdapter.notifyDataSetChanged();
        return false;
    }

    /**
     * Resets the counter and empties the list before loading again. Both loadData() and
     * loadData(fid) are called, the second with the fid kept by the two-argument constructor.
     */
    public void reLoad() {
        loadedNum = 0;
        objectList.clear();
        loadData();
        loadData(fid);

    }

    /**
     * Only redraws from the current contents of objectList.
     */
    public void notifyDel() {
        mAdapter.notifyDataSetChanged();
    }

}
