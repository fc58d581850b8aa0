/*
 * Lists ReplyInfo records for the current user, fetched in offset-keyed pages from
 * NetworkManager.getMyReplyThreads. loadData does the first load with an empty-state fallback, the
 * footer pull appends the next page, and the header pull restarts at offset zero and replaces the
 * list. All three share loadedNum, objectList, mAdapter and isLoading from ThreadListPage. Tapping
 * a row fetches the full thread by its tid behind a loading dialog, then posts the result to
 * jumpHandler, which opens ThreadDetailActivity.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadDetailActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ReplyInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadType;
import com.iflytek.elpmobile.englishweekly.talkbar.toolbar.utils.ThreadsNoticeHelper;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.talkbar.view.DropdownFreshView;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.List;

public class MyReplyBeThreadListPage extends ThreadListPage {
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");
    private LoadingDialog loadingDialog;
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that created the page. The network callback only posts the ThreadInfo here, and the activity
     * is started from this handler.
     */
    private Handler jumpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // If the page is no longer on screen when the thread arrives, the tap is dropped and
            // nothing opens.
            if (!isShown()) {
                return;
            }

            Intent intent = new Intent(MyReplyBeThreadListPage.this.mContext,
                    ThreadDetailActivity.class);
            // The ThreadInfo and the inherited mMessenger are passed under the keys "threadInfo"
            // and "mess".
            intent.putExtra("threadInfo", (ThreadInfo) msg.obj);
            intent.putExtra("mess", mMessenger);

            MyReplyBeThreadListPage.this.mContext.startActivity(intent);
        }

    };

    public MyReplyBeThreadListPage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    /**
     * Runs from the two-argument constructor, which the one-argument constructor also calls. Every
     * instance therefore gets the MY_REPLYBE type and a 2-pixel light grey divider.
     */
    private void init() {
        this.setThreadType(ThreadType.MY_REPLYBE);
        this.mListView.setDivider(new ColorDrawable(Color.parseColor("#e0e0e0")));
        this.mListView.setDividerHeight(2);
    }

    public MyReplyBeThreadListPage(final Context context) {
        this(context, null);
    }

    public void setThreadsNoticeHelper(ThreadsNoticeHelper helper) {
    }

    @Override
    public void onFooterRefresh(final DropdownFreshView view) {
        // Only loadData sets isLoading, so this guard blocks pulls only while the first load is
        // pending.
        if (isLoading) {
            view.onFooterRefreshComplete();
            return;
        }
        (
                (NetworkManager) (AppEngine.getInstance().getManager((byte) 1))
        ).getMyReplyThreads(UserInfo.getInstance().getUserId(),
                2,
                loadedNum,
                new ResponseHandler.talkbarMyThreadsHandler() {
                    @Override
                    public void onSuccess(List<ReplyInfo> replys) {
                        // Replies are appended as received, and loadedNum grows by the page size.
                        // For example, 10 rows plus a page of 10 gives offset 20.
                        objectList.addAll(replys);
                        loadedNum += replys.size();
                        view.onFooterRefreshComplete();
                        mAdapter.notifyDataSetChanged();
                        if(mDataListener!=null){
                            mDataListener.loadDataSuccess(mThreadType);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        view.onFooterRefreshComplete();
                        if(mDataListener!=null){
                            mDataListener.loadDataFailure(mThreadType);
                        }
                        CustomToast.showToast(mContext, error, 1000);
                    }
                });
    }

    @Override
    public void onHeaderRefresh(final DropdownFreshView view) {
        if (isLoading) {
            view.onHeaderRefreshComplete();
            return;
        }
        // Reset before the request so that the first page is requested.
        loadedNum = 0;
        ((NetworkManager) (AppEngine.getInstance().getManager((byte) 1))
        ).getMyReplyThreads(UserInfo.getInstance().getUserId(),
                2,
                loadedNum,
                new ResponseHandler.talkbarMyThreadsHandler() {
                    @Override
                    public void onSuccess(List<ReplyInfo> replys) {
                        // An empty reply keeps the current rows rather than clearing the list.
                        if (replys.size() > 0) {
                            objectList.clear();
                            objectList.addAll(replys);
                        }
                        // The offset comes from the rows kept, so an empty refresh lets the next
                        // footer pull continue after the current rows.
                        loadedNum = objectList.size();
                        view.onHeaderRefreshComplete();
                        mAdapter.notifyDataSetChanged();
                        if(mDataListener!=null){
                            mDataListener.loadDataSuccess(mThreadType);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        // Restores the offset zeroed before the request, so a failed refresh does
                        // not make the next footer pull start over.
                        loadedNum = objectList.size();
                        view.onHeaderRefreshComplete();
                        if(mDataListener!=null){
                            mDataListener.loadDataFailure(mThreadType);
                        }
                        CustomToast.showToast(mContext, error, 1000);
                    }
                });
    }

    @Override
    public void loadData() {
        // Set before the request so that refresh pulls during the first load end at once. Both
        // callbacks clear it.
        isLoading = true;
        ((NetworkManager) (AppEngine.getInstance().getManager((byte) 1))
        ).getMyReplyThreads(UserInfo.getInstance().getUserId(),
                2,
                loadedNum,
                new ResponseHandler.talkbarMyThreadsHandler() {
                    @Override
                    public void onSuccess(List<ReplyInfo> replys) {
                        isLoading = false;
                        removeLoadingView();

                        // A non-empty page is appended and the offset grows by its size. An empty
                        // page shows the empty panel instead.
                        if (replys.size() > 0) {
                            objectList.addAll(replys);
                            loadedNum += replys.size();
                            mAdapter.notifyDataSetChanged();
                        }else{
                            showEmptyView();
                        }
                        if(mDataListener!=null){
                            mDataListener.loadDataSuccess(mThreadType);
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        isLoading = false;
                        removeLoadingView();
                        if(mDataListener!=null){
                            mDataListener.loadDataFailure(mThreadType);
                        }
                        // An error with exactly the text "已全部加载" shows the empty panel; any other
                        // error text is shown as a toast.
                        if("已全部加载".equals(error)){
                            showEmptyView();
                        }else{
                            CustomToast.showToast(mContext, error, 1000);
                        }
                    }
                });
    }

    /**
     * The back button casts mContext to Activity and finishes it, so the page needs an Activity
     * context.
     */
    private void showEmptyView(){
        emptyLayout.setVisibility(View.VISIBLE);
        emptyDesc.setText("好寂寞，没人回复，快去集齐七龙珠");
        emptyImage.setBackgroundResource(R.drawable.empty_mythread_reply);
        emptyBtn.setText("返回");
        emptyBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });
    }

    @Override
    public void loadData(String lastTid) {
    }

    @Override
    public void initAdapter() {
        // Replaces the base adapter, so rows over the same objectList are drawn by MyThreadAdapter
        // in its TYPE_MYREPLY mode.
        mAdapter = new MyThreadAdapter(objectList, MyThreadAdapter.TYPE_REPLY.TYPE_MYREPLY,
                getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ReplyInfo replyInfo = null;
        try {
            // The click position counts list header views, so they are subtracted to index
            // objectList. Any exception here, such as an index out of range or a row that is not a
            // ReplyInfo, leaves replyInfo null.
            replyInfo = (ReplyInfo) objectList.get(position - mListView.getHeaderViewsCount());
        } catch (Exception e) {
            // 位置无效时按帖子不存在处理
        }

        // Without top there is no tid to fetch, so such rows are reported as a missing post.
        if (replyInfo == null || replyInfo.top == null) {
            CustomToast.showToast(getContext(), "帖子不存在，访问失败", 1000);
            return;
        }

        // The dialog is created once and reused. The cast requires the page's context to be a
        // BaseActivity.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(
                    (BaseActivity) MyReplyBeThreadListPage.this.getContext());
        }
        loadingDialog.showDialog("", false);

        NetworkManager networkManger = (NetworkManager) AppEngine
                .getInstance().getManager((byte) 1);
        networkManger.getThreadInfoByTid(UserInfo.getInstance().getUserId(),
                replyInfo.top.tid, new ResponseHandler.getThreadInfoByTid() {
                    @Override
                    public void onSuccess(ThreadInfo threadInfo) {
                        // Navigation goes through jumpHandler, where the isShown check is made,
                        // rather than starting the activity directly in the callback.
                        Message message = Message.obtain();
                        message.obj = threadInfo;
                        jumpHandler.sendMessage(message);

                        // The dialog is dismissed on both paths, each first checking that it
                        // exists and is still showing.
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.dismissDialog();
                        }
                    }

                    @Override
                    public void onFailed(String error) {
                        if (loadingDialog != null && loadingDialog.isShow()) {
                            loadingDialog.dismissDialog();
                        }
                        CustomToast.showToast(MyReplyBeThreadListPage.this.getContext(), error, 1000);
                    }
                });
    }

}
