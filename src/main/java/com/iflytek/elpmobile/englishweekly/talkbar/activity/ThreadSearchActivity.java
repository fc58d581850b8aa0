/*
 * Shows thread search results for a keyword, either passed in the "keywords" extra or typed into
 * the search bar. Each accepted search replaces the result area with a new SearchThreadListPage.
 * The keyword is stored in the static searchWords before that page is built. Result counts arrive
 * later through onHandleMessage, which updates the header or shows the empty-result panel.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.talkbar.view.AudioPlayView;
import com.iflytek.elpmobile.englishweekly.talkbar.view.SearchBar;
import com.iflytek.elpmobile.englishweekly.talkbar.view.SearchThreadListPage;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;
import com.iflytek.elpmobile.utils.StringUtils;

public class ThreadSearchActivity extends BaseActivity {

    public static final String KEYWORDS = "keywords";

    // 搜索结果文字显示
    private TextView tittleTxt;

    // 返回按钮
    private ImageView backBtn;

    // 搜索栏
    private SearchBar mSearchBar;

    // 搜索结果显示布局
    private LinearLayout searchResultLayout;

    private LinearLayout emptyLayout;

    private TextView emptyTxt;

    /**
     * Static, so it is shared across instances. It is set from the intent and again on each search
     * tap, including rejected ones.
     */
    public static String searchWords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_threadsearch);
        initView();
    }

    private void initView() {
        backBtn = (ImageView) findViewById(R.id.imageViewGoBack);
        tittleTxt = (TextView) findViewById(R.id.title);
        searchResultLayout = (LinearLayout) findViewById(R.id.searchThreadLayout);
        mSearchBar = (SearchBar) findViewById(R.id.searchthread_searchbar);
        emptyLayout = (LinearLayout) findViewById(R.id.search_empty);
        emptyTxt = (TextView) findViewById(R.id.search_empty_text);
        mSearchBar.setVisibility(View.VISIBLE);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                AudioPlayView.exitPlayer();
                finish();
            }
        });
        Intent intent = getIntent();
        searchWords = intent.getStringExtra(KEYWORDS);
        // An initial search runs only when a non-empty keyword was passed; otherwise the screen
        // waits for the search bar.
        if (!StringUtils.isEmpty(searchWords)) {
            mSearchBar.setSearchWords(searchWords);
            // -1 is MATCH_PARENT, so the page fills the result layout in both directions.
            searchResultLayout.addView(new SearchThreadListPage(this),
                    new ViewGroup.LayoutParams(-1, -1));
        }
        mSearchBar.setOnSearchListener(new SearchBar.OnSearchBarClickListener() {
            @Override
            public void onSearch(String keywords) {
                searchWords = keywords;
                // Empty input and input longer than 25 characters are rejected with a toast, and
                // the old results stay on screen; exactly 25 characters pass.
                if (StringUtils.isEmpty(keywords)) {
                    CustomToast.showToast(ThreadSearchActivity.this, "请输入关键字",
                            1000);
                } else if (keywords.length() > 25) {
                    CustomToast.showToast(ThreadSearchActivity.this, "长度过长",
                            1000);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    searchResultLayout.removeAllViews();
                    searchResultLayout.addView(new SearchThreadListPage(
                            ThreadSearchActivity.this), new ViewGroup.LayoutParams(-1, -1));
                }
                // The statistics event is logged for every search tap, rejected ones included.
                StatService.onEvent(ThreadSearchActivity.this, "click_search_threads", "default");
            }

        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops any playing audio, as the back button does.
        AudioPlayView.exitPlayer();
    }

    @Override
    public void onHandleMessage(Message msg) {
        // 0x13 is 19, a different code from the 13 that other screens use for a new thread.
        switch (msg.what) {
            // 未搜到相关帖子
            case 16:
                emptyTxt.setText("未能找到与“" + searchWords + "”相关的帖子");
                emptyLayout.setVisibility(View.VISIBLE);
                tittleTxt.setText("搜到0条相关结果");
                break;
            // 搜到结果，arg1 为结果条数
            case 0x13:
                emptyLayout.setVisibility(View.GONE);
                tittleTxt.setText("搜到" + msg.arg1 + "条相关结果");
                break;
            default:
                break;
        }

    }

    @Override
    public byte activityId() {
        return 33;
    }

}
