/*
 * A LinearLayout that lists downloaded issues in a swipe-menu list and deletes them, one at a time
 * by swiping or several at once in a checkbox mode. loadData copies
 * IssueDownloadedActivity.mIssueList into the static mShowIssueList and builds the static
 * mListIsSelected, one selection flag per row at the same position. Both lists are shared by every
 * instance. A long press turns on check mode, and header callbacks keep a select-all label and a
 * delete icon in step with the flags. deleteResQuery runs DeleteQueryThread on a new thread, which
 * removes the selected issues' database rows, folders and zips. The thread then posts to
 * delHandler, which reloads the list on the thread that built the view.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.DownloadedPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.viewholder.DownloadedIssueListViewHolder;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.ui.IssueDownloadedActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenu;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuCreator;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuItem;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuListView;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.elpmobile.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 已下载试卷列表
 *
 */
public class IssueDownloadListPage extends LinearLayout {
    /**
     * When true, getView shows each row's checkbox instead of its arrow. A long press sets it.
     * cancelDelete and a swipe that starts during check mode clear it.
     */
    private boolean isCheckShow = false;
    public BaseAdapter mAdapter;
    public SwipeMenuListView mListView;
    /**
     * Static, so every instance shares it. It is the copy the adapter draws from and changes only
     * when loadData runs.
     */
    private static List<DownloadedPaperInfo.DownloadIssueInfo> mShowIssueList = new ArrayList<>();
    private Context mContext;
    private onSwipeMenuListener mSwipeMenuListener;
    public boolean isLoading = false;
    /**
     * Same length and order as mShowIssueList after loadData, so a list position indexes both.
     * Each deletion path reads the isSelected flags.
     */
    public static List<CheckStatus> mListIsSelected = new ArrayList<CheckStatus>();
    private DeleteChoiceListener choiceListener;
    private ChoiceSelect2AllListener choiceAllListener;
    /**
     * If set, it receives a message with arg1 = 0 after each delete pass. If null, that message is
     * skipped.
     */
    private Messenger messenger;

    public void setMessenger(Messenger messenger) {
        this.messenger = messenger;
    }


    /**
     * Pairs a row's selection flag with its issue paperId. DeleteQueryThread finds the issue to
     * delete by this paperId, not by position.
     */
    public class CheckStatus {
        public boolean isSelected;
        public String paperId;
    }

    public IssueDownloadListPage(Context context) {
        this(context, null);
    }

    /**
     * The order matters: initView attaches mAdapter, so initAdapter must run first. The listener
     * and menu setup both need mListView from initView. loadData comes last to fill the list.
     */
    public IssueDownloadListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initAdapter();
        initView();
        initDeleteListener();
        createMenuCreator();
        loadData();
    }

    private void initView() {
        View child = LayoutInflater.from(mContext).inflate(R.layout.swipe_listpage, null);
        LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        this.addView(child, chilidLp);
        mListView = (SwipeMenuListView) findViewById(R.id.list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(mOnItemClickListener);

    }

    /**
     * Rebuilds both static lists from the activity's list and clears every selection. For example,
     * 3 downloaded issues give 3 rows and 3 CheckStatus entries, all false.
     */
    private void loadData() {
        mListIsSelected.clear();
        mShowIssueList.clear();
        mShowIssueList.addAll(IssueDownloadedActivity.mIssueList);
        for (DownloadedPaperInfo.DownloadIssueInfo info : mShowIssueList) {
            CheckStatus temp = new CheckStatus();
            temp.isSelected = false;
            temp.paperId = info.paperId;
            mListIsSelected.add(temp);
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initAdapter() {
        mAdapter = new BaseAdapter() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row's holder from its tag, so findViewById only runs when a
                // row is first inflated.
                DownloadedIssueListViewHolder holder = null;
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.issue_downloadedlist_item, null);
                    holder = new DownloadedIssueListViewHolder();
                    holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
                    holder.issueName = (TextView) convertView.findViewById(R.id.txt_issue);
                    holder.paperInfo = (TextView) convertView.findViewById(R.id.txt_paper_info);
                    holder.addName = (TextView) convertView.findViewById(R.id.paper_code);
                    holder.delCheck = (CheckBox) convertView.findViewById(R.id.delete_choice);
                    convertView.setTag(holder);
                } else {
                    holder = (DownloadedIssueListViewHolder) convertView.getTag();
                }
                DownloadedPaperInfo.DownloadIssueInfo resInfo = mShowIssueList.get(position);
                // Each issue needs at least one resource. The first one supplies every label in
                // the row.
                holder.addName.setText(resInfo.mResourceList.get(0).mAddName);
                holder.paperInfo.setText(resInfo.mResourceList.get(0).mGrade + " " +
                        resInfo.mResourceList.get(0).mPress + " " +
                        resInfo.mResourceList.get(0).mArea);
                holder.issueName.setText(resInfo.mResourceList.get(0).mPaperVersion);
                if (isCheckShow) {
                    holder.arrow.setVisibility(GONE);
                    holder.delCheck.setVisibility(View.VISIBLE);
                    // The listener is replaced before setChecked. A recycled CheckBox from another
                    // row then writes to this row's position. The change, if any, comes from
                    // setting this row's own stored value.
                    holder.delCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            // With an empty selection list there is nothing to update, so the
                            // change is ignored.
                            if (mListIsSelected.size() >= 1) {
                                CheckStatus temp = mListIsSelected.get(position);
                                temp.isSelected = isChecked;
                                onChoiceSelect2All(isChecked);
                            }
                        }
                    });
                    holder.delCheck.setChecked(mListIsSelected.get(position).isSelected);
                } else {
                    holder.delCheck.setVisibility(GONE);
                    holder.arrow.setVisibility(VISIBLE);
                }
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public Object getItem(int position) {
                // Out-of-range positions return null instead of indexing the list.
                return position >= 0 && position < getCount() ? mShowIssueList.get(position) : null;
            }

            @Override
            public int getCount() {
                return mShowIssueList.size();
            }
        };
    }

    /**
     * Each row's swipe menu holds a single delete item, 70 dp wide, with a white 15-size title.
     */
    private void createMenuCreator() {
        // step 1. create a MenuCreator
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        mContext);
                deleteItem.setBackground(R.drawable.swipemenu_list_del_selector);

                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(mContext, 70));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);

            }
        };
        // set creator
        mListView.setMenuCreator(creator);

        // step 2. listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {

                // The row is marked selected only when a listener is set. The listener is then
                // told a swipe delete was chosen.
                if (mSwipeMenuListener != null) {
                    mListIsSelected.get(position).isSelected = true;
                    mSwipeMenuListener.onSwipMenuClicked();
                }
                return false;
            }
        });

        // set SwipeListener
        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

            // A swipe that starts in check mode leaves check mode, but only when a row is under
            // touch. The adapter is not refreshed here, so visible checkboxes stay until the next
            // rebind.
            @Override
            public void onSwipeStart(int position) {
                // swipe start
                if (isCheckShow) {
                    if (mListView.getCurrentTouchView() != null) {
                        isCheckShow = false;
                        if (mSwipeMenuListener != null) {
                            mSwipeMenuListener.onSwipe();
                        }
                    }
                }
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });
    }

    /**
     * Leaves check mode and reloads from the activity list. This discards every selection.
     */
    public void cancelDelete() {
        isCheckShow = false;
        loadData();
    }

    public void setDeleteChoiceListener(DeleteChoiceListener choicelistener) {
        choiceListener = choicelistener;
    }

    /**
     * A long press enters check mode. It clears every flag, requests a rebind, then checks the
     * pressed row directly.
     */
    private void initDeleteListener() {
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                isCheckShow = true;
                //进入删除模式

                for (CheckStatus status : mListIsSelected) {
                    status.isSelected = false;
                }
                mAdapter.notifyDataSetChanged();
                CheckBox choice = (CheckBox) view.findViewById(R.id.delete_choice);
                // The listener is removed first, so checking this box by code does not fire the
                // previous row's listener or onChoiceSelect2All. The flag is set by hand on the
                // next lines.
                choice.setOnCheckedChangeListener(null);
                CheckStatus temp = mListIsSelected.get(position);
                temp.isSelected = true;
                choice.setChecked(true);
                if (choiceListener != null) {
                    choiceListener.onBegin();
                }
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    public void setOnSwipeMenuListener(onSwipeMenuListener l) {
        this.mSwipeMenuListener = l;
    }

    /**
     * onStartDelete runs on the calling thread before the background thread starts, so the
     * listener can show progress first.
     */
    public void deleteResQuery() {
        if (choiceListener != null) {
            choiceListener.onStartDelete();
        }
        DeleteQueryThread deleteThread = new DeleteQueryThread();
        Thread temp = new Thread(deleteThread);
        temp.start();
    }

    /**
     * For each selected flag it takes the first issue with the same paperId; the labelled break
     * stops the search there. For that issue it deletes every resource, then the paper zip and the
     * download log entry, and removes the issue from the activity list. It finishes by posting to
     * delHandler and, if a messenger is set, sending it a message.
     */
    class DeleteQueryThread implements Runnable {
        @Override
        public void run() {
            List<DownloadedPaperInfo.DownloadIssueInfo> delIssueList = new ArrayList<DownloadedPaperInfo.DownloadIssueInfo>();
            for (CheckStatus checked : mListIsSelected) {
                if (checked.isSelected) {
                    String key = checked.paperId;
                    out:
                    for (DownloadedPaperInfo.DownloadIssueInfo info : mShowIssueList) {
                        // After the loop this holds the mPaperId of the issue's last resource. The
                        // zip and log deletions below use that value.
                        String paperId = null;
                        if (key.equals(info.paperId)) {
                            for (BaseResourceInfo res : info.mResourceList) {
                                paperId = res.mPaperId;
                                deleteRes(res.mResId);
                            }
                            File zipFile = new File(BaseGlobalVariablesUtil.getZipPath() + File.separator + paperId + ".zip");

                            if (zipFile != null && zipFile.exists()) {
                                zipFile.delete();
                            }

                            // The database manager is looked up through AppEngine by its byte key.
                            // The delete-log table is then fetched by name.
                            DBManager dbManager = (DBManager) AppEngine.getInstance().getManager((byte) 2);
                            DownloadLogManager downloadLogManager = (DownloadLogManager) dbManager
                                    .getTableManager("downloadLog");

                            downloadLogManager.deleteDownLog(paperId);

                            // Only the activity's list shrinks here. mShowIssueList and
                            // mListIsSelected stay unchanged until delHandler calls loadData.
                            IssueDownloadedActivity.mIssueList.remove(info);
                            delIssueList.add(info);
                            break out;
                        }
                    }
                }
            }
            // arg1 is always 1, so delHandler always reports success to onFinishDelete.
            Message msg = Message.obtain();
            msg.arg1 = 1;  //true
            msg.obj = mListIsSelected;
            delHandler.sendMessage(msg);

            try {
                Message message = Message.obtain();
                message.arg1 = 0;
                if (messenger != null) {
                    messenger.send(message);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Created with the no-argument Handler constructor, so messages run on the thread that built
     * this view. That lets the delete result update the list there.
     */
    private Handler delHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (choiceListener != null) {
                choiceListener.onFinishDelete(msg.arg1 > 0 ? true : false);
            }

            // When nothing is left, a message with what = 12 goes to the activity registered under
            // id 13, and the list is not reloaded. Otherwise loadData rebuilds the rows and clears
            // the selections.
            if (IssueDownloadedActivity.mIssueList.size() == 0) {
                Message emptyMsg = Message.obtain();
                emptyMsg.what = 12;
                ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).sendMessageByActivityId((byte) 13, emptyMsg);
            } else {
                loadData();
            }
        }
    };

    public interface DeleteChoiceListener {
        public void onStartDelete();

        public void onBegin();

        public void onFinishDelete(boolean success);
    }

    public interface onSwipeMenuListener {
        public void onSwipe();

        public void onSwipMenuClicked();
    }

    /**
     * Removes the resource's row from the download table, then its folder under the resource path.
     * The zip named after resId is deleted only when the folder exists. If deleting the folder
     * throws IOException, the zip is not deleted.
     */
    private void deleteRes(String resId) {
        DBManager dbManager = (DBManager) AppEngine.getInstance().getManager((byte) 2);
        DownloadTableManager downloadTable =
                (DownloadTableManager) dbManager.getTableManager("downloadTable");
        downloadTable.deleteDownloadInfo(resId);

        File file = new File(BaseGlobalVariablesUtil.getResourcePath() + File.separator + resId);
        File zipFile = new File(BaseGlobalVariablesUtil.getZipPath() + File.separator + resId + ".zip");
        if (file != null && file.exists()) {
            try {
                FileUtils.deleteDirectory(file);
                FileUtils.deleteFile(zipFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Opens PaperContentActivity with the tapped issue serialized under "info" and the
     * "fromMyPage" flag set to true.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            DownloadedPaperInfo.DownloadIssueInfo info = (DownloadedPaperInfo.DownloadIssueInfo) mShowIssueList.get(position);
            Intent intent = new Intent(mContext, PaperContentActivity.class);
            intent.putExtra("fromMyPage", true);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", info);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
        }
    };

    /******************** 头部选择全选逻辑 ***************************/


    public interface ChoiceSelect2AllListener {
        void ondeleteImgVISIBLE();

        void ondeleteImgGone();

        void on2SelectAll();

        void on2SelectNone();
    }


    public void setChoiceSelece2AllListener(ChoiceSelect2AllListener choiceAllListener) {
        this.choiceAllListener = choiceAllListener;
    }

    /**
     * Called from a row checkbox with its new state. It only looks at rows currently on screen to
     * choose the header label. Checking a box calls on2SelectNone only when no visible box is
     * still unchecked; otherwise, and on any uncheck, it calls on2SelectAll. The delete icon
     * instead depends on all flags. For example, if 1 of 5 is selected, the icon is shown.
     */
    public void onChoiceSelect2All(boolean bool) {
        if (choiceAllListener == null) return;

        if (bool) {
            // This first call is always followed by one that decides the final state.
            choiceAllListener.on2SelectNone();

            boolean isSelectAll = false;
            for (int index = 0; index < mListView.getChildCount(); index++) {
                View child = mListView.getChildAt(index);
                CheckBox choice = (CheckBox) child.findViewById(R.id.delete_choice);
                if (!choice.isChecked()) {
                    isSelectAll = true;
                    break;
                }
            }

            if (isSelectAll) {
                choiceAllListener.on2SelectAll();
            } else
                choiceAllListener.on2SelectNone();

        } else {
            choiceAllListener.on2SelectAll();
        }

        int seletedNum = 0;

        for (CheckStatus status : mListIsSelected) {
            seletedNum += status.isSelected ? 1 : 0;
        }

        if (seletedNum > 0) {
            choiceAllListener.ondeleteImgVISIBLE();
        } else
            choiceAllListener.ondeleteImgGone();
    }

    /**
     * If any visible box is unchecked, every flag is set true and the label changes to "全不选".
     * Otherwise the visible boxes and every flag are cleared and the label changes to "全选". The
     * rebind then draws the boxes from the flags.
     */
    public void onclickSelectAll(TextView deleteAll) {
        boolean isSelectAll = false;
        for (int index = 0; index < mListView.getChildCount(); index++) {
            View child = mListView.getChildAt(index);
            CheckBox choice = (CheckBox) child.findViewById(R.id.delete_choice);
            if (!choice.isChecked()) {
                isSelectAll = true;
                break;
            }
        }

        if (isSelectAll) {
            deleteAll.setText("全不选");

            for (int index = 0; index < mShowIssueList.size(); index++) {
                CheckStatus checkStatus = mListIsSelected.get(index);
                checkStatus.isSelected = true;
            }

        } else {
            deleteAll.setText("全选");
            // Unchecking a visible box fires that row's change listener, so onChoiceSelect2All
            // also runs for each box that was checked.
            for (int index = 0; index < mListView.getChildCount(); index++) {
                View child = mListView.getChildAt(index);
                CheckBox choice = (CheckBox) child.findViewById(R.id.delete_choice);
                choice.setChecked(false);
            }

            for (int index = 0; index < mShowIssueList.size(); index++) {
                CheckStatus checkStatus = mListIsSelected.get(index);
                checkStatus.isSelected = false;
            }
        }


        mAdapter.notifyDataSetChanged();

        // The delete icon is shown exactly when the tap selected everything.
        if (choiceAllListener == null) return;

        if (isSelectAll) {
            choiceAllListener.ondeleteImgVISIBLE();
        } else
            choiceAllListener.ondeleteImgGone();

    }
}
