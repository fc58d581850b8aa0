/*
 * Builds the report page for a spoken question from a map of AnswerScore entries keyed 0..n-1. The
 * page shows the title, a score, a coloured percentage bar, the reference answer, up to three
 * explanation lines and a PlayAudioView for the recording. initialize inflates the layout and runs
 * init, which fills the views and computes scoreText. Then, outside review mode, it requests the
 * average score with that text. handleMessage writes the average into its label when it receives
 * message 2001. The lifecycle and phone-call hooks close playing audio and set a flag that
 * onResume uses to continue it.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.ExamSubmitter;
import com.iflytek.elpmobile.englishweekly.simexam.control.RecordControl;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;

import java.math.BigDecimal;
import java.util.Map;

public class SporkenReportView extends BaseContentPage implements Handler.Callback {

    private TextView questionTitleView;
    private TextView fullScoreView;
    private TextView scoreView;
    private TextView topScoreView;
    private TextView percentView;
    private TextView answerText;
    private TextView fullScoreView2;
    private TextView averageScoreView;
    private TextView explanationText;
    private ProgressBar progressBar;
    private Map answers;
    /**
     * Set when a pause or a phone call closes playing audio; onResume continues playback while it
     * is set.
     */
    private boolean wasPlaying = false;
    private PlayAudioView audioView;
    private Context context;
    private SimexamResourceInfo resourceInfo;
    private boolean reviewMode;
    private LinearLayout scoreSection;
    private LinearLayout reviewSection;
    private LinearLayout averageSection;
    /**
     * Holds the score of the last non-null entry that init processed; the average-score request
     * sends it.
     */
    private String scoreText = "0";
    Handler handler;


    public SporkenReportView(Context context, Map answers, boolean reviewMode) {
        super(context);
        this.context = context;
        this.answers = answers;
        this.reviewMode = reviewMode;
        initialize();
    }

    public SporkenReportView(Context context, AttributeSet attr, Map answers, boolean reviewMode) {
        super(context, attr);
        this.context = context;
        this.answers = answers;
        this.reviewMode = reviewMode;
        initialize();
    }

    private void initialize() {
        inflate(context, R.layout.simexam_spoken_report_view, this);
        // The context must be an Activity whose intent carries a SimexamResourceInfo under "res".
        resourceInfo = (SimexamResourceInfo) ((Activity) context).getIntent().getSerializableExtra("res");
        init();
        if (!reviewMode) {
            getAvageScore();
        }

    }


    public void init() {
        topScoreView = (TextView) findViewById(R.id.top_score);
        percentView = (TextView) findViewById(R.id.progress_precent);
        answerText = (TextView) findViewById(R.id.answer_text);
        audioView = (PlayAudioView) findViewById(R.id.avatar_text);
        explanationText = (TextView) findViewById(R.id.explanation_text);
        averageScoreView = (TextView) findViewById(R.id.average_score);
        fullScoreView2 = (TextView) findViewById(R.id.full_score2);
        questionTitleView = (TextView) findViewById(R.id.question_title);
        scoreSection = (LinearLayout) this.findViewById(R.id.score_section);
        // The title is read before the null check below, so the map must exist and key 0 must hold
        // an AnswerScore.
        String title = ((AnswerScore) answers.get(0)).getTitle();
        questionTitleView.setText(title);
        reviewSection = (LinearLayout) this.findViewById(R.id.self_view_section);
        averageSection = (LinearLayout) this.findViewById(R.id.avage_score_section);
        fullScoreView = (TextView) SporkenReportView.this.findViewById(R.id.full_score);
        scoreView = (TextView) SporkenReportView.this.findViewById(R.id.score);
        audioView.setAudioType(22);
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
        // This Handler is handed to the audio view, and its messages arrive in handleMessage.
        handler = new Handler(this);
        if (answers != null) {
            AnswerScore paragraph;
            int sumScore = 0;
            // Every entry writes to the same views, so with several entries the score, bar,
            // percent and audio show the last non-null one, while sumScore adds all full scores.
            for (int i = 0; i < answers.size(); i++) {
                paragraph = (AnswerScore) answers.get(i);
                if (paragraph != null) {
                    sumScore += (int) paragraph.getFullScore();
                    initProgress(paragraph);
                    double score = ((AnswerScore) answers.get(i)).getScoreRate() / 5.0;
                    double scoreEffect = score * (int) paragraph.getFullScore();
                    // Uses the same formula as the scene rows: rate 4 with full score 3 gives 0.8
                    // * 3 = 2.4, shown as "2.4"; a zero result becomes "0".
                    scoreText = new BigDecimal(scoreEffect).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
                    if (Float.parseFloat(scoreText) == 0) {
                        scoreText = "0";
                    }
                    scoreView.setText(scoreText);
                    topScoreView.setText(scoreText);
                    percentView.setText(((AnswerScore) answers.get(i)).getPercent() + "%");
                    // setAns always reads entry 0, whatever i is.
                    setAns();
                    // The audio view gets the recording path, the shared handler and two zero
                    // arguments.
                    audioView.setMyAudio(((AnswerScore) answers.get(i)).getAudioPath(), handler, 0, 0);
                }
            }
            fullScoreView.setText("本题满分" + sumScore + "分");
            fullScoreView2.setText("本题满分" + sumScore + "分");
        } else {
            ((Activity) context).finish();
        }
    }

    public void setAns() {
        String answer = ((AnswerScore) answers.get(0)).getAnswers().get(0);
        // Keeps only the first "</br>"-separated segment, trimmed, and drops a leading "1.": "1.
        // Hello</br>2. Bye" gives "Hello". Text without "</br>" is shown unchanged.
        if (answer != null && answer.contains("</br>")) {
            String[] strs = answer.split("</br>");
            if (strs != null && strs.length > 0) {
                answer = strs[0].trim();
                if (answer.indexOf("1.") == 0) {
                    // replaceFirst takes a regex in which "." matches any character, but the
                    // indexOf check ensures the first match is the leading "1.".
                    answer = answer.replaceFirst("1.", "").trim();
                }
            }
        }
        answerText.setText(answer);
        String explainationText = ((AnswerScore) answers.get(0)).getExplanations().get(0);
        // Segments are joined with newlines: "a</br>b</br>c</br>d" shows a, b and c on three
        // lines. String.split drops trailing empty segments, so a final "</br>" adds no blank
        // line.
        if (explainationText != null && explainationText.contains("</br>")) {
            String[] strs = explainationText.split("</br>");
            if (strs != null) {
                explainationText = "";
                // show at most the first three lines
                if (strs.length < 4) {
                    for (int j = 0; j < strs.length; j++) {
                        if (j != strs.length - 1)
                            explainationText += strs[j] + "\n";
                        else
                            explainationText += strs[j];
                    }

                } else {
                    for (int j = 0; j < 3; j++) {
                        if (j != 2)
                            explainationText += strs[j] + "\n";
                        else
                            explainationText += strs[j];
                    }
                }
            }
        }
        this.explanationText.setText(explainationText
        );
    }

    public void initProgress(AnswerScore paragraph) {
        // All three styles are loaded on each call, and one of them is chosen below.
        Drawable greenStyle = getResources().getDrawable(R.drawable.score_progress_green);
        Drawable yellowStyle = getResources().getDrawable(R.drawable.score_progress_yellow);
        Drawable redStyle = getResources().getDrawable(R.drawable.score_progress_red);
        progressBar = (ProgressBar) findViewById(R.id.process);
        progressBar.setProgress(0);
        int process = 0;
        if (paragraph != null) {
            try {
                // A percent that does not parse leaves process at 0, which selects the green
                // style.
                process = Integer.parseInt(paragraph.getPercent());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The bands are 0-49 green, 50-79 yellow and 80-100 red, so 65 selects yellow; a value
        // outside 0-100 keeps the bar's current drawable.
        if (process >= 0 && process < 50) {
            progressBar.setProgressDrawable(greenStyle);
        } else if (process >= 50 && process < 80) {
            progressBar.setProgressDrawable(yellowStyle);
        } else if (process >= 80 && process <= 100) {
            progressBar.setProgressDrawable(redStyle);
        }
        progressBar.setProgress(process);
        return;
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onResume() {
        StatService.onResume(this);
        // Playback continues only if a pause or a phone call closed audio that was playing.
        if (wasPlaying) {
            audioView.continuePlay();
            return;
        }
    }

    @Override
    public void onPause() {
        StatService.onPause(this);
        // audioView is null-checked here, while stopPlay and onResume dereference it directly.
        if (audioView != null && audioView.getPlayState()) {
            wasPlaying = true;
            audioView.closeView();
        }
        return;
    }

    @Override
    public void onDestroy() {
    }


    @Override
    public void onPhoneCall() {
        super.onPhoneCall();
        if (audioView != null && audioView.getPlayState()) {
            wasPlaying = true;
            audioView.closeView();
        }
        return;
    }

    @Override
    public void onHangUp() {
        // Only the base behaviour runs here; audio closed by onPhoneCall continues on the next
        // onResume.
        super.onHangUp();
    }

    @Override
    public void onMessage(Message msg) {
    }

    public void getAvageScore() {
        String version = "0";
        // The version flag is "1" when RecordControl reports the new version, otherwise "0".
        if (RecordControl.isNewVersion()) {
            version = "1";
        }
        ExamSubmitter examSubmitter = (ExamSubmitter) EngineProvider.getInstance().getEngine((byte) 1);
        // The callback holds this page; the request sends the resource id, the paper id and
        // scoreText.
        examSubmitter.requestAverageScore(resourceInfo.mResId, resourceInfo.mPaperId, scoreText, version, new SporkenScoreCallback(this));
    }

    @Override
    public void stopPlay() {
        // Stops only audio that is playing and leaves wasPlaying unchanged.
        if (audioView.getPlayState()) {
            audioView.stopPlay();
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only message 2001 is handled. Its obj must be the average score as a String, which is
        // appended after a comma. Returning false lets the Handler also run its own handleMessage.
        switch (msg.what) {
            case 2001:
                averageScoreView.setText(",平均成绩" + (String) msg.obj + "分");
                break;
        }
        return false;
    }

}
