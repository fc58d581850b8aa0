/*
 * Shows the signed-in user's replies as a paged list, with a pull-down refresh and a pull-up "load
 * more". Each page comes from the app's NetworkManager through getMyReplyThreads, which takes the
 * user id, 1, and loadedNum as the offset. loadData does the first fill, onFooterRefresh appends
 * the next page, and onHeaderRefresh restarts at offset 0 and replaces the rows. All three write
 * into the inherited objectList, which the MyThreadAdapter built in initAdapter draws, and each
 * report their outcome to mDataListener. Tapping a row fetches the full thread by tid and hands it
 * to jumpHandler, which opens ThreadDetailActivity.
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

public class MyReplyThreadListPage extends ThreadListPage {
    /**
     * Created on the first row tap and reused for every later thread fetch.
     */
    private LoadingDialog loadingDialog;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public MyReplyThreadListPage(Context context) {
        this(context, null);
    }

    public MyReplyThreadListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        setThreadType(ThreadType.MY_REPLY);
        // A light grey divider, 2 pixels high, between reply rows.
        mListView.setDivider(new ColorDrawable(Color.parseColor("#e0e0e0")));
        mListView.setDividerHeight(2);
    }

    /**
     * Turns on the inherited empty layout with a reply prompt and a back button. The button casts
     * mContext to Activity, so this page must live directly in an Activity or the tap throws
     * ClassCastException.
     */
    private void showEmptyView() {
        emptyLayout.setVisibility(View.VISIBLE);
        emptyDesc.setText("亲，只看帖子不回复，不太好哟~");
        emptyImage.setBackgroundResource(R.drawable.empty_mythread_reply);
        emptyBtn.setText("返回");
        emptyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Activity) mContext).finish();
            }
        });

    }

    public void setThreadsNoticeHelper(ThreadsNoticeHelper helper) {
    }

    @Override
    public void loadData() {
        // While this flag is set, header and footer refreshes only end their spinner and send no
        // second request. Both callbacks below clear it.
        isLoading = true;
        ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).getMyReplyThreads(UserInfo.getInstance().getUserId(), 1, loadedNum,
                new ResponseHandler.talkbarMyThreadsHandler() {
                    @Override
                    public void onSuccess(List<ReplyInfo> infos) {
                        isLoading = false;
                        removeLoadingView();
                        // The request uses loadedNum as its offset, so a page is appended after
                        // the rows already held. For example, with 10 rows held and 10 returned,
                        // objectList grows to 20 and loadedNum becomes 20. An empty first answer
                        // shows the empty view instead.
                        if (infos.size() > 0) {
                            objectList.addAll(infos);
                            loadedNum += infos.size();
                            mAdapter.notifyDataSetChanged();
                        } else {
                            showEmptyView();
                        }
                        if (mDataListener != null) {
                            mDataListener.loadDataSuccess(mThreadType);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        isLoading = false;
                        removeLoadingView();
                        if (mDataListener != null) {
                            mDataListener.loadDataFailure(mThreadType);
                        }
                        // The server's "all loaded" message means there is no data, so it gets the
                        // empty view. Any other failure message is shown as a toast.
                        if ("已全部加载".equals(msg)) {
                            showEmptyView();
                        } else {
                            CustomToast.showToast(mContext, msg, 1000);
                        }

                    }
                });
    }

    @Override
    public void onFooterRefresh(final DropdownFreshView view) {
        // A load is already running, so the pull gesture ends at once and no second request is
        // sent.
        if (isLoading) {
            view.onFooterRefreshComplete();
        } else {
            ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).getMyReplyThreads(UserInfo.getInstance().getUserId(), 1, loadedNum,
                    new ResponseHandler.talkbarMyThreadsHandler() {
                        @Override
                        public void onSuccess(List<ReplyInfo> infos) {
                            // An empty page adds nothing and leaves loadedNum as it was, so the
                            // next pull asks for the same offset again.
                            objectList.addAll(infos);
                            loadedNum += infos.size();
                            view.onFooterRefreshComplete();
                            mAdapter.notifyDataSetChanged();
                            if (mDataListener != null) {
                                mDataListener.loadDataSuccess(mThreadType);
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            view.onFooterRefreshComplete();
                            if (mDataListener != null) {
                                mDataListener.loadDataFailure(mThreadType);
                            }
                            CustomToast.showToast(mContext, msg, 1000);
                        }
                    });
        }
    }

    @Override
    public void onHeaderRefresh(final DropdownFreshView view) {
        if (isLoading) {
            view.onHeaderRefreshComplete();
        } else {
            // Resets the offset so the request fetches the newest page from the start.
            loadedNum = 0;
            ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).getMyReplyThreads(UserInfo.getInstance().getUserId(), 1, loadedNum,
                    new ResponseHandler.talkbarMyThreadsHandler() {
                        @Override
                        public void onSuccess(List<ReplyInfo> infos) {
                            // The old rows are replaced only when the server returns some. An
                            // empty answer keeps what is already shown.
                            if (infos.size() > 0) {
                                objectList.clear();
                                objectList.addAll(infos);
                            }
                            // Brings the offset back in line with the rows shown. Say 30 rows were
                            // held: if 10 come back, the list and loadedNum both become 10; if
                            // none come back, both stay at 30.
                            loadedNum = objectList.size();
                            view.onHeaderRefreshComplete();
                            mAdapter.notifyDataSetChanged();
                            if (mDataListener != null) {
                                mDataListener.loadDataSuccess(mThreadType);
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            loadedNum = objectList.size();
                            view.onHeaderRefreshComplete();
                            if (mDataListener != null) {
                                mDataListener.loadDataFailure(mThreadType);
                            }
                            CustomToast.showToast(mContext, msg, 1000);
                        }
                    });

        }
    }

    @Override
    public void loadData(String fid) {
    }

    @Override
    @SuppressLint("InflateParams")
    public void initAdapter() {
        // Shares objectList with the adapter, so rows added above appear once notifyDataSetChanged
        // is called.
        mAdapter = new MyThreadAdapter(objectList, MyThreadAdapter.TYPE_REPLY.TYPE_MYREPLY, getContext());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ReplyInfo info = null;
        try {
            // List positions count header views, so these are subtracted to index objectList. Any
            // lookup error, such as the footer row's position being out of range, leaves info null
            // and leads to the "thread does not exist" toast.
            info = (ReplyInfo) objectList.get(position - mListView.getHeaderViewsCount());
        } catch (Exception e) {
        }
        if (info != null && info.top != null) {
            if (loadingDialog == null) {
                // The context must be a BaseActivity for this cast to succeed.
                loadingDialog = new LoadingDialog((BaseActivity) getContext());
            }
            loadingDialog.showDialog("", false);
            ((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).getThreadInfoByTid(UserInfo.getInstance().getUserId(), info.top.tid, new ResponseHandler.getThreadInfoByTid() {

                        @Override
                        public void onSuccess(ThreadInfo info) {
                            // The fetched thread is passed through jumpHandler rather than the
                            // activity being started here, so navigation runs on the thread that
                            // created this page.
                            Message msg = Message.obtain();
                            msg.obj = info;
                            jumpHandler.sendMessage(msg);
                            if (loadingDialog != null && loadingDialog.isShow()) {
                                loadingDialog.dismissDialog();
                            }
                        }

                        @Override
                        public void onFailed(String msg) {
                            if (loadingDialog != null && loadingDialog.isShow()) {
                                loadingDialog.dismissDialog();
                            }
                            CustomToast.showToast(getContext(), msg, 1000);
                        }
                    }
            );
        } else {
            CustomToast.showToast(getContext(), "帖子不存在，访问失败", 1000);
        }


    }

    /**
     * Opens the detail screen only if this page is still shown when the fetch returns. It passes
     * the thread and the inherited mMessenger as the "threadInfo" and "mess" extras.
     */
    private Handler jumpHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isShown()) {
                Intent intent = new Intent(mContext, ThreadDetailActivity.class);
                intent.putExtra("threadInfo", (ThreadInfo) msg.obj);
                intent.putExtra("mess", mMessenger);
                mContext.startActivity(intent);
            }
        }
    };


}
