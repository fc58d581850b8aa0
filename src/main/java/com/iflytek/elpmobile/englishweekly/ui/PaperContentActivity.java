/*
 * Shows the content list of one paper issue inside a PaperContentListPage. onCreate reads the
 * PaperInfo and a from-my-page flag from the launching intent; when the flag is set it also reads
 * a downloaded issue. initUI then picks the title from whichever source applies and hosts the list
 * page. onDestroy unregisters that page.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.DownloadedPaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.component.PaperContentListPage;

import java.util.List;

public class PaperContentActivity extends BaseActivity implements PaperContentListPage.LoadedListener{
    public static final String KEY_PAPER_INFO = "paperInfo";
    public static final String IS_FROM_MYPAGE = "fromMyPage";
    /**
     * Static, so both fields are shared by every instance. isFromMyPage is overwritten on each
     * onCreate, but downloadedIssueInfo only when the flag is true, so an earlier issue stays set
     * otherwise.
     */
    public static boolean isFromMyPage = false;
    public static DownloadedPaperInfo.DownloadIssueInfo downloadedIssueInfo = null;


    private ImageView backBtn;
    private TextView mTitle;
    private LinearLayout listLayout;


    private PaperInfo mPaperInfo;
    PaperContentListPage contentPage = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_papercontent);
        mPaperInfo = (PaperInfo) getIntent().getSerializableExtra(KEY_PAPER_INFO);
        isFromMyPage = getIntent().getBooleanExtra(IS_FROM_MYPAGE,false);
        if(isFromMyPage) {
            // The extras are present here, because the flag just read as true came from them.
            downloadedIssueInfo = (DownloadedPaperInfo.DownloadIssueInfo) getIntent().getExtras().get("info");
        }
        initUI();
    }
    
    @Override
	public void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		if(contentPage!=null){
			// contentPage is only set by initUI, so it is unregistered before the activity is torn
			// down.
			contentPage.unregister();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
    
    @Override
    public byte activityId() {
        return 14;
    }

    private void initUI() {
        backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        mTitle = (TextView) findViewById(R.id.title);
        // Example: from my page with a non-empty resource list, the title is the first resource's
        // mPaperVersion; with an empty or null list the layout's own title text stays.
        if(isFromMyPage){
            if(downloadedIssueInfo!=null){
                if(downloadedIssueInfo.mResourceList!=null
                    &&downloadedIssueInfo.mResourceList.size()>0){
                    mTitle.setText(downloadedIssueInfo.mResourceList.get(0).mPaperVersion);
                }
            }
        }else{
            if(mPaperInfo != null) {
                mTitle.setText(mPaperInfo.getVersion());
            }
        }
        listLayout = (LinearLayout) findViewById(R.id.paper_content_list);
        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        contentPage = new PaperContentListPage(PaperContentActivity.this);
        contentPage.setLoadedkListener(this);
        // Clears whatever the layout holds before the page is added to fill it completely.
        listLayout.removeAllViews();
        listLayout.addView(contentPage, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

	/**
	 * The loaded list is accepted but not used.
	 */
	@Override
	public void onLoaded(List<BaseResourceInfo> infos) {
	}	
}
