/*
 * Shows one row of an answer report. It inflates role_ans_item_view into itself, fills in the
 * reference answer, the row's score and its ordinal from an AnswerScore, and hosts a PlayAudioView
 * for the recording. The owning page builds the row with the three-argument constructor and calls
 * setData once. It then drives playback through the continue, pause and stop wrappers, and each of
 * these relays to the PlayAudioView that setData created, so setData must run before any of them.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;

import java.math.BigDecimal;
import java.util.List;

public class RoleAnsItemView extends LinearLayout {
    private Context context;
    private View contentView;
    private TextView answerView;
    private TextView indexView;
    private TextView scoreView;
    private RelativeLayout audioContainer;
    public PlayAudioView playAudioView;
    private View dividerView;
    /**
     * handler and index are stored only for the PlayAudioView that setData creates.
     */
    private Handler handler;
    private int index;

    public RoleAnsItemView(Context context, Handler handler,
                           int index) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.role_ans_item_view, this, true);
        this.answerView = (TextView) contentView.findViewById(R.id.answer_text);
        this.indexView = (TextView) contentView.findViewById(R.id.index);
        this.scoreView = (TextView) contentView.findViewById(R.id.score);
        audioContainer = (RelativeLayout) contentView.findViewById(R.id.record_container);
        // The divider is looked up only in this constructor, so setSolidLineVisible needs a row
        // built this way.
        dividerView = contentView.findViewById(R.id.divider);
        this.handler = handler;
        this.index = index;
    }

    public RoleAnsItemView(Context context) {
        super(context);
        this.context = context;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.role_ans_item_view, this, true);
        this.answerView = (TextView) contentView.findViewById(R.id.answer_text);
        this.indexView = (TextView) contentView.findViewById(R.id.index);
        this.scoreView = (TextView) contentView.findViewById(R.id.score);
        audioContainer = (RelativeLayout) contentView.findViewById(R.id.record_container);
    }


    public void setData(AnswerScore answer, int index) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("参考答案：");
        List<String> answerData = answer.getAnswers();
        // Only the first answer is shown, with every literal "1." removed, not just a leading one;
        // for example "1.Yes" becomes "Yes".
        buffer.append(answerData.get(0).replaceAll("1\\.", ""));
        answerView.setText(buffer.toString());
        int fullScore = (int) answer.getFullScore();
        // The score is the rate over 5 times the truncated full score, rounded half-up to one
        // decimal: rate 3.7 with full score 2 gives 0.74 * 2 = 1.48, shown as 1.5.
        String scoreValStr = new BigDecimal(answer.getScoreRate() / 5.0 * fullScore).setScale(1, BigDecimal.ROUND_HALF_UP).toString();
        // A zero result would print as "0.0", so it is replaced and the label reads "0分".
        if (Float.parseFloat(scoreValStr) == 0) {
            scoreValStr = "0";
        }
        scoreView.setText(scoreValStr + "分");
        // index is zero-based, so the label shows index + 1; for example 0 becomes "第1题".
        indexView.setText("第" + (index + 1) + "题");
        // Both branches add one PlayAudioView; the first passes the constructor's index and the
        // second passes this method's parameter. Calling setData again adds another view and
        // replaces the reference held here.
        if (answer.getAudioPath() != null) {
            playAudioView = new PlayAudioView(context, answer.getAudioPath(), handler, this.index);
            audioContainer.addView(playAudioView);
        } else {
            playAudioView = new PlayAudioView(context, answer.getAudioPath(), handler, index);
            audioContainer.addView(playAudioView);
        }
        playAudioView.setAudioType(23);
    }

    public void setSolidLineVisible(boolean visible) {
        if (visible) {
            this.dividerView.setVisibility(View.VISIBLE);
        } else {
            this.dividerView.setVisibility(View.GONE);
        }
    }

    public void setIndex(String index) {
        indexView.setText(index);
    }


    /**
     * These wrappers dereference playAudioView, so setData must have run; setPause maps to
     * closeView.
     */
    public boolean getPlayState() {
        return playAudioView.getPlayState();
    }

    public void continuePlay() {
        playAudioView.continuePlay();
    }

    public void setPause() {
        playAudioView.closeView();
    }

    public void setStop() {
        playAudioView.stopPlay();
    }


}
