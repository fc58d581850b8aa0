/*
 * Lists downloaded papers in a swipe-to-delete list, grouping download-table rows by branch id and
 * then by paper id into DownloadedPaperInfo entries with DownloadIssueInfo children. loadData
 * rebuilds that list from the database, drops rows whose resource directory is gone, then
 * refreshes the adapter and tells the ListChangeListener. Tapping a row opens
 * IssueDownloadedActivity with the entry and a Messenger whose handler calls loadData. Confirming
 * a swipe delete runs DeleteRunnable on a worker thread, which removes files and database rows and
 * then posts to delHandler to close the progress dialog, show a toast and reload.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.DownloadedPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.viewholder.DownloadedListViewHolder;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.ui.IssueDownloadedActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenu;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuCreator;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuItem;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuListView;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.elpmobile.utils.FileUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MyDownloadedListPage extends LinearLayout implements AdapterView.OnItemClickListener{
    private SwipeMenuListView mListView;
    private LoadingDialog deleteDialog;
    public BaseAdapter mAdapter;
    public View mLoadingView;
    public View mErrorView;
    /**
     * This list is rebuilt in place by loadData rather than replaced, so the adapter and the click
     * handlers, which index it by position, always read the current contents.
     */
    private List<DownloadedPaperInfo> mDownloadPaperList = new ArrayList<DownloadedPaperInfo>();
    private Context mContext;
    private ListChangeListener listListener;
    /**
     * Is handed to IssueDownloadedActivity; any message sent to it makes this page reload.
     */
    private Messenger messenger;
    /**
     * Limits onWindowFocusChanged to reporting the list to the listener only on the first focus
     * change.
     */
    private boolean onlyOntTip = false;
    public MyDownloadedListPage(Context context) {
        this(context, null);
    }

    public MyDownloadedListPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The message content is ignored, so any message, whatever its what value, triggers a full
        // reload on the thread that built this page.
        messenger = new Messenger(new Handler(){
            @Override
            public void handleMessage(Message msg) {
                loadData();
            }
        });

        // Order matters here: the adapter must exist before initView sets it on the list, and
        // mListView must exist before createMenuCreator and loadData use it.
        initAdapter();
        initView();

        createMenuCreator();

        loadData();
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadedPaperInfo info = mDownloadPaperList.get(position);
        if(info != null){
            // The activity receives the whole paper group under "info" and the Messenger under
            // "messager", and can send to the latter to make this page reload.
            Intent intent = new Intent(mContext, IssueDownloadedActivity.class);
            Bundle mBundle = new Bundle();
            mBundle.putSerializable("info",info);
            intent.putExtras(mBundle);
            intent.putExtra("messager", messenger);
            mContext.startActivity(intent);
        }
    }
    /**
     * Rebuilds the groups in one pass: each row joins the existing paper with the same branch id,
     * and within it the issue with the same paper id, or else starts a new one. For example, rows
     * (branch A, paper 1), (A, 1), (A, 2) and (B, 3) give two papers. A holds issues 1 and 2, with
     * issue 1 holding two resources, and B holds issue 3.
     */
    public void loadData() {
        mDownloadPaperList.clear();
        List<BaseResourceInfo> list = ((DownloadTableManager)((DBManager)AppEngine.getInstance().getManager(
                (byte) 2)).getTableManager("downloadTable")).queryAllDownloadInfo();
        for (BaseResourceInfo info : list) {
            String filepath = BaseGlobalVariablesUtil.getResourcePath()
                    + File.separator + info.mResId;
            File f = new File(filepath);
            // A row whose directory under the resource path no longer exists is deleted from the
            // download table and left out of the list.
            if(f == null || !f.exists()){
                ((DownloadTableManager)((DBManager)AppEngine.getInstance().getManager(
                        (byte) 2)).getTableManager("downloadTable")).deleteDownloadInfo(String.valueOf(info.mResId));
            }else{
                boolean paperExisted = false;
                for (DownloadedPaperInfo dInfo : mDownloadPaperList) {
                    if (StringUtils.isEqual(dInfo.mBranchId, info.mBranchId)){
                        paperExisted = true;
                        boolean issueExisted = false;
                        for (DownloadedPaperInfo.DownloadIssueInfo issueInfo : dInfo.mIssueList){
                            if(issueInfo.paperId.equals(info.mPaperId)){
                                issueExisted = true;
                                issueInfo.mResourceList.add(info);
                                break;
                            }
                        }
                        if(!issueExisted){
                            // The inner-class creation binds the new issue to its parent paper
                            // dInfo.
                            dInfo.mIssueList.add(dInfo.new DownloadIssueInfo(info));
                        }
                        break;
                    }
                }
                if(!paperExisted){
                    // A branch id not seen yet starts a new entry built from this row.
                    mDownloadPaperList.add(new DownloadedPaperInfo(info));
                }
            }
        }
        // The loading footer shows only until a load completes.
        mListView.removeFooterView(mLoadingView);

        mAdapter.notifyDataSetChanged();
        // The listener gets the live list after every reload, not a copy.
        if (listListener != null) {
            listListener.onChange(mDownloadPaperList);
        }
    }

    /**
     * Inflates swipe_listpage into this layout and builds the loading footer separately, because
     * the footer is added to and removed from the list rather than laid out in the page.
     */
    private void initView() {
        View child = LayoutInflater.from(mContext).inflate(R.layout.swipe_listpage, null);
        LayoutParams chilidLp = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(child, chilidLp);

        mListView = (SwipeMenuListView) findViewById(R.id.list);
        mErrorView = findViewById(R.id.loading_error);
        mLoadingView = LayoutInflater.from(mContext).inflate(
                R.layout.list_loading, null);

        final AnimationDrawable loadingCircle = (AnimationDrawable) ((ImageView) mLoadingView
                .findViewById(R.id.circle)).getBackground();
        // Posting defers the animation start to a later pass of the message queue instead of
        // starting it during construction.
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingCircle.start();
            }
        });
        // Passing false makes the footer not selectable, so taps on it do not reach onItemClick.
        mListView.addFooterView(mLoadingView, null, false);

        // A retry reloads the data and swaps the error view back for the list.
        mErrorView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
                mListView.addFooterView(mLoadingView, null, false);
                mErrorView.setVisibility(View.GONE);
                mListView.setVisibility(View.VISIBLE);
            }
        });
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

    }

    private void initAdapter(){
        mAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View rowView, ViewGroup parent) {

                DownloadedListViewHolder holder = null;
                // Recycles row views: a new row is inflated and its text views are cached in a
                // DownloadedListViewHolder tag, while a recycled row reuses that tag.
                if (rowView == null) {
                    rowView = LayoutInflater.from(mContext).inflate(
                            R.layout.download_list_item, null);

                    holder = new DownloadedListViewHolder();
                    holder.mAddView = (TextView) rowView.findViewById(R.id.download_list_add);
                    holder.mAreaView = (TextView) rowView.findViewById(R.id.download_list_area);
                    holder.mGradeView = (TextView) rowView.findViewById(R.id.download_list_grade);
                    holder.mIssueNumView = (TextView) rowView.findViewById(R.id.download_list_issue_num);
                    holder.mPressView = (TextView) rowView.findViewById(R.id.download_list_press);
                    rowView.setTag(holder);
                } else {
                    holder = (DownloadedListViewHolder) rowView.getTag();
                }
                DownloadedPaperInfo resInfo = mDownloadPaperList.get(position);
                holder.mAddView.setText(resInfo.mAddName);
                holder.mAreaView.setText(resInfo.mArea);
                holder.mGradeView.setText(resInfo.mGrade);
                holder.mPressView.setText(resInfo.mPress);
                // Shows the issue count, for example "共3期" for three issues.
                holder.mIssueNumView.setText("共" + resInfo.mIssueList.size() + "期");
                return rowView;
            }

            @Override
            public long getItemId(int position) {
                // Ids are just positions, so they change whenever the list is rebuilt.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return mDownloadPaperList.get(position);
            }

            @Override
            public int getCount() {
                return mDownloadPaperList.size();
            }
        };
    }

    /**
     * Every row gets a single 70dp-wide delete item, so the menu index is not checked in the click
     * handler.
     */
    private void createMenuCreator(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                // set item background
                deleteItem.setBackground(R.drawable.swipemenu_list_del_selector);
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(mContext, 70));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(15);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
        mListView.setMenuCreator(creator);

        // listener item click event
        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The confirmation dialog, not this tap, performs the delete.
                DownloadedPaperInfo item = mDownloadPaperList.get(position);
                showDeleteEnsure(item);

                return false;
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {
                // swipe start
            }

            @Override
            public void onSwipeEnd(int position) {
                // swipe end
            }
        });


    }


    /**
     * The left button does nothing. The right button starts deleteDownloaded for the given paper,
     * which is captured as a final local for the anonymous handler.
     */
    private void showDeleteEnsure(DownloadedPaperInfo downloadedPaperInfo){
        MessageBox.MessageBoxHandler mLeftHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {

            }
        };

        final DownloadedPaperInfo info = downloadedPaperInfo;
        MessageBox.MessageBoxHandler mRightHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {
                deleteDownloaded(info);

            }
        };

        MessageBox.showInfo(mContext, "提示", "怎么会", "狠心不要", "真的不要我了吗，好桑心呀？", mLeftHandler, mRightHandler);
    }

    /**
     * Runs off the UI thread. For each issue it deletes every resource through deleteRes, then the
     * zip named after the issue's paper id, its download-log row and the issue's entry in
     * IssueDownloadedActivity's static list. paperId ends up as the last resource's paper id,
     * which is the same for every resource in one issue because loadData groups them by it.
     */
    class DeleteRunnable implements Runnable{

        private DownloadedPaperInfo downloadedPaperInfo;

        public DeleteRunnable(DownloadedPaperInfo info){
            this.downloadedPaperInfo = info;
        }

        @Override
        public void run() {

            // An exception ends the loop early, but the completion message is still sent, so the
            // dialog closes and the list reloads from whatever the database now holds.
            try{
                for (DownloadedPaperInfo.DownloadIssueInfo info : downloadedPaperInfo.mIssueList){
                    String paperId = null ;
                    for (BaseResourceInfo res : info.mResourceList){
                        paperId = res.mPaperId;
                        deleteRes(res.mResId);
                    }
                    File zipFile = new File(BaseGlobalVariablesUtil.getZipPath() + File.separator
                            + paperId + ".zip");
                    if(zipFile != null && zipFile.exists()){
                        zipFile.delete();
                    }
                    ((DownloadLogManager)((DBManager)AppEngine.getInstance().getManager(
                            (byte) 2)).getTableManager("downloadLog")).deleteDownLog(
                            paperId);
                    IssueDownloadedActivity.mIssueList.remove(info);
                }
            }catch(Exception e){

            }
            // Hands control back to delHandler on the thread that built this page, where the
            // dialog, toast and list are updated.
            delHandler.sendEmptyMessage(0);
        }
    }

     /**
      * Closes any dialog left over from an earlier delete before showing a new one, so only one
      * dialog is referenced at a time; mContext must be a BaseActivity, or the cast throws.
      */
     private void deleteDownloaded(final DownloadedPaperInfo downloadedPaperInfo){
         if (deleteDialog != null) {
             deleteDialog.dismissDialog();
             deleteDialog = null;
         }

         deleteDialog = new LoadingDialog((BaseActivity)mContext);
         deleteDialog.showDialog("正在删除...");

         Thread delTread = new Thread(new DeleteRunnable(downloadedPaperInfo));
         delTread.start();
    }

     /**
      * Reloading after the delete drops the removed paper, because its directories and table rows
      * are gone.
      */
     private Handler delHandler = new Handler(){
         @Override
         public void handleMessage(Message msg) {
             if (deleteDialog != null) {
                 deleteDialog.dismissDialog();
                 deleteDialog = null;
             }
             CustomToast.showToast(mContext, "删除成功", 1000);
             loadData();
         }
     };

    /**
     * Removes the table row first, then the unpacked directory and the zip, both named after the
     * resource id.
     */
    private void deleteRes(String resId){
        ((DownloadTableManager) ((DBManager) AppEngine.getInstance().getManager(
                (byte) 2)).getTableManager("downloadTable")).deleteDownloadInfo(resId);
        File file = new File(BaseGlobalVariablesUtil.getResourcePath()
                + File.separator + resId);
        File zip = new File(BaseGlobalVariablesUtil.getZipPath()
                + File.separator + resId + ".zip");
        if (file != null && file.exists()) {
            try {
                FileUtils.deleteDirectory(file);
                FileUtils.deleteFile(zip);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public ListChangeListener getListListener() {
        return listListener;
    }

    public void setListListener(ListChangeListener listListener) {
        this.listListener = listListener;
    }

    /**
     * On the first window focus change the current list is reported once more. This way a listener
     * set after construction, when loadData has already run, still receives the initial list.
     */
    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (listListener != null && !onlyOntTip) {
            listListener.onChange(mDownloadPaperList);
            onlyOntTip = true;
        }
    }

    /**
     * Receives the adapter's backing list after each reload.
     */
    public interface ListChangeListener {
        void onChange(List paperList);
    }
}
