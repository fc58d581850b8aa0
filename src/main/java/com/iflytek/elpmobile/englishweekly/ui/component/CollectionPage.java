/*
 * A swipeable list of the signed-in user's collected newspaper editions, each keyed by its branch
 * office id. loadData fills the list from the local user-collection table, and only when that
 * gives no rows does it ask the network; after a network load the table is rewritten with the
 * server's rows. The anonymous adapter, the item click, the swipe delete and addToCollectionList
 * all read or change the one collectionList field, so each change must be followed by
 * notifyDataSetChanged. A loading footer stays on the list until a load ends. A failed network
 * load swaps the list for an error view that retries when tapped, and an optional observer hears
 * load results and completed deletes.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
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
import com.iflytek.elpmobile.englishweekly.common.data.CollectionPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.UserCollectionTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.PaperListActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.LoadingDialog;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenu;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuCreator;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuItem;
import com.iflytek.elpmobile.englishweekly.ui.component.swipmenulistview.SwipeMenuListView;
import com.iflytek.elpmobile.utils.DensityUtil;
import com.iflytek.elpmobile.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectionPage extends LinearLayout {

    private SwipeMenuListView mListView;
    /**
     * Built in initAdapter. Every position it uses indexes straight into collectionList, so the
     * two must change together.
     */
    public BaseAdapter mAdapter;
    public View mErrorView;
    /**
     * Footer shown while a load is pending. Each load outcome removes it, and the error view's
     * retry adds it back.
     */
    public View mLoadingView;
    /**
     * Backing rows for the adapter, the click handlers and the swipe menu. loadData replaces the
     * whole object, so callers must not keep the old reference.
     */
    private List<CollectionPaperInfo> collectionList = new ArrayList<CollectionPaperInfo>();
    /**
     * Modal progress shown while a delete request is in flight.
     */
    private LoadingDialog mDialog;

    public Context mContext;


    public interface CollectionPageObserver{
        void onLoadedEnd(int status); // 0为成功，1为失败
        void onDelete(String collectionId);
    }

    /**
     * Null until setObserver is called; every callback site checks for null first.
     */
    private CollectionPageObserver thisObserver;

    public CollectionPage(Context context){
        this(context, null);
    }

    /**
     * initAdapter must run before initView, because initView hands mAdapter to the list.
     * createMenuCreator must run after it, because it configures mListView, which initView
     * assigns.
     */
    public CollectionPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initAdapter();
        initView();
        createMenuCreator();
    }

    private void initView(){
        // Casts the context, so the page must be created inside a BaseActivity or construction
        // throws ClassCastException.
        mDialog = new LoadingDialog((BaseActivity)mContext);
        View child = LayoutInflater.from(mContext)
                .inflate(R.layout.swipe_listpage, null);
        LinearLayout.LayoutParams chilidLp = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(child, chilidLp);
        // findViewById finds these children only because the inflated layout was added to this
        // view on the line above.
        mListView = (SwipeMenuListView) findViewById(R.id.list);
        mErrorView = (View) findViewById(R.id.loading_error);
        mLoadingView = LayoutInflater.from(mContext).inflate(R.layout.list_loading, null);

        final AnimationDrawable loadingCircle = (AnimationDrawable) ((ImageView)mLoadingView.findViewById(R.id.circle)).getBackground();
        // The frame animation is started through post, so it begins once the footer is attached
        // rather than during construction.
        mLoadingView.post(new Runnable() {
            @Override
            public void run() {
                loadingCircle.start();
            }
        });
        // The footer is added before setAdapter, as older ListView versions require. Passing false
        // for isSelectable keeps the footer from being clicked.
        mListView.addFooterView(mLoadingView, null, false);
        mListView.setDivider(mContext.getResources().getDrawable(R.color.divider_color));
        mListView.setDividerHeight(10);
        mListView.setBackgroundColor(Color.parseColor("#e9e9e9"));

        mErrorView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                    // Retry reloads, restores the loading footer and brings the list back in place
                    // of the error view.
                    loadData();
                    mListView.addFooterView(mLoadingView, null, false);
                    mErrorView.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
            }
        });


        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {
                // arg2 indexes collectionList directly. A row with no branch office id opens
                // nothing.
                CollectionPaperInfo info = collectionList.get(arg2);
                String branchId = null;
                if(info != null){
                    branchId = info.mBranchOfficeId;
                }
                if(!StringUtils.isEmpty(branchId)){
                    Intent intent = new Intent(mContext, PaperListActivity.class);
                    intent.putExtra("branchOfficeId", branchId);
                    mContext.startActivity(intent);
                }
            }
        });

    }


    /**
     * Reads the local table first and asks the network only when the table has no rows for the
     * user, as on first use.
     */
    public void loadData(){
        collectionList.clear();
        // Replaces the list object with the query result, which may be null and is then treated
        // like an empty table.
        collectionList = ((UserCollectionTableManager)((DBManager)(AppEngine.getInstance().getManager((byte) 2)))
                .getTableManager("userCollection")).queryAllPapersByUser(UserInfo.getInstance().getUserId());
        if(collectionList == null || collectionList.size() == 0){
            ((NetworkManager)(AppEngine.getInstance().getManager((byte) 1)))
                    .getUserCollection(UserInfo.getInstance().getUserId(), new ResponseHandler.collectionResponseHandler() {
                        @Override
                        public void onSuccess(List<CollectionPaperInfo> collectionList) {

                            // The server list becomes the backing list, and the observer gets 0
                            // before the cache is rewritten.
                            CollectionPage.this.collectionList = collectionList;
                            mListView.removeFooterView(mLoadingView);
                            mAdapter.notifyDataSetChanged();
                            if(thisObserver != null){
                                thisObserver.onLoadedEnd(0);
                            }
                            (((UserCollectionTableManager)(((DBManager)(AppEngine.getInstance().getManager((byte) 2)))
                                    .getTableManager("userCollection")))).deleteAllPapers(UserInfo.getInstance().getUserId());
                            for(CollectionPaperInfo info : collectionList){
                                ((UserCollectionTableManager)(((DBManager)(AppEngine.getInstance().getManager((byte) 2)))
                                        .getTableManager("userCollection"))).insertPaper(UserInfo.getInstance().getUserId(), info);
                            }

                        }

                        @Override
                        public void onFailed(String msg) {
                            // On failure the list is hidden and the error view shown, and clicking
                            // that view retries; the observer gets 1.
                            CustomToast.showToast(mContext, msg, 1000);
                            mListView.removeFooterView(mLoadingView);
                            mListView.setVisibility(View.GONE);
                            mErrorView.setVisibility(View.VISIBLE);
                            mAdapter.notifyDataSetChanged();
                            if(thisObserver != null){
                                thisObserver.onLoadedEnd(1);
                            }
                        }
                    });
        }else{
            // Cached rows were found, so there is no network call and success is reported at once.
            mListView.removeFooterView(mLoadingView);
            mAdapter.notifyDataSetChanged();
            if(thisObserver != null){
                thisObserver.onLoadedEnd(0);
            }
        }
    }


    private void initAdapter(){
        mAdapter = new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CollectionListViewHolder viewHolder = null;
                // Recycles rows: a row is inflated and its five text views cached in the tag only
                // when convertView is null; otherwise the cached views are reused.
                if (convertView == null) {
                    convertView = LayoutInflater.from(mContext)
                            .inflate(R.layout.collection_list_item, null);
                    viewHolder = new CollectionListViewHolder();
                    viewHolder.gradeView = (TextView)convertView.findViewById(R.id.collection_list_grade);
                    viewHolder.pressView = (TextView)convertView.findViewById(R.id.collection_list_press);
                    viewHolder.areaView = (TextView)convertView.findViewById(R.id.collection_list_area);
                    viewHolder.addNameView = (TextView)convertView.findViewById(R.id.collection_list_add);
                    viewHolder.updatedIssueView = (TextView)convertView.findViewById(R.id.collection_list_issues);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (CollectionListViewHolder)convertView.getTag();
                }

                CollectionPaperInfo collectioInfo = (CollectionPaperInfo) collectionList.get(position);

                if(collectioInfo != null){
                    viewHolder.gradeView.setText(collectioInfo.mGrade);
                    viewHolder.pressView.setText(collectioInfo.mPress);
                    viewHolder.areaView.setText(collectioInfo.mArea);
                    viewHolder.addNameView.setText(collectioInfo.mAddName);
                    // Wraps the issue count in a fixed label; for example, updatedIssues 3 shows
                    // as 已更新3期.
                    viewHolder.updatedIssueView.setText("已更新"+collectioInfo.updatedIssues+"期");
                }

                return convertView;
            }

            @Override
            public long getItemId(int position) {
                // The row position doubles as the id, so ids change whenever rows are inserted or
                // removed.
                return position;
            }

            @Override
            public Object getItem(int position) {
                return collectionList.get(position);
            }

            @Override
            public int getCount() {
                // Counts only collected entries; the ListView itself accounts for the footer.
                return collectionList.size();
            }

        };

    }


    /**
     * Each swiped row shows a single delete button, 70dp wide, and tapping it asks for
     * confirmation before anything is deleted.
     */
    private void createMenuCreator(){
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                // create "delete" item
                SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
                deleteItem.setBackground(R.drawable.swipemenu_list_del_selector);
                // set item width
                deleteItem.setWidth(DensityUtil.dip2px(mContext, 70));
                // set item title
                deleteItem.setTitle("删除");
                // set item title fontsize
                deleteItem.setTitleSize(15);
                // set item title font color
                deleteItem.setTitleColor(0xffffffff);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };


        mListView.setMenuCreator(creator);

        mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // position indexes collectionList, and the delete request is sent with that row's
                // branch office id.
                CollectionPaperInfo info = collectionList.get(position);
                showDeleteEnsure(info.mBranchOfficeId);
                return false;
            }
        });

        mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
            @Override
            public void onSwipeStart(int position) {

            }

            @Override
            public void onSwipeEnd(int position) {

            }
        });

    }



    /**
     * The left (cancel) button does nothing; the right (delete) button passes the branch office id
     * to delCollection.
     */
    private void showDeleteEnsure(final String paperId){
        MessageBox.MessageBoxHandler mLeftHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {
            }
        };
        MessageBox.MessageBoxHandler mRightHandler = new MessageBox.MessageBoxHandler() {
            @Override
            public void commandHandler() {
                delCollection(paperId);
            }
        };
        MessageBox.showInfo(mContext, "删除收藏","取消","删除", "删除后将不再推荐此版本报纸更新的资源，是否确定删除？", mLeftHandler, mRightHandler);
    }


    /**
     * The server delete comes first. The list, the local table and the observer change only after
     * the server reports success; on failure the code only closes the progress dialog and shows a
     * toast.
     */
    private void delCollection(final String paperId){
        mDialog.showDialog("正在删除...");
        ((NetworkManager)(AppEngine.getInstance().getManager((byte) 1))).delCollection(
                UserInfo.getInstance().getUserId(), paperId, new ResponseHandler.findPhoneHandler() {
                    @Override
                    public void onSuccess() {
                        // Finds the first entry with the deleted branch office id. If none
                        // matches, delInfo stays a new, empty instance.
                        CollectionPaperInfo delInfo = new CollectionPaperInfo();
                        for(CollectionPaperInfo info : collectionList){
                            if(info.mBranchOfficeId.equals(paperId)){
                                delInfo = info;
                                break;
                            }
                        }
                        // The list is updated and redrawn before the matching cached row is
                        // removed and the observer is told.
                        collectionList.remove(delInfo);
                        mDialog.dismissDialog();
                        mAdapter.notifyDataSetChanged();
                        (((UserCollectionTableManager)((DBManager)AppEngine.getInstance().getManager(
                                (byte) 2)).getTableManager(
                                "userCollection"))).deletePaper(UserInfo.getInstance().getUserId(), delInfo.mBranchOfficeId);
                        if(thisObserver != null){
                            thisObserver.onDelete(paperId);
                        }
                    }

                    @Override
                    public void onFailed(String msg) {
                        mDialog.dismissDialog();
                        CustomToast.showToast(mContext, "删除失败", 1000);
                    }
                });
    }


    public void setObserver(CollectionPageObserver observer){
        thisObserver = observer;
    }

    /**
     * Removes any existing entries with the same branch office id, then puts info at the top. For
     * example, [A, B, C] plus a new B becomes [B, A, C]. The local table is not changed.
     */
    public void addToCollectionList(CollectionPaperInfo info){
        Iterator<CollectionPaperInfo> iterator = collectionList.iterator();
        while(iterator.hasNext()){
            if(iterator.next().mBranchOfficeId.equals(info.mBranchOfficeId)){
                // Removing through the iterator avoids a ConcurrentModificationException while
                // scanning the list.
                iterator.remove();
            }
        }
        collectionList.add(0, info);
        mAdapter.notifyDataSetChanged();
    }

    public int listSize(){
        return collectionList.size();
    }


    /**
     * Caches a row's text views so getView skips findViewById on recycled rows.
     */
    private class CollectionListViewHolder {
        public TextView gradeView;
        public TextView pressView;
        public TextView areaView;
        public TextView addNameView;
        public TextView updatedIssueView;
    }
}
