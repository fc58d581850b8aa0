/*
 * Shows the report after a simulated exam. It totals the current exam's scores, builds one report
 * page per group in the exam's score map, and forwards lifecycle, phone-call and playback-stop
 * events to those pages. loadReports walks the score map twice: first to sum the scores, then to
 * create pages chosen by the topic type of each group's first answer. Only when the map holds more
 * than one group does showScorePanel display the total, submit it through engine 1 and pick a
 * comment; the average text then arrives through handleMessage.
 */
package com.iflytek.elpmobile.englishweekly.simexam;

import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.ExamSubmitter;
import com.iflytek.elpmobile.englishweekly.simexam.component.MyScrollView;
import com.iflytek.elpmobile.englishweekly.simexam.component.ReadReportView;
import com.iflytek.elpmobile.englishweekly.simexam.component.ScenceReportView;
import com.iflytek.elpmobile.englishweekly.simexam.component.SporkenReportView;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.weeklyframework.exam.manager.ExamManager;
import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;
import com.iflytek.elpmobile.weeklyframework.exam.model.TopicType;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SimExamReportActivity extends BaseActivity implements
        Callback, OnClickListener
{

    /**
     * Both totals accumulate in loadReports, which runs once per onCreate; totalScore sums
     * per-answer scores already rounded to one decimal.
     */
    private double totalFullScore = 0;
    private double totalScore = 0;
    /**
     * Report pages in creation order; the event forwarders below walk this list.
     */
    private List pages = new ArrayList<BaseContentPage>();
    private BaseContentPage currentPage;
    /**
     * Each value is read as a map keyed by Integer 0 to size-1 holding AnswerScore items;
     * iteration follows insertion order.
     */
    private LinkedHashMap resultMap;
    private ImageView backButton;
    private TextView titleView;
    private LinearLayout reportContainer;
    private LinearLayout scoreLayout;
    MyScrollView scrollView;
    LinearLayout pagerLayout;

    private TextView scoreView;
    private TextView fullScoreView;
    private TextView messageView;
    private TextView commentView;
    /**
     * Created with this activity as its Callback, so messages sent to it land in handleMessage.
     */
    Handler handler;

    private SimexamResourceInfo resourceInfo;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sim_exam_report);
        // The "res" extra must be present, since its name is used for the title just below.
        resourceInfo = (SimexamResourceInfo) this.getIntent().getSerializableExtra(
                "res");
        handler = new Handler(this);
        backButton = (ImageView)findViewById(R.id.img_back);
        titleView = (TextView)findViewById(R.id.tv_title);
        reportContainer = (LinearLayout) findViewById(R.id.layout_report_container);
        scrollView = (MyScrollView) findViewById(R.id.layout_pager_container);
        pagerLayout = (LinearLayout) findViewById(R.id.sv_exam_pager);
        scoreLayout = (LinearLayout) findViewById(R.id.layout_score_container);
        backButton.setOnClickListener(this);
        titleView.setText(resourceInfo.mResName);
        loadReports();
    }
    
    private void loadReports()
    {
        // First pass: sums full and earned scores over every answer in every non-null group.
        resultMap = ExamManager.getInstance().getCurrentExam().getScoreMap();
        if (resultMap != null)
        {
            for (Iterator i = resultMap.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                Map map = (Map) entry.getValue();
                if (map == null)
                {
                    continue;
                }
                // Reads each answer by Integer key j, so every key from 0 to size-1 must be
                // present.
                for (int j = 0; j < map.size(); j++)
                {
                    totalFullScore += ((AnswerScore) map.get(j)).getFullScore();
                    // An answer earns scoreLevel/5 of its full score, rounded to one decimal. For
                    // example, level 3 of full score 7 gives 4.199..., stored as 4.2.
                    totalScore += Double.parseDouble(formatScore(((AnswerScore) map.get(j)).getScoreLevel()
                            / 5.0
                            * ((AnswerScore) map.get(j)).getFullScore()));
                }
            }
        }
        resultMap = ExamManager.getInstance().getCurrentExam().getScoreMap();
        if (resultMap != null)
        {
            // The score panel and its submission appear only for two or more groups. With one
            // group, or none, the pager area is hidden instead and pages are built without scores.
            boolean needScore = true;
            if(resultMap.size() > 1)
            {
                needScore = true;
                showScorePanel(needScore);
            }else{
                needScore = false;
                pagerLayout.setVisibility(View.GONE);
                showScorePanel(needScore);
            }
            int index = 0;
            for (Iterator i = resultMap.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry entry = (Map.Entry) i.next();
                Map map = (Map) entry.getValue();
                // The group's first answer decides its page type; groups that are null or lack an
                // answer at key 0 are skipped and not counted in index.
                AnswerScore score = map == null ? null : (AnswerScore) map.get(0);
                if (score != null)
                {
                    // RSP maps to 1 for a scene page, RTP to 2 for a spoken page and RPR to 3 for
                    // a reading page; other types map to 0 and hit default.
                    switch (getTopicTypeIndexes()[score.getTopicType()
                            .ordinal()])
                    {
                        case 1:
                            currentPage = new ScenceReportView(this,
                                    (Map) entry.getValue(), needScore);
                            break;
                        case 2:
                            currentPage = new SporkenReportView(this,
                                    (Map) entry.getValue(), needScore);
                            break;
                        case 3:
                            currentPage = new ReadReportView(this,
                                    (Map) entry.getValue(), needScore);
                            break;
                        default:
                            break;
                    }
                    pages.add(currentPage);
                    reportContainer.addView(currentPage);
                    // Adds a 20-pixel white separator after each page but the last; index counts
                    // only pages built, while the bound counts all groups.
                    if(index < (resultMap.size() - 1))
                    {
                        View view = new View(this);
                        view.setBackgroundColor(0xFFFFFFFF);
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 20);
                        view.setLayoutParams(params);
                        reportContainer.addView(view);
                    }
                    index++;
                }
            }
        }

    }

    private void showScorePanel(boolean needScore)
    {
        if (needScore)
        {
            scoreLayout.setVisibility(View.VISIBLE);
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The panel height is OSUtils.getScreenHeight() minus 270, or minus 120 when the
            // display reports exactly 480 pixels tall; a reported 1280 gives a 1010 panel.
            int bottomHeight = 270;
            if(dm.heightPixels == 480)
            {
                bottomHeight = 120;
            }
            LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(OSUtils.getScreenHeight() - bottomHeight));
            scoreLayout.setLayoutParams(lp);
            scoreView = (TextView) findViewById(R.id.tv_score);
            fullScoreView = (TextView) findViewById(R.id.tv_manfen);
            commentView = (TextView) findViewById(R.id.tv_exam_result_comment);
            messageView = (TextView) findViewById(R.id.tv_message);
            scoreView.setText(formatScore(totalScore) + "分");
            fullScoreView.setText("满分 " + (int) totalFullScore
                    + "分");

            ExamSubmitter examSubmitter = (ExamSubmitter) EngineProvider.getInstance()
                    .getEngine((byte) 1);
            // Submits totalScore through String.valueOf, not formatScore, so the sent text is not
            // rounded to one decimal.
            examSubmitter.submitScore(resourceInfo.mResId,
                    resourceInfo.mPaperId, String.valueOf(totalScore), "1",
                    new ReportCallback(this));

            // The percentage is truncated toward zero: 44.5 out of 50 gives 89 and the second
            // comment. A zero total over a zero full score gives NaN, which casts to 0.
            int pos = (int) (totalScore/totalFullScore*100);
            if (pos >= 90)
            {
                commentView.setText("同学同学请收下我膝盖。");
            } else if (pos >= 80)
            {
                commentView.setText("您已击败很多很多很多同学。");
            } else if (pos >= 70)
            {
                commentView.setText("成绩不错，继续努力吧。");
            } else if (pos >= 60)
            {
                commentView.setText("及格了(￣.￣) 多练练，分还能上去！");
            } else if (pos >= 50)
            {
                commentView.setText("离及格很近了，再来一遍怎么样？");
            } else
            {
                commentView.setText("得分不如人意，同学还需努力。");
            }
            
            // Both listeners get this activity; the touch listener also receives bottomHeight, the
            // same value used for the panel height.
            scrollView.setOnScrollListener(new ScoreScrollListener(this));
            
            scoreLayout.setOnTouchListener(new ScorePanelTouchListener(this, bottomHeight));
        }
    }

    private static String formatScore(double score)
    {
        BigDecimal bd = new BigDecimal(score);
        // Mode 4 is BigDecimal.ROUND_HALF_UP. The BigDecimal takes the double's exact binary
        // value, so 4.199999 becomes 4.2.
        bd = bd.setScale(1, 4);
        String result = bd.toString();
        // Any value that rounds to zero, such as 0.04, is returned as "0" rather than "0.0".
        if (Float.parseFloat(result) == 0)
        {
            result = "0";
        }
        return result;
    }
    
    @Override
    protected void onResume(){
        super.onResume();
        // Forwards each lifecycle and call event to every report page but the scene pages, in the
        // order the pages were added.
        for (int i = 0; i < pages.size(); i++)
        {
            if(pages.get(i) instanceof ScenceReportView) {
                continue;
            }
            BaseContentPage page = (BaseContentPage) pages.get(i);
            page.onResume();
        }
        // Reports the resume to the statistics service after all pages have resumed.
        StatService.onResume(this);
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        for (int i = 0; i < pages.size(); i++)
        {
            if(pages.get(i) instanceof ScenceReportView) {
                continue;
            }
            BaseContentPage page = (BaseContentPage) pages.get(i);
            page.onPause();
        }
        StatService.onPause(this);
    }
    
    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pages are torn down only after the activity's own onDestroy.
        for (int i = 0; i < pages.size(); i++)
        {
            if(pages.get(i) instanceof ScenceReportView) {
                continue;
            }
            BaseContentPage page = (BaseContentPage) pages.get(i);
            page.onDestroy();
        }
    }

    @Override
    public void onPhoneCall()
    {
        super.onPhoneCall();
        // Call start and end reach the non-scene pages only after BaseActivity's own handling.
        for (int i = 0; i < pages.size(); i++)
        {
            if(pages.get(i) instanceof ScenceReportView) {
                continue;
            }
            BaseContentPage page = (BaseContentPage) pages.get(i);
            page.onPhoneCall();
        }
    }

    @Override
    public void onHangUp()
    {
        super.onHangUp();
        for (int i = 0; i < pages.size(); i++)
        {
            if(pages.get(i) instanceof ScenceReportView) {
                continue;
            }
            BaseContentPage page = (BaseContentPage) pages.get(i);
            page.onHangUp();
        }
    }

    @Override
    public void onHandleMessage(Message msg)
    {
        super.onHandleMessage(msg);
        // Only what 24 is handled here, after BaseActivity's own handling. arg1 values 21, 22 and
        // 23 stop playback on every page except reading, spoken and scene pages respectively;
        // other arg1 values do nothing.
        switch (msg.what)
        {
            case 24:
                switch (msg.arg1)
                {
                    case 21:
                        for (int i = 0; i < pages.size(); i++)
                        {
                            if(pages.get(i) instanceof ReadReportView) {
                                continue;
                            }
                            BaseContentPage page = (BaseContentPage) pages.get(i);
                            page.stopPlay();
                        }
                        break;
                    case 22:
                        for (int i = 0; i < pages.size(); i++)
                        {
                            if(pages.get(i) instanceof SporkenReportView) {
                                continue;
                            }
                            BaseContentPage page = (BaseContentPage) pages.get(i);
                            page.stopPlay();
                        }
                        break;
                    case 23:
                        for (int i = 0; i < pages.size(); i++)
                        {
                            if(pages.get(i) instanceof ScenceReportView) {
                                continue;
                            }
                            BaseContentPage page = (BaseContentPage) pages.get(i);
                            page.stopPlay();
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public byte activityId()
    {
        return 40;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.img_back:
                finish();
                break;
        }
        
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case 1001:
                // messageView is only looked up inside showScorePanel, so this needs the score
                // panel to have been shown; obj must be a String.
                messageView.setText("    平均" + (String)msg.obj + "分");
                break;
        }
        // Returning false lets the Handler's own handleMessage run too.
        return false;
    }
    
    /**
     * Built lazily on first use and then cached for all instances.
     */
    private static int[] topicTypeIndexes;

    private static int[] getTopicTypeIndexes()
    {
        if (topicTypeIndexes != null)
        {
            return topicTypeIndexes;
        }
        // Indexed by TopicType ordinal; entries left at 0 send that type to the switch's default
        // branch.
        int[] indexes = new int[TopicType.values().length];
        try
        {
            // Catching NoSuchFieldError lets the table still build if the TopicType loaded at run
            // time lacks this constant; the same holds for the two below.
            indexes[TopicType.RPR.ordinal()] = 3;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            indexes[TopicType.RSP.ordinal()] = 1;
        } catch (NoSuchFieldError e)
        {
        }
        try
        {
            indexes[TopicType.RTP.ordinal()] = 2;
        } catch (NoSuchFieldError e)
        {
        }
        topicTypeIndexes = indexes;
        return topicTypeIndexes;
    }

}
