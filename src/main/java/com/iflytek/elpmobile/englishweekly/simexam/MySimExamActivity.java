/*
 * Lists downloaded exam papers from the simexamDownloadTable table manager. Tapping a paper opens
 * a ResourceSelectDialog of its resources. Picking one starts SimExamEntranceActivity with a
 * Messenger wrapping exerciseHandler, and any resource sent back through it is stored as a new row
 * before the list reloads. The clear button, after confirmation, deletes all rows, deletes each
 * resource directory on a background thread, and closes the screen. mDatas is shared by the
 * adapter, the click listener, the handler and the delete thread, and is replaced rather than
 * changed in place when data reloads.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.db.SimExamDownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo;
import com.iflytek.elpmobile.englishweekly.simexam.model.SimExamAreaInfo.SimExamPaperInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox.MessageBoxHandler;
import com.iflytek.elpmobile.englishweekly.ui.component.ResourceSelectDialog;
import com.iflytek.elpmobile.englishweekly.ui.component.ResourceSelectDialog.ResItemClickListener;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MySimExamActivity extends BaseActivity{

    private ListView mListView;
    private View mLoadingView;
    private LinearLayout mEmptyLayout;
    /**
     * Replaced as a whole by dbMgr.queryAll() in loadData and exerciseHandler. The adapter reads
     * whatever list this field holds when it runs, so each replacement needs notifyDataSetChanged.
     */
    private List<SimExamPaperInfo> mDatas = new ArrayList<SimExamAreaInfo.SimExamPaperInfo>();

    private Button cleanBtn;
    private AnimationDrawable loadingCircle;
    
    SimExamDownloadTableManager dbMgr;
    
    /**
     * Set to true after dialog.show() and cleared by the dialog's dismiss listener, so taps while
     * the dialog is open are ignored.
     */
    private boolean dialogClickLock = false;//弹出资源选择框时，加互斥锁
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_list);
        // The casts require manager 2 to be a DBManager and the named table manager to be a
        // SimExamDownloadTableManager; otherwise a ClassCastException ends onCreate. dbMgr must be
        // set before the listeners in initUI or loadData use it.
        dbMgr = (SimExamDownloadTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("simexamDownloadTable");
        // initUI must run before loadData, which uses cleanBtn, mEmptyLayout and the loading view
        // looked up there.
        initUI();
        loadData();
    }
    
    private void initUI(){
        ((TextView) findViewById(R.id.title)).setText("已下载");
        ((ImageView) findViewById(R.id.imageViewGoBack)).setOnClickListener(
                new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        finish();
                    }

                });
        cleanBtn = (Button)findViewById(R.id.mine);
        cleanBtn.setBackgroundResource(R.drawable.hottopic_clear_record_btn_selector);
        cleanBtn.setOnClickListener(new OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // The first MessageBoxHandler overrides nothing. The second runs the deletion.
                MessageBox.showInfo(MySimExamActivity.this, "提示", "取消", "删除",
                        "是否删除本地口考资源？",
                        new MessageBoxHandler()
                        {
                            
                        },
                        new MessageBoxHandler()
                        {
                            @Override
                            public void commandHandler()
                            {
                                // deleteAllFile reads mDatas, which still holds the list loaded
                                // earlier, so the directories to remove are still known after the
                                // table is emptied. finish() returns at once while file deletion
                                // goes on in its own thread.
                                dbMgr.deleteAll();
                                deleteAllFile();
                                finish();
                            }
                        });
            }
        });
        
        
        mEmptyLayout = (LinearLayout)findViewById(R.id.empty_layout);
        mLoadingView = (View)findViewById(R.id.loading_view);
        mListView = (ListView)findViewById(R.id.list);
        // mAdapter is a field initializer, so it already exists when initUI runs.
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                // position indexes mDatas directly, the same way getItem does.
                if(dialogClickLock == false){
                    showSelectDialog(mDatas.get(position).examResourceList);
                }
            }

        });
    }
    
    private void loadData(){
        showLoading();
        // The query runs synchronously on the main thread, between showLoading and dismissLoading.
        mDatas = dbMgr.queryAll();
        // With rows present, the clear button is shown and the list refreshed. With none, the
        // empty layout is shown and the clear button is made INVISIBLE, which keeps its space in
        // the title bar.
        if(mDatas.size()>0){
            cleanBtn.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }else{
            mEmptyLayout.setVisibility(View.VISIBLE);
            cleanBtn.setVisibility(View.INVISIBLE);
        }
        dismissLoading();
    }
    
    private void showSelectDialog(List<SimexamResourceInfo> list){
        // Java generics are not covariant, so a List<SimexamResourceInfo> cannot be passed as
        // List<BaseResourceInfo>. The elements are copied into a new list of the base type
        // instead.
        List<BaseResourceInfo> resList = new ArrayList<BaseResourceInfo>();
        for(SimexamResourceInfo resInfo : list){
            resList.add(resInfo);
        }
        ResourceSelectDialog dialog = new ResourceSelectDialog(MySimExamActivity.this, resList);
        dialog.setItemClickListener(new ResItemClickListener()
        {
            @Override
            public void onItemClick(BaseResourceInfo info)
            {
                Intent intent = new Intent(MySimExamActivity.this , SimExamEntranceActivity.class);//进入开考页面
                Bundle bundle= new Bundle();
                bundle.putSerializable(SimExamEntranceActivity.BUNDLE_INFO, info);
                // The Messenger lets SimExamEntranceActivity post a Message back to
                // exerciseHandler. exerciseHandler reads msg.obj as a SimexamResourceInfo.
                intent.putExtra(SimExamEntranceActivity.BUNDLE_DOWNLOADED_MESSENGER, new Messenger(exerciseHandler));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        dialog.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                dialogClickLock = false;
                
            }
        });
        dialog.show();
        // Set only after show(). The dismiss listener above resets it.
        dialogClickLock = true;
    }
    
    
    private void deleteAllFile(){
        
        new Thread(new Runnable()
        {
            public void run()
            {
                // Runs off the main thread. Each resource is a directory named by its mResId under
                // the resource path; for example, path /res with mResId 42 gives /res/42. An
                // IOException on one directory is printed and the loop goes on to the next.
                for(SimExamPaperInfo paperInfo : mDatas){
                    for(SimexamResourceInfo resInfo : paperInfo.examResourceList){
                        String filePath = BaseGlobalVariablesUtil.getResourcePath() + File.separator + resInfo.mResId;
                        File f = new File(filePath);
                        if(f.exists()){
                            try
                            {
                                FileUtils.deleteDirectory(new File(filePath));
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                
            }
        }).start();
    }
    /**
     * 显示加载界面
     */
    private void showLoading(){
        // The view is looked up again on each call, and the AnimationDrawable comes from the
        // circle image's background. start is posted to the view's queue instead of being called
        // directly.
        mLoadingView = (View) findViewById(R.id.loading_view);
        ImageView img = (ImageView) mLoadingView
                .findViewById(R.id.circle);
        loadingCircle = ((AnimationDrawable) img
                .getBackground());
        mLoadingView.post(new Runnable()
        {
            public void run()
            {
                loadingCircle.start();
            }
        });
        mLoadingView.setVisibility(View.VISIBLE);
    }
    
    /**
     * 隐藏加载界面
     */
    private void dismissLoading(){
        // Needs loadingCircle, which showLoading sets. Calling this method first would throw
        // NullPointerException.
        loadingCircle.stop();
        mLoadingView.setVisibility(View.GONE);
    }
    
    
  //接收开考页面回传资源信息的handler
    private Handler exerciseHandler = new Handler(){

        @Override
        public void handleMessage(Message msg)
        {
            // A null obj is ignored. An obj of any other type throws ClassCastException.
            SimexamResourceInfo info = (SimexamResourceInfo)msg.obj;
            if(info != null){
                SimExamPaperInfo examPaperInfo = null;
                // Finds the listed paper whose examID equals the resource's mPaperId. If no paper
                // matches, nothing is saved.
                for(SimExamPaperInfo tmp : mDatas){
                    if(tmp.examID.equals(info.mPaperId)){
                        examPaperInfo = tmp;
                        break;
                    }
                }
                if(examPaperInfo != null){
                    // Builds a new paper record that copies the matched paper's id, name and
                    // branch but holds only the returned resource. How it merges with existing
                    // rows is left to insertExamInfo. The list is then queried again and redrawn.
                    SimExamPaperInfo insertInfo = new SimExamPaperInfo();
                    insertInfo.examID = examPaperInfo.examID;
                    insertInfo.examName = examPaperInfo.examName;
                    insertInfo.branchInfo = examPaperInfo.branchInfo;
                    insertInfo.examResourceList.add(info);
                    // Same lookup as in onCreate.
                    SimExamDownloadTableManager mgr = (SimExamDownloadTableManager)((DBManager)AppEngine.getInstance().getManager((byte) 2)).getTableManager("simexamDownloadTable");
                    mgr.insertExamInfo(insertInfo);
                    mDatas = mgr.queryAll();
                    mAdapter.notifyDataSetChanged();
                }
            }
            
        }
        
    };
    
    /**
     * Caches one row's two TextViews on the recycled view, so getView skips findViewById when it
     * reuses a row.
     */
    class Holder{
        TextView examNameView;
        TextView branchNameView;
    }
    
    private BaseAdapter mAdapter = new BaseAdapter()
    {
        
        @Override
        public int getCount()
        {
            return mDatas.size();
        }

        @Override
        public Object getItem(int position)
        {
            return mDatas.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // The position doubles as the id, so ids do not stay with a paper across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            Holder holder;
            if(convertView == null){
                holder = new Holder();
                // Inflating with a null parent means the item root's layout_ attributes are not
                // applied against the ListView.
                convertView = LayoutInflater.from(MySimExamActivity.this).inflate(R.layout.my_simexam_item, null);
                holder.examNameView = (TextView)convertView.findViewById(R.id.exam_name);
                holder.branchNameView = (TextView)convertView.findViewById(R.id.branch_name);
                convertView.setTag(holder);
            }else{
                holder = (Holder)convertView.getTag();
            }
            holder.examNameView.setText(mDatas.get(position).examName);
            // replaceAll takes a regex, so the star is escaped. For example, "A*B" becomes "A B".
            holder.branchNameView.setText(mDatas.get(position).branchInfo.examBranchName.replaceAll("\\*", " "));  //将名称中的*替换为空格
            return convertView;
        }
        
    };

    @Override
    public byte activityId()
    {
        return 50;
    }
    
}
