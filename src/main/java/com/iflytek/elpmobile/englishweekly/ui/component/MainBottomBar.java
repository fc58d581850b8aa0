/*
 * Shows a four-tab bottom navigation bar inflated from main_bottom_bar, where each tab is a
 * LinearLayout holding an icon and a label. One shared click listener maps the clicked view's id
 * to a page index. It then repaints every icon and label so only the chosen tab shows its selected
 * drawable and red text, notifies the registered IHomePageSwitchListener, and logs a StatService
 * event. The selected index is kept in a static field, so every instance shares it. The
 * constructor resets it to -1, and registering the listener immediately selects the home tab.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;

/**
 * 首页切换标签
 *
 */
public class MainBottomBar extends LinearLayout {

    /**
     * Page indices passed to IHomePageSwitchListener.onShowPage range from 0 to 3, while
     * currentPage uses -1 to mean that no tab has been selected yet.
     */
    public static final int PAGE_HOME_INDEX = 0;

    public static final int PAGE_MY_INDEX = 1;

    public static final int PAGE_TALK_BAR_INDEX = 2;

    public static final int PAGE_RANK_INDEX = 3;

    private LinearLayout mBtnHome;

    private LinearLayout mBtnMyPage;

    private LinearLayout mBtnTalkBar;

    private LinearLayout mBtnRank;

    private ImageView mHomePageImage;

    private ImageView mMyPageImage;

    private ImageView mTalkBarPageImage;

    private ImageView mRankPageImage;

    private Context mContext;

    private TextView mTextHome;

    private TextView mTextMyPage;

    private TextView mTextTalkBar;

    private TextView mTextRank;

    /**
     * Holds the selected tab index, or -1 before any selection; each click compares against it so
     * that a tap on the already selected tab is ignored.
     */
    private static int currentPage = -1;

    private final int WHITE = Color.parseColor("#ffffff");

    private final int GREEN = Color.parseColor("#9ca5b2");

    /**
     * Is told which page index to show after the selection changes, and gets no call when the
     * selected tab is tapped again.
     */
    public interface IHomePageSwitchListener {
        void onShowPage(int pageIndex);
    }

    private IHomePageSwitchListener pageSwitchListener;

    /**
     * Each branch follows the same order: it updates currentPage, sets every icon to its _sel or
     * _nor drawable, and colors the chosen label rgb(255,83,73) and the rest rgb(139,139,139).
     * Only then does it notify the listener and log the event, so onShowPage already sees the new
     * index in currentPage.
     */
    private View.OnClickListener btnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.mainmenu_home:
                    // Skips everything, including the listener and the analytics event, when home
                    // is already selected; for example, with currentPage at 0 a click on home does
                    // nothing.
                    if (currentPage != PAGE_HOME_INDEX) {
                        currentPage = PAGE_HOME_INDEX;

                        mHomePageImage.setImageResource(R.drawable.ic_hp_homepage_sel);
                        mMyPageImage.setImageResource(R.drawable.ic_hp_mine_nor);
                        mTalkBarPageImage.setImageResource(R.drawable.ic_hp_bar_nor);
                        mRankPageImage.setImageResource(R.drawable.ic_hp_rankings_nor);
                        mTextHome.setTextColor(Color.rgb(255,83,73));
                        mTextMyPage.setTextColor(Color.rgb(139,139,139));
                        mTextRank.setTextColor(Color.rgb(139,139,139));
                        mTextTalkBar.setTextColor(Color.rgb(139,139,139));
                        // The listener is optional, so without one only the visuals change.
                        if (pageSwitchListener != null) {
                            pageSwitchListener.onShowPage(currentPage);
                        }
                        //百度统计
                        StatService.onEvent(mContext, "click_homepage", "default");
                    }
                    break;

                case R.id.mainmenu_mypage:
                    if (currentPage != PAGE_MY_INDEX) {
                        currentPage = PAGE_MY_INDEX;

                        mHomePageImage.setImageResource(R.drawable.ic_hp_homepage_nor);
                        mMyPageImage.setImageResource(R.drawable.ic_hp_mine_sel);
                        mTalkBarPageImage.setImageResource(R.drawable.ic_hp_bar_nor);
                        mRankPageImage.setImageResource(R.drawable.ic_hp_rankings_nor);
                        mTextHome.setTextColor(Color.rgb(139,139,139));
                        mTextMyPage.setTextColor(Color.rgb(255,83,73));
                        mTextRank.setTextColor(Color.rgb(139,139,139));
                        mTextTalkBar.setTextColor(Color.rgb(139,139,139));
                        if (pageSwitchListener != null) {
                            pageSwitchListener.onShowPage(currentPage);
                        }
                        // Each tab logs its own event id with the label "default".
                        StatService.onEvent(mContext, "click_mypage", "default");
                    }

                    break;

                case R.id.mainmenu_talkbar:
                    if (currentPage != PAGE_TALK_BAR_INDEX) {
                        currentPage = PAGE_TALK_BAR_INDEX;

                        mHomePageImage.setImageResource(R.drawable.ic_hp_homepage_nor);
                        mMyPageImage.setImageResource(R.drawable.ic_hp_mine_nor);
                        mTalkBarPageImage.setImageResource(R.drawable.ic_hp_bar_sel);
                        mRankPageImage.setImageResource(R.drawable.ic_hp_rankings_nor);
                        mTextHome.setTextColor(Color.rgb(139,139,139));
                        mTextMyPage.setTextColor(Color.rgb(139,139,139));
                        mTextTalkBar.setTextColor(Color.rgb(255,83,73));
                        mTextRank.setTextColor(Color.rgb(139,139,139));
                        if (pageSwitchListener != null) {
                            pageSwitchListener.onShowPage(currentPage);
                        }
                        StatService.onEvent(mContext, "click_talkbar", "default");
                    }

                    break;

                case R.id.mainmenu_rank:
                    if (currentPage != PAGE_RANK_INDEX) {
                        currentPage = PAGE_RANK_INDEX;

                        mHomePageImage.setImageResource(R.drawable.ic_hp_homepage_nor);
                        mMyPageImage.setImageResource(R.drawable.ic_hp_mine_nor);
                        mTalkBarPageImage.setImageResource(R.drawable.ic_hp_bar_nor);
                        mRankPageImage.setImageResource(R.drawable.ic_hp_rankings_sel);
                        mTextHome.setTextColor(Color.rgb(139,139,139));
                        mTextMyPage.setTextColor(Color.rgb(139,139,139));
                        mTextTalkBar.setTextColor(Color.rgb(139,139,139));
                        mTextRank.setTextColor(Color.rgb(255,83,73));
                        if (pageSwitchListener != null) {
                            pageSwitchListener.onShowPage(currentPage);
                        }
                        StatService.onEvent(mContext, "click_rank", "default");
                    }

                    break;
            }
        }
    };

    public MainBottomBar(Context context) {
        this(context, null);
    }

    public MainBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // Resets the shared static selection so that a newly inflated bar still accepts the first
        // click on home, even if an earlier bar left currentPage at 0.
        currentPage = -1;
        initUI();
    }

    /**
     * Inflates the layout into this view itself and caches the four tab containers, icons and
     * labels. The click handler relies on all of these fields being non-null, so the layout must
     * contain every id looked up here.
     */
    private void initUI() {
        LayoutInflater.from(mContext).inflate(R.layout.main_bottom_bar, this);

        mBtnHome = (LinearLayout) findViewById(R.id.mainmenu_home);
        mBtnMyPage = (LinearLayout) findViewById(R.id.mainmenu_mypage);
        mBtnTalkBar = (LinearLayout) findViewById(R.id.mainmenu_talkbar);
        mBtnRank = (LinearLayout) findViewById(R.id.mainmenu_rank);
        mHomePageImage = (ImageView) findViewById(R.id.mainmenu_home_image);
        mMyPageImage = (ImageView) findViewById(R.id.mainmenu_mypage_image);
        mRankPageImage = (ImageView) findViewById(R.id.mainmenu_rank_image);
        mTalkBarPageImage = (ImageView) findViewById(R.id.mainmenu_talkbar_image);
        mTextHome = (TextView) findViewById(R.id.text_home);
        mTextMyPage = (TextView) findViewById(R.id.text_mypage);
        mTextRank = (TextView) findViewById(R.id.text_rank);
        mTextTalkBar = (TextView) findViewById(R.id.text_talkbar);
        mBtnHome.setOnClickListener(btnClickListener);
        mBtnMyPage.setOnClickListener(btnClickListener);
        mBtnTalkBar.setOnClickListener(btnClickListener);
        mBtnRank.setOnClickListener(btnClickListener);
    }

    /**
     * Stores the listener and then simulates a tap on home, so the caller receives onShowPage(0)
     * right away and home is drawn as selected. A second call does not repeat the callback,
     * because currentPage is already 0.
     */
    public void setPageSwithListener(IHomePageSwitchListener l) {
        pageSwitchListener = l;

        // 模拟点击事件
        mBtnHome.performClick();
    }
}
