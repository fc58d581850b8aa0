/*
 * Shows a grid of books passed in through the intent and lets the user download, pause, resume and
 * delete each book's zip package. Each book's state lives on its BookInfo: GridAdapter.initData
 * derives a first state from the .zip and .zip.tmp files in the zip directory, the shared
 * unzipList, the download manager and the download-book table, and getView draws each cell from
 * that state with setViewContext. Download events arrive through listener, which updates the
 * BookInfo state and posts the book id and a progress value to myHandler, which redraws the cell
 * only if it is visible. Progress for paused or failed downloads is recomputed from the size of
 * the .tmp file against a total length stored in the user-book table.
 */
package com.iflytek.elpmobile.englishweekly.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.book.model.BookInfo;
import com.iflytek.elpmobile.englishweekly.book.model.BookResourceInfo;
import com.iflytek.elpmobile.englishweekly.book.view.CustomRingProgressView;
import com.iflytek.elpmobile.englishweekly.book.view.NoNumberRingProgressView;
import com.iflytek.elpmobile.englishweekly.db.DownloadBookTableManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadBookTableManager.DownBtnState;
import com.iflytek.elpmobile.englishweekly.db.UserBookManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.DownloadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.BookZipDownLoadManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.download.BookZipDownLoadManager.DownState;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.englishweekly.ui.base.MessageBox;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.ImageLoadUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.utils.network.ZipDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:图书管理类
 */
public class BookManagerActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

    /**
     * Message codes for mHandler only. Progress updates go through myHandler, whose what field
     * carries a percentage, so these codes are never read as progress.
     */
    private final static int DOWNLOAD_SUCESS = 1001;
    private final static int DOWNLOAD_FAIL = 1002;

    private ImageView mBackBtn ;
    private TextView mTitle ;
    private GridView mGridView;
    private GridAdapter mAdapter;
    private List<BookInfo> mBookInfos ;
    private BookZipDownLoadManager  mBookZipDownloadManager ;
    private TextView managerBtn ;


    private LinearLayout emptyLayout ;
    private TextView  emptyTextDesc ;
    private ImageView emptyImage ;
    /**
     * Static, so it outlives this activity. It holds ids of books whose zip finished downloading
     * but not yet unpacking: onDownloadComplete adds them, onUnZipComplete removes them, and
     * GridAdapter.initData reads it to tell UnZiping from UnZipComplete when a .zip is present.
     */
    public static List unzipList = new ArrayList<String>() ;
    /**
     * Shows the failure and completion toasts on the main thread. It is kept apart from myHandler
     * so these codes are not taken as progress values.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case DOWNLOAD_FAIL:
                    CustomToast.showToast(BookManagerActivity.this,"图书下载失败", 500);
                    break;
                case DOWNLOAD_SUCESS:
                    String bookId = (String) msg.obj ;
                    // The book id arrives in obj, and its position in mBookInfos gives the name
                    // used in the toast.
                    int position = getPostion(bookId) ;
                    BookInfo bookInfo = mBookInfos.get(position) ;
                    String  name = bookInfo.getBookName() ;
                    CustomToast.showToast(getApplicationContext(),"《"+name+"》下载完成",500);
                    break ;
            }
        }
    };
    /**
     * 下载回调
     */
    private ZipDownloader.OnZipDownloadListener listener = new ZipDownloader.OnZipDownloadListener() {
        @Override
        public void onUnZipFailed(String bookId) {
            BookInfo bookInfo = mBookInfos.get(getPostion(bookId)) ;
            // UnZipFailed has no case in setViewContext, so the redraw leaves the cell as it was.
            bookInfo.setState(DownState.UnZipFailed);
            sendMsg(bookId,0);
        }

        @Override
        public void onUnZipComplete(String bookId) {
            // Unpacking is finished, so the id leaves unzipList. A later initData then sees the
            // .zip without the id and marks the book UnZipComplete.
            unzipList.remove(bookId) ;
            BookInfo bookInfo = mBookInfos.get(getPostion(bookId)) ;
            bookInfo.setState(DownState.UnZipComplete);
            sendMsg(bookId, 0);
            // Sends a message with what 50 through the activity manager to the activity registered
            // under id 43. It then requests the book's resource list.
            Message message = Message.obtain() ;
            message.what = 50;
            ((ActivityManager)AppEngine.getInstance().getManager((byte) 0)).sendMessageByActivityId((byte) 43, message);
            getPaperList(bookId);
        }

        @Override
        public void onDownloadStart(String bookId) {
            BookInfo bookinfo = mBookInfos.get(getPostion(bookId)) ;
            bookinfo.setState(DownState.DownloadProgress);
            // On start the ring shows the progress computed from any partial .tmp file, so a
            // resumed download does not appear to start from zero.
            int progress = getProgress(bookId) ;
            sendMsg(bookId, progress);
        }

        @Override
        public void onDownloadProgress(String bookId,int progress) {
            BookInfo bookinfo = mBookInfos.get(getPostion(bookId)) ;
            bookinfo.setState(DownState.DownloadProgress);
            // The progress value is passed on unchanged as the message's what field.
            sendMsg(bookId, progress);
        }

        @Override
        public void onDownloadFailed(String bookId) {
            BookInfo bookinfo = mBookInfos.get(getPostion(bookId)) ;
            bookinfo.setState(DownState.DownloadFailed);
            sendMsg(bookId,0);
            // Besides the cell redraw, this posts DOWNLOAD_FAIL so mHandler shows the failure
            // toast.
            mHandler.sendEmptyMessage(DOWNLOAD_FAIL) ;

        }

        @Override
        public void onDownloadComplete(String bookId) {
            // The state is not changed here, so the cell stays in DownloadProgress with the ring
            // at 100. Recording the id marks the .zip as still being unpacked for initData.
            unzipList.add(bookId)  ;
            sendMsg(bookId, 100);
            Message message = Message.obtain() ;
            message.what = DOWNLOAD_SUCESS ;
            message.obj = bookId ;
            mHandler.sendMessage(message) ;

        }

        @Override
        public void onDownloadCancel(String bookId) {
            BookInfo bookinfo = mBookInfos.get(getPostion(bookId)) ;
            bookinfo.setState(DownState.DownloadCancel);
            // The pause ring shows the percentage already on disk, computed from the .tmp file.
            int progress = getProgress(bookId) ;
            sendMsg(bookId, progress);
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_manager_activity);
        initialize() ;
    }

    /**
     * Both the back button and the manager button close the activity. The empty-state text invites
     * a retry.
     */
    private void initialize(){
        mBackBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        mBackBtn.setOnClickListener(this);
        mTitle = (TextView) findViewById(R.id.title) ;
        managerBtn = (TextView) findViewById(R.id.managerBtn) ;
        mGridView = (GridView) findViewById(R.id.collect_book_grid) ;
        mGridView.setOnItemClickListener(this) ;
        emptyLayout = (LinearLayout) findViewById(R.id.layout_empty) ;
        emptyTextDesc = (TextView) findViewById(R.id.empty_text_desc) ;
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyImage.setOnClickListener(this) ;
        managerBtn.setOnClickListener(this) ;
        mTitle.setText("管理图书");
        emptyTextDesc.setText("加载失败，点击重试");
        initData() ;
    }

    public void initData(){
        // Gets the book zip download manager from the engine and registers listener on it, so
        // events for any book reach this activity.
        mBookZipDownloadManager = (BookZipDownLoadManager) ((DownloadManager)AppEngine.getInstance().getManager((byte) 5)).getDownloadManager(2) ;
        mBookZipDownloadManager.setDownListener(listener);
        // The book list arrives as the serializable extra "bookList". If it is null or empty, the
        // grid is hidden and the empty layout is shown instead of creating an adapter.
        mBookInfos = ( List<BookInfo> ) getIntent().getSerializableExtra("bookList");
        if( mBookInfos != null && mBookInfos.size() > 0){
            // The GridAdapter constructor runs its own initData, so every book has a state before
            // the first getView.
            mAdapter = new GridAdapter() ;
            mGridView.setAdapter(mAdapter);
        } else{
            mGridView.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The statistics service is paused and resumed in step with this activity's lifecycle.
        StatService.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public byte activityId() {
        // The identifier this activity reports to the framework's activity manager.
        return 44;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.imageViewGoBack:
                this.finish() ;
                break ;
            case R.id.managerBtn:
                this.finish() ;
                break ;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * Linear search by book id. It returns -1 when no book matches.
     */
    public  int  getPostion(String bookId){
        for(int i=0 ; i<mBookInfos.size();i++){
            if( mBookInfos.get(i).getBookId().equals(bookId)){
                return i ;
            }
        }
        return -1;
    }

    /**
     * Same search as getPostion, but it returns the BookInfo itself, or null when no book matches.
     */
    public  BookInfo getbookInfoById (String bookId){
        for(int i =0  ; i<mBookInfos.size(); i++){
            if(mBookInfos.get(i).getBookId().equals(bookId))
              return  mBookInfos.get(i) ;
        }
        return null ;
    }
    
    /**
     * Packs the book id into obj and the progress into what. For example, sendMsg("b1", 45) yields
     * what 45, which myHandler passes to updateListItem as the progress. Message.obtain takes a
     * message from the pool instead of allocating one.
     */
    public void sendMsg(String bookId,int what){
        Message msg = Message.obtain() ;
        msg.what = what ;
        msg.obj = bookId ;
        myHandler.sendMessage(msg);
    }


    /**
     * Created with the default Handler constructor while the activity is built, so it runs on the
     * main looper and listener callbacks from download threads can touch views. Exceptions from a
     * redraw are caught and printed, so a failed update does not crash the activity.
     */
    public Handler myHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try{
                String bookId = (String) msg.obj ;
                int progress = msg.what ;
                updateListItem(bookId,progress) ;

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    } ;

    /**
     * Only cells on screen are redrawn. Off-screen cells pick up the current state when getView
     * runs for them on scroll.
     */
    private void updateListItem(String bookId ,int progress){
        int pos = getPostion(bookId) ;
        int firstVisiblePosition = mGridView.getFirstVisiblePosition() ;
        int lastVisiblePosition = mGridView.getLastVisiblePosition() ;
        int allChildCount = mGridView.getChildCount() ;
        if (pos <= lastVisiblePosition && pos >= firstVisiblePosition) {
            // Converts the adapter position into a child index counted back from the last visible
            // child. For example, with first 4, last 11, 8 children and pos 6, the index is 8 -
            // (11 - 6) - 1 = 2, which equals pos - first.
            int ablePosition = allChildCount - ( lastVisiblePosition - pos ) - 1 ;
            View view = mGridView.getChildAt(ablePosition);
            ViewHolder  holder = (ViewHolder) view.getTag();
            setViewContext(holder,pos,progress) ;
        }
    }

    /**
     * The progress argument is used for DownloadProgress and DownloadCancel. DownloadFailed and
     * NotComplete use tempProgress, recomputed from the .tmp file. Books with a null id or state
     * are left unchanged.
     */
    private void setViewContext(ViewHolder  holder, int position,int progress){
        BookInfo bookInfo = mBookInfos.get(position) ;
        if( bookInfo.getBookId() != null &&  bookInfo.getState() != null ){

            int tempProgress = getProgress(bookInfo.getBookId()) ;
            // This is the same partial-file path that getProgress uses. In the paused states, its
            // presence decides whether the delete icon is shown.
            String zipPath =BaseGlobalVariablesUtil.getZipPath()+ File.separator + bookInfo.getBookId() + ".zip"+ ".tmp";
            File tempFile = new File(zipPath) ;
            switch (bookInfo.getState()){
                case Normal:
                    holder.downLayout.setVisibility(View.VISIBLE);
                    //重置状态
                    holder.startImage.setVisibility(View.VISIBLE);
                    holder.pauseLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.deleteImage.setVisibility(View.GONE);
                    break;
                case DownloadProgress:
                    // The condition holds only for progress 1 or 2, the first progress reports.
                    // These store the total file length from the download manager in the user-book
                    // table, and getProgress later divides by that stored length.
                    if((progress == 1 || progress == 2) && progress>0 && progress<3){
                        String fileLen = mBookZipDownloadManager.getFileLenById(bookInfo.getBookId()) + "" ;
                        DBManager db = (DBManager)AppEngine.getInstance().getManager((byte) 2);
                        UserBookManager ubm = (UserBookManager) db.getTableManager("userbooktable") ;
                        ubm.updateFileLen(bookInfo.getBookId(),fileLen);
                    }
                    // Re-enables the ring, which both download and the UnZiping case disable.
                    // While a download runs, a click on the ring cancels it.
                    holder.progressBar.setClickable(true);
                    holder.progressBar.setEnabled(true);
                    holder.downLayout.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.GONE) ;
                    holder.startImage.setVisibility(View.GONE);
                    holder.pauseLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(progress);
                    break;
                case DownloadFailed:
                    // The failed state shows the on-disk progress in the pause ring, together with
                    // the resume control.
                    holder.pauseProgress.setProgress(tempProgress);
                    holder.downLayout.setVisibility(View.VISIBLE);
                    holder.startImage.setVisibility(View.GONE);
                    holder.pauseLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    if(tempFile.exists()){
                        holder.deleteImage.setVisibility(View.VISIBLE);
                    } else{
                        holder.deleteImage.setVisibility(View.GONE);
                    }
                    break;
                // Once unpacked, the download controls are hidden and only the delete icon
                // remains.
                case UnZipComplete:
                    holder.downLayout.setVisibility(View.GONE);
                    holder.deleteImage.setVisibility(View.VISIBLE);
                    break;
                case DownloadCancel:
                    // Uses the passed progress, which onDownloadCancel computed from the .tmp
                    // file.
                    holder.pauseProgress.setProgress(progress);
                    holder.downLayout.setVisibility(View.VISIBLE);
                    holder.startImage.setVisibility(View.GONE);
                    holder.pauseLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    if(tempFile.exists()){
                        holder.deleteImage.setVisibility(View.VISIBLE);
                    }else {
                        holder.deleteImage.setVisibility(View.GONE);
                    }
                    break;
                case NotComplete:
                    holder.pauseProgress.setProgress(tempProgress);
                    holder.downLayout.setVisibility(View.VISIBLE);
                    holder.startImage.setVisibility(View.GONE);
                    holder.pauseLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setVisibility(View.GONE);
                    if(tempFile.exists()){
                        holder.deleteImage.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteImage.setVisibility(View.GONE);
                    }
                    break;
                case UpdateFile:
                    // A book flagged for update shows the start icon, like Normal, because
                    // initData has already deleted its old files.
                    holder.downLayout.setVisibility(View.VISIBLE);
                    holder.startImage.setVisibility(View.VISIBLE);
                    holder.pauseLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.deleteImage.setVisibility(View.GONE);
                    break;
                case UnZiping:
                    // While the zip unpacks, the ring is full and not clickable, so no cancel can
                    // be requested.
                    holder.progressBar.setClickable(false);
                    holder.progressBar.setEnabled(false);
                    holder.downLayout.setVisibility(View.VISIBLE);
                    holder.deleteImage.setVisibility(View.GONE) ;
                    holder.startImage.setVisibility(View.GONE);
                    holder.pauseLayout.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(100);
                    break;
            }
        }
    }
    
    /**
     * Progress is the .tmp length times 100, divided by the stored total length. For example,
     * 3145728 bytes on disk against a stored "12582912" gives 314572800 / 12582912 = 25. A missing
     * or empty file, or a stored length that is empty or zero, gives 0. The multiplication is done
     * in long, so large files do not overflow int.
     */
    public int getProgress(String bookId){
        String zipPath =BaseGlobalVariablesUtil.getZipPath()+ File.separator + bookId + ".zip"+ ".tmp";
        File file = new File(zipPath) ;
        int progress = 0  ;
       if( file.exists()){
           long fileTmpLen = file.length() ;
           if( fileTmpLen == 0) {
               progress = 0 ;
           }else{
               DBManager db = (DBManager)AppEngine.getInstance().getManager((byte) 2);
               UserBookManager ubm = (UserBookManager) db.getTableManager("userbooktable") ;
               String len = ubm.getFileLen(bookId) ;
               if(!TextUtils.isEmpty(len)){
                  // Long.parseLong throws NumberFormatException if the stored text is not a
                  // number.
                  long fileLen = Long.parseLong(len) ;
                  progress = fileLen==0? 0 :(int) ((fileTmpLen * 100)/fileLen) ;
               }else{
                   progress = 0 ;
               }
           }
       }else{
           progress = 0 ;
       }
      return progress ;
    }


    /**
     * Requests the book's resource list after unpacking. Both response handlers are empty, so the
     * result is not used here.
     */
    private void getPaperList(String  bookId){
        NetworkManager networkManager = (NetworkManager)AppEngine.getInstance().getManager((byte) 1);
        networkManager.getBookResList(bookId, new ResponseHandler.BookResListResponseHandler() {
            @Override
            public void onSuccess(List<BookResourceInfo> info) {
            }

            @Override
            public void onFailed(String err) {

            }
        });
    }


    /**
     * Adapter over mBookInfos. Its constructor sets every book's state from disk and the download
     * manager before any cell is drawn.
     */
    class GridAdapter extends  BaseAdapter{
        public GridAdapter(){
            initData();
        }
        @Override
        public int getCount() {
            return mBookInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return mBookInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Inflates a new view on every call and does not reuse convertView, so each cell gets
            // a fresh holder and listeners bound to its own position.
            View view = getLayoutInflater().inflate(R.layout.book_manage_list_item,parent,false) ;
            final ViewHolder mHolder = new ViewHolder() ;
            mHolder.cover = (ImageView) view.findViewById(R.id.book_cover );
            mHolder.deleteImage = (ImageView) view.findViewById(R.id.delete_images);
            mHolder.bookNameTxt = (TextView) view.findViewById(R.id.book_name);
            mHolder.progressBar = (CustomRingProgressView) view.findViewById(R.id.customProgress);
            mHolder.startImage = (ImageView) view.findViewById(R.id.start_image);
            mHolder.pauseLayout = (LinearLayout) view.findViewById(R.id.state_pause_layout) ;
            mHolder.downLayout = (RelativeLayout) view.findViewById(R.id.down_layout) ;
            mHolder.pauseProgress = (NoNumberRingProgressView) view.findViewById(R.id.pause_customProgress);
            mHolder.progressBar.setProgress(0);
            mHolder.lineView = view.findViewById(R.id.manage_line);
            mHolder.mFrameLayout = (FrameLayout)view.findViewById(R.id.content_frame) ;
            // The holder is stored as the view's tag so updateListItem can reach it from the
            // visible child.
            view.setTag(mHolder);
            final BookInfo bookInfo = mBookInfos.get(position) ;
            ImageLoadUtil.displayImage(bookInfo.getCover(), mHolder.cover, ImageLoadUtil.getOptions(R.drawable.img_book_default));
            mHolder.bookNameTxt.setText(bookInfo.getBookName()) ;

            mHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first handler, for cancel, does nothing. Confirming deletes the .zip and
                    // .tmp, resets the book to Normal and redraws the cell at once.
                    MessageBox.showInfo(BookManagerActivity.this,"提示","取消","删除","是否删除本地课本资源？",new MessageBox.MessageBoxHandler(){},new MessageBox.MessageBoxHandler(){
                        @Override
                        public void commandHandler() {
                            deleteFile(bookInfo.getBookId());
                            mBookInfos.get(position).setState(DownState.Normal);
                            setViewContext(mHolder,position,0);
                        }
                    });
                }
            });

           mHolder.startImage.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // The start icon only acts on books that have never been downloaded or are flagged for update.
                   switch (bookInfo.getState()){
                       case Normal:
                       case UpdateFile:
                           download(bookInfo,mHolder,position);
                           break;
                       default:
                           break ;
                   }
               }
           });

           // Clicking the ring during a download asks the manager to cancel and marks the book
           // DownloadCancel. The cell is redrawn when onDownloadCancel arrives.
           mHolder.progressBar.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   cancelDownload(bookInfo.getBookId());
                   mBookInfos.get(position).setState(DownState.DownloadCancel) ;
               }
           });

           // The pause layout starts or resumes a download from Normal, UpdateFile,
           // DownloadFailed, DownloadCancel or NotComplete. Other states are ignored.
           mHolder.pauseLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   switch (bookInfo.getState()){
                       case Normal:
                       case UpdateFile:
                           download(bookInfo,mHolder,position);
                           break;
                       case DownloadFailed:
                           download(bookInfo,mHolder,position);
                           break;
                       case DownloadCancel:
                           download(bookInfo,mHolder,position);
                           break;
                       case NotComplete:
                           download(bookInfo,mHolder,position);
                           break;
                   }
               }
           });

            // Entries without an id keep their grid slot but hide the cover and name.
            // setViewContext then leaves them unchanged.
            if( bookInfo.getBookId() == null ){
                mHolder.mFrameLayout.setVisibility(View.INVISIBLE) ;
                mHolder.bookNameTxt.setVisibility(View.INVISIBLE) ;
            }

            setViewContext(mHolder,position,getProgress(bookInfo.getBookId()));
            return view;
        }

        /**
         * Checks run in a fixed order, and a later match overrides an earlier one. A .zip whose id
         * is in unzipList gives UnZiping, a .zip otherwise gives UnZipComplete, a .tmp alone gives
         * NotComplete, and no file gives Normal. An active download in the manager then overrides
         * to DownloadProgress.
         */
        public void initData(){
            for( int i=0; i< mBookInfos.size();i++){
               BookInfo bookInfo = mBookInfos.get(i) ;
               if( bookInfo.getBookId() != null ){
                   String zipPath =BaseGlobalVariablesUtil.getZipPath()+File.separator + bookInfo.getBookId() + ".zip" ;
                   String tempPath = zipPath + ".tmp";
                   File file = new File(zipPath);
                   File temp = new File(tempPath) ;
                   if( file.exists()  && unzipList.contains(bookInfo.getBookId())){
                       bookInfo.setState(DownState.UnZiping);
                   } else if(file.exists() && !unzipList.contains(bookInfo.getBookId())){
                       bookInfo.setState(DownState.UnZipComplete);
                   }else if (temp.exists()) {
                       bookInfo.setState(DownState.NotComplete);
                   } else {
                       bookInfo.setState(DownState.Normal);
                   }

                   BookZipDownLoadManager.ZipDownloadInfo state = mBookZipDownloadManager.getBookDownState(bookInfo.getBookId());
                   if(state!=null && state.downState == DownState.DownloadProgress){
                       bookInfo.setState(DownState.DownloadProgress);
                   }
                  // Compares the book's modify time with the download-book table. If the table
                  // reports Update, the state becomes UpdateFile and both the .zip and the .tmp
                  // are deleted, so the next download starts clean.
                  DownBtnState   resState = ((DownloadBookTableManager)((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager("downloadBook")).getBtnState(bookInfo.getBookId(), bookInfo.getModifyTime()) ;
                  if( resState == DownBtnState.Update){
                      bookInfo.setState(DownState.UpdateFile);
                      if(file.exists()){
                          file.delete() ;
                      }
                      if(temp.exists()){
                          temp.delete();
                      }
                  }

               }
            }
        }

        /**
         * Removes both the finished .zip and the partial .tmp for the id when present. The results
         * of delete are ignored.
         */
        public void deleteFile(String bookId){
            String zipPath = BaseGlobalVariablesUtil.getZipPath()+File.separator + bookId +".zip" ;
            String tempPath = zipPath +  ".tmp" ;
            File file = new File(zipPath) ;
            File tempFile = new File(tempPath) ;
            if( file.exists()){
                file.delete() ;
            }
            if( tempFile.exists()){
                tempFile.delete() ;
            }
        }

        /**
         * Only forwards the request. The state change reaches the grid through listener's
         * onDownloadCancel.
         */
        public void cancelDownload(String bookId){
            mBookZipDownloadManager.cancelDownlaod(bookId) ;
        }

       /**
        * Makes sure the manager has a download entry for the book, adding one if needed. If none
        * can be made, nothing happens.
        */
       public void download (final BookInfo bookInfo,final ViewHolder mHolder,final int position){
           BookZipDownLoadManager.ZipDownloadInfo state = mBookZipDownloadManager.getBookDownState(bookInfo.getBookId());
           if(state == null){
               state =  mBookZipDownloadManager.addBookDownState(bookInfo) ;
           }
           if(state !=null ){
               // The mobile-data prompt appears only when the preference is on (the default),
               // there is a connection but Wi-Fi is not active, and the app-level flag still
               // allows it. Ticking the box in either button turns the prompt off through AppInfo.
               if( PreferencesUtil.getBoolean("alert_in_unwifi",true) && NetworkUtils.haveInternet(BookManagerActivity.this) && !NetworkUtils.isWiFiActive(BookManagerActivity.this) && AppInfo.isNeedShowWifiAlertDialog()){
                   MessageBox.showInfoWithCheckBox(BookManagerActivity.this, "现在不是wifi环境，下载会花你一点流量…", "本次启动后不再提醒", "先算了吧", "继续下载", new MessageBox.MessageBoxHandler() {
                       @Override
                       public void commandHandler(boolean checkValue) {
                           if (checkValue) {
                               AppInfo.setShowWifiAlertDialog(false);
                           }
                       }
                   }, new MessageBox.MessageBoxHandler() {
                       @Override
                       public void commandHandler(boolean checkValue) {
                           if (checkValue) {
                               AppInfo.setShowWifiAlertDialog(false);
                           }
                           // Before starting, the ring is disabled and listener is registered
                           // again. The cell is then drawn as DownloadProgress using progress
                           // computed from any existing .tmp file.
                           mHolder.progressBar.setClickable(false);
                           mHolder.progressBar.setEnabled(false);
                           mBookZipDownloadManager.setDownListener(listener);
                           mBookZipDownloadManager.startDownLoad(bookInfo.getBookPath(),bookInfo.getBookId());
                           bookInfo.setState(DownState.DownloadProgress);
                           setViewContext(mHolder,position,getProgress(bookInfo.getBookId())) ;
                       }
                   });
               } else{
                   // Without the prompt, the download starts at once and the cell is redrawn the
                   // same way.
                   mBookZipDownloadManager.startDownLoad(bookInfo.getBookPath(),bookInfo.getBookId());
                   bookInfo.setState(DownState.DownloadProgress);
                   setViewContext(mHolder,position,getProgress(bookInfo.getBookId())) ;
               }
           }
        }
    }


        /**
         * Holds the views of one grid cell, so listeners and setViewContext can update them
         * without looking them up again.
         */
        private class ViewHolder{
            ImageView cover ;
            TextView bookNameTxt ;
            ImageView deleteImage ;
            CustomRingProgressView progressBar ;
            ImageView startImage ;
            ImageView stopImage ;
            LinearLayout pauseLayout ;
            RelativeLayout downLayout ;
            NoNumberRingProgressView pauseProgress ;
            FrameLayout mFrameLayout ;
            View lineView ;
        }

}
