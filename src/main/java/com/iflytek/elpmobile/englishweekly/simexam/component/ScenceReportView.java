/*
 * Builds the report page for a scene question from a map of AnswerScore entries keyed 0..n-1. It
 * creates one RoleAnsItemView per entry and sums the full scores and the per-row scores into the
 * headline labels. Outside review mode it then asks the ExamSubmitter engine for the average
 * score, sending the computed total. All rows share one Handler whose callback is this page, so a
 * message naming one row stops the others. The lifecycle and phone-call hooks remember which row
 * was playing, close it, and later continue that same row.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.ExamSubmitter;
import com.iflytek.elpmobile.englishweekly.simexam.control.RecordControl;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ScenceReportView extends BaseContentPage implements Handler.Callback {

    private TextView fullScoreView;
    /**
     * The map is read with get(i) for i from 0 to size-1, so its keys are expected to be the
     * Integers 0..size-1; a missing key yields null, and that position is skipped.
     */
    private Map answers;
    private TextView fullScoreView2;
    private TextView questionTitleView;
    private double totalScore = 0;
    private TextView totalScoreView;
    private TextView scoreView;
    private LinearLayout answerContainer;
    private List itemViews;
    private Context context;
    String resourceDir;
    private SimexamResourceInfo resourceInfo;
    /**
     * Holds the position of the row playing at the last pause or phone call. The value -1 means
     * none, so a resume does nothing until a pause has recorded a row.
     */
    private int playingIndex = -1;
    TextView headerView;
    private boolean reviewMode;
    private LinearLayout scoreSection;
    private LinearLayout reviewSection;
    private LinearLayout averageSection;
    /**
     * Holds the formatted total. init fills it, and the average-score request then sends it, so it
     * must be computed before that request.
     */
    String scoreText = "0";

    public ScenceReportView(Context context, Map answers, boolean reviewMode) {
        super(context);
        this.context = context;
        this.answers = answers;
        this.reviewMode = reviewMode;
        initialize();
    }

    public ScenceReportView(Context context, AttributeSet attr, Map answers, boolean reviewMode) {
        super(context, attr);
        this.context = context;
        this.answers = answers;
        this.reviewMode = reviewMode;
        initialize();
    }

    private void initialize() {
        inflate(context, R.layout.simexam_scence_report_view, this);
        // The context must be an Activity whose intent carries a SimexamResourceInfo under "res";
        // its ids feed the resource directory and the average-score request.
        resourceInfo = (SimexamResourceInfo) ((Activity) context).getIntent().getSerializableExtra("res");
        resourceDir = EnglishWeeklyApplication.resourceRoot + File.separator + resourceInfo.mResId;
        // init runs before getAvageScore so that the request carries the computed total and not
        // the initial "0".
        init();
        if (!reviewMode) {
            getAvageScore();
        }
    }


    public void init() {
        itemViews = new ArrayList();
        answerContainer = (LinearLayout) findViewById(R.id.scence_container);
        totalScoreView = (TextView) findViewById(R.id.total_score);
        headerView = (TextView) findViewById(R.id.header);
        fullScoreView2 = (TextView) findViewById(R.id.full_score2);
        questionTitleView = (TextView) findViewById(R.id.question_title);

        scoreSection = (LinearLayout) findViewById(R.id.score_section);
        reviewSection = (LinearLayout) findViewById(R.id.self_view_section);
        averageSection = (LinearLayout) findViewById(R.id.avage_score_section);
        fullScoreView = (TextView) ScenceReportView.this.findViewById(R.id.full_score);
        scoreView = (TextView) ScenceReportView.this.findViewById(R.id.score);
        // Outside review mode the score and review sections are hidden and the average section is
        // shown; in review mode the score section keeps its layout visibility.
        if (!reviewMode) {
            scoreSection.setVisibility(View.GONE);
            averageSection.setVisibility(View.VISIBLE);
            reviewSection.setVisibility(View.GONE);
        } else {
            averageSection.setVisibility(View.GONE);
            reviewSection.setVisibility(View.VISIBLE);
        }
        // One Handler serves all rows, and its messages come back to handleMessage on this page.
        Handler handler = new Handler(this);
        if (answers != null) {
            AnswerScore paragraph;
            // The title comes from entry 0, so key 0 must map to an AnswerScore.
            AnswerScore questionParagraph = (AnswerScore) answers.get(0);
            questionTitleView.setText(questionParagraph.getTitle());
            int sumScore = 0;
            for (int i = 0; i < answers.size(); i++) {
                paragraph = (AnswerScore) answers.get(i);
                if (paragraph != null) {
                    sumScore += (int) paragraph.getFullScore();
                    double score = ((AnswerScore) answers.get(i)).getScoreRate() / 5.0;
                    // Each row's share is rounded to one decimal before it is added, the same way
                    // RoleAnsItemView shows it, so the total matches the visible row scores: raw
                    // 1.48 and 0.84 add as 1.5 + 0.8 = 2.3.
                    double scoreEffect = score * (int) paragraph.getFullScore();
                    BigDecimal scoreVal = new BigDecimal(scoreEffect);
                    scoreEffect = scoreVal.setScale(1, BigDecimal.ROUND_HALF_UP)
                            .doubleValue();
                    totalScore += scoreEffect;
                    RoleAnsItemView itemView = new RoleAnsItemView(context, handler, i);
                    itemView.setData((AnswerScore) answers.get(i), i);

                    // Only the final position hides its divider; if that entry is null, no row
                    // hides it.
                    if (i == answers.size() - 1) {
                        itemView.setSolidLineVisible(false);
                    }
                    answerContainer.addView(itemView);
                    itemViews.add(itemView);
                }
            }
            fullScoreView.setText("本题满分" + sumScore + "分");
            fullScoreView2.setText("本题满分" + sumScore + "分");
            BigDecimal scoreValTemp = new BigDecimal(totalScore);
            // Rounding the sum again removes floating-point drift from adding decimals; for
            // example 0.1 + 0.2 = 0.30000000000000004 becomes 0.3, and then the text "0.3".
            double scoreVal = scoreValTemp.setScale(1, BigDecimal.ROUND_HALF_UP)
                    .doubleValue();
            scoreText = new BigDecimal(scoreVal).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
            if (Float.parseFloat(scoreText) == 0) {
                scoreText = "0";
            }
            scoreView.setText(scoreText);
            totalScoreView.setText(scoreText);
        } else {
            ((Activity) context).finish();
        }
    }


    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        // Only the row recorded by the last pause is continued, and the loop stops at the first
        // match.
        for (int i = 0; i < itemViews.size(); i++) {
            RoleAnsItemView item = (RoleAnsItemView) itemViews.get(i);
            if (item != null && playingIndex == i) {
                item.continuePlay();
                return;
            }
        }
        return;
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        // Every playing row is closed; if several were playing, playingIndex keeps the one at the
        // highest position.
        for (int i = 0; i < itemViews.size(); i++) {
            RoleAnsItemView item = (RoleAnsItemView) itemViews.get(i);
            if (item != null && item.getPlayState()) {
                playingIndex = i;
                item.setPause();
            }
        }
        return;
    }

    @Override
    public void onDestroy() {
    }


    @Override
    public void onPhoneCall() {
        super.onPhoneCall();
        // Does the same as onPause without the statistics call, so onHangUp can continue the
        // recorded row.
        for (int i = 0; i < itemViews.size(); i++) {
            RoleAnsItemView item = (RoleAnsItemView) itemViews.get(i);
            if (item != null && item.getPlayState()) {
                playingIndex = i;
                item.setPause();
            }
        }
        return;
    }

    @Override
    public void onHangUp() {
        super.onHangUp();
        // Mirrors onResume: it continues the row that onPhoneCall recorded.
        for (int i = 0; i < itemViews.size(); i++) {
            RoleAnsItemView item = (RoleAnsItemView) itemViews.get(i);
            if (item != null && playingIndex == i) {
                item.continuePlay();
                return;
            }
        }
        return;
    }

    @Override
    public void onMessage(Message msg) {
    }


    @Override
    public boolean handleMessage(Message msg) {
        // stop every item except the one that started playing
        for (int i = 0; i < itemViews.size(); i++) {
            // msg.what is compared with row positions, which equal the index each RoleAnsItemView
            // was given in init.
            if (i != msg.what) {
                RoleAnsItemView item = (RoleAnsItemView) itemViews.get(i);
                if (item != null) {
                    item.setStop();
                }
            }
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    public void getAvageScore() {
        String version = "0";
        // The version flag is "1" when RecordControl reports the new version, otherwise "0".
        if (RecordControl.isNewVersion()) {
            version = "1";
        }

        ExamSubmitter examSubmitter = (ExamSubmitter) EngineProvider.getInstance().getEngine((byte) 1);
        // The callback holds this page; the request sends the resource id, the paper id and the
        // formatted total.
        examSubmitter.requestAverageScore(resourceInfo.mResId, resourceInfo.mPaperId, scoreText, version, new ScenceScoreCallback(this));
    }

    @Override
    public void stopPlay() {
        // Stops every playing row; unlike the pause hooks, it does not record playingIndex.
        for (int i = 0; i < itemViews.size(); i++) {
            RoleAnsItemView item = (RoleAnsItemView) itemViews.get(i);
            if (item.getPlayState()) {
                item.setStop();
            }
        }
    }
}
