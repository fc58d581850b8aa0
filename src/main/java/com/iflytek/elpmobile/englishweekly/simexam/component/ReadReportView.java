/*
 * Shows a read-aloud report built from scoreMap, whose Integer keys 0 to size-1 map to AnswerScore
 * entries. initLayout inflates the page and reads the SimexamResourceInfo from the hosting
 * Activity's intent. initView then binds views and picks the score or review panel, and initData
 * fills scores, progress bars, audio buttons and per-word colors. Outside review mode, the
 * computed score is then sent with a request for an average score. The original-audio and my-audio
 * PlayAudioViews report clicks to audioHandler with what 0 and 1, and handleMessage stops the
 * other one. Lifecycle and phone-call callbacks pause, resume or stop the players through
 * audioViews.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.SimexamResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.ExamSubmitter;
import com.iflytek.elpmobile.englishweekly.simexam.control.RecordControl;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseContentPage;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.ResultScore;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.SentenceScore;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn.WordScore;
import com.iflytek.elpmobile.weeklyframework.exam.model.AnswerScore;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 朗读报告页面
public class ReadReportView extends BaseContentPage implements Handler.Callback
{
    private Context context;

    private TextView accuracyText;
    private ProgressBar firstProgress;
    private TextView fluencyText;
    private ProgressBar secondProgress;
    private TextView fullScoreLabel;
    private TextView fullScoreText;
    private TextView completenessText;
    private ProgressBar thirdProgress;
    private PlayAudioView myAudioView;
    /**
     * Raw map from Integer index to AnswerScore. initData reads keys 0 to size-1 and finishes the
     * Activity when the map is null.
     */
    private Map scoreMap;
    private TextView scoreLabel;
    private PlayAudioView originalAudioView;
    private TextView scoreValue;
    /**
     * Formatted score of the last entry handled by setData; getAvageScore submits this text.
     */
    private String scoreString;
    TextView tipText;
    private TextView sentenceText;

    private SimexamResourceInfo resourceInfo;
    /**
     * The two audio views, added once per scoreMap entry, so n entries give 2n references
     * alternating original and my audio.
     */
    List audioViews;

    /**
     * Index recorded by onPause for onResume to resume; -1 until a playing view is found.
     */
    private int playingIndex = -1;

    private TextView titleText;

    private Handler audioHandler;

    private LinearLayout scoreLayout;
    private LinearLayout replayLayout;
    private LinearLayout reviewLayout;

    /**
     * True shows the review panel and skips the average-score request; false shows the score
     * panel.
     */
    private boolean reviewMode;
    private String resourceDir;

    public ReadReportView(Context context, AttributeSet attrs, Map scoreMap, boolean reviewMode)
    {
        super(context, attrs);
        this.context = context;
        this.scoreMap = scoreMap;
        this.reviewMode = reviewMode;

        initLayout();
    }

    public ReadReportView(Context context, Map scoreMap, boolean reviewMode)
    {
        super(context);
        this.context = context;
        this.scoreMap = scoreMap;
        this.reviewMode = reviewMode;

        initLayout();
    }

    private void initLayout()
    {
        LayoutInflater.from(context).inflate(2130903142, this, true);
        // The context must be an Activity whose intent carries a Serializable "res" extra. Without
        // it, resourceInfo is null and the next line throws.
        resourceInfo = (SimexamResourceInfo) ((Activity) context).getIntent().getSerializableExtra("res");
        resourceDir = EnglishWeeklyApplication.resourcePath + File.separator + resourceInfo.mResId;

        // initData needs the views bound by initView, and getAvageScore needs the scoreString set
        // in initData, so this order must hold.
        initView();
        initData();

        if (!reviewMode)
        {
            getAvageScore();
        }
    }

    public void initView()
    {
        audioHandler = new Handler(this);
        audioViews = new ArrayList();
        scoreLabel = (TextView)findViewById(R.id.readreport_ave_score);
        completenessText = (TextView)findViewById(R.id.report_sentence_complete);
        accuracyText = (TextView)findViewById(R.id.report_sentence_accry);
        fluencyText = (TextView)findViewById(R.id.report_sentence_fluency);
        originalAudioView = (PlayAudioView)findViewById(R.id.play_original_audio);
        myAudioView = (PlayAudioView)findViewById(R.id.play_my_audio);
        // Both buttons pass audio type 21 to the broadcast that sendPlayMsg sends.
        originalAudioView.setAudioType(21);
        myAudioView.setAudioType(21);
        tipText = (TextView)findViewById(R.id.report_tip_text);
        fullScoreLabel = (TextView)findViewById(R.id.report_average_score);
        sentenceText = (TextView)findViewById(R.id.report_every_sentence);
        sentenceText.setMovementMethod(ScrollingMovementMethod.getInstance());
        replayLayout = (LinearLayout)findViewById(R.id.report_replay_linear);
        reviewLayout = (LinearLayout)findViewById(R.id.report_review_linear);
        scoreLayout = (LinearLayout)findViewById(R.id.report_score_linear);

        titleText = (TextView)findViewById(R.id.report_title_content);
        fullScoreText = (TextView)findViewById(R.id.report_once_fullscore);
        scoreValue = (TextView)findViewById(R.id.report_once_score);

        // Review mode leaves replayLayout at its layout default.
        if (!reviewMode)
        {
            replayLayout.setVisibility(View.GONE);
            scoreLayout.setVisibility(View.VISIBLE);
            reviewLayout.setVisibility(View.GONE);
        }
        else
        {
            scoreLayout.setVisibility(View.GONE);
            reviewLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each entry rewrites the same views, so the last entry's score, bars, audio and sentence stay
     * visible. totalScore, by contrast, sums the full scores of all entries.
     */
    public void initData()
    {
        if (scoreMap != null)
        {
            titleText.setText(((AnswerScore)scoreMap.get(0)).getTitle());
        }
        else
        {
            ((Activity) context).finish();
            return;
        }

        int totalScore = 0;

        for (int i = 0; i < scoreMap.size(); i++)
        {
            if (scoreMap != null)
            {
                AnswerScore score = (AnswerScore)scoreMap.get(i);
                // Each full score is truncated before summing: full scores 2.5 and 3.0 give 5, not
                // 5.5.
                totalScore += (int) score.getFullScore();

                setData((AnswerScore)scoreMap.get(i));
                initProgress((AnswerScore)scoreMap.get(i));
                // The what values 0 and 1 match the two views' first positions in audioViews,
                // which handleMessage relies on.
                originalAudioView.setAnsAudio(audioHandler, 0, score.getAnswerAudioPath());

                myAudioView.setMyAudio(((AnswerScore)scoreMap.get(i)).getMyAudioPath(), audioHandler, 1);
                audioViews.add(originalAudioView);
                audioViews.add(myAudioView);

                if (score.getSentences() != null)
                {
                    // Only the first sentence is shown. The coloring below works on whatever text
                    // sentenceText holds at this point.
                    sentenceText.setText((CharSequence)score.getSentences().get(0));
                }

                // init score text
                if (((AnswerScore)scoreMap.get(i)).getResultScore() != null)
                {
                    TextView tv = sentenceText;
                    ResultScore result = ((AnswerScore)scoreMap.get(i)).getResultScore();

                    if (result.Sentences == null || result.Sentences.size() <= 0)
                    {
                        // Skips only the coloring; the totals, scores and audio for this entry are
                        // already set.
                        continue;
                    }

                    String text = tv.getText().toString();
                    SpannableString sp = new SpannableString(text);
                    // Word content is matched against the lower-cased text, and the spans apply to
                    // the original text at the same offsets.
                    String lowerText = text.toLowerCase();
                    // The search position carries across all sentences, so words must appear in
                    // text order.
                    int pos = 0;
                    int color = 0xFFFF4C1C;

                    for (SentenceScore s : (List<SentenceScore>) result.Sentences)
                    {
                        if (s.Words == null || s.Words.size() <= 0)
                        {
                            continue;
                        }

                        for (WordScore c : (List<WordScore>) s.Words)
                        {
                            // A word that is not found sets pos to -1. indexOf treats a negative
                            // start as 0, so the next word is searched from the beginning again.
                            pos = lowerText.indexOf(c.Content, pos);

                            if (pos < 0)
                            {
                                Log.e("tip", "\"" + lowerText +
                                        "\" don't contain word:\"" + c.Content + "\"");
                                continue;
                            }

                            // Below 2, 2 to below 4, and 4 to 5 each get their own color. A score
                            // above 5 keeps the previous word's color.
                            if (c.Score < 2)
                            {
                                color = 0xFFFF4C1C;
                            }
                            else
                            {
                                if (c.Score >= 2 && c.Score < 4)
                                {
                                    color = 0xFFFFA61B;
                                }
                                else
                                {
                                    if (c.Score >= 4 && c.Score <= 5)
                                    {
                                        color = 0xFF00CD99;
                                    }
                                }
                            }

                            // The span normally covers the word plus one following character.
                            // Example: in text "i am" (length 4), "i" at 0 gives 0+1+1=2, not over
                            // 4, so the span is 0 to 2 and pos becomes 2. Then "am" at 2 gives
                            // 2+2+1=5, which is over 4, so the span is 2 to 4 and pos becomes 4.
                            if (c.Content.length() + pos + 1 > lowerText.length())
                            {
                                sp.setSpan(new ForegroundColorSpan(color),
                                        pos, pos + c.Content.length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                pos = c.Content.length() + pos;
                            }
                            else
                            {
                                sp.setSpan(new ForegroundColorSpan(color),
                                        pos, pos + c.Content.length() + 1,
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                pos = c.Content.length() + 1 + pos;
                            }
                        }
                    }

                    tv.setText(sp);
                }
            }
        }


        fullScoreText.setText("本题满分" + totalScore + "分");
        fullScoreLabel.setText("本题满分" + totalScore + "分");
    }

    /**
     * Fills the accuracy, completeness and fluency bars. Each bar gets its own Drawable objects
     * rather than sharing one instance.
     */
    public void initProgress(final AnswerScore score)
    {
        final Drawable lowDrawable = getResources().getDrawable(2130837980);
        final Drawable midDrawable = getResources().getDrawable(2130837981);
        final Drawable highDrawable = getResources().getDrawable(2130837979);
        final Drawable lowDrawable2 = getResources().getDrawable(2130837980);
        final Drawable midDrawable2 = getResources().getDrawable(2130837981);
        final Drawable highDrawable2 = getResources().getDrawable(2130837979);
        final Drawable lowDrawable3 = getResources().getDrawable(2130837980);
        final Drawable midDrawable3 = getResources().getDrawable(2130837981);
        final Drawable highDrawable3 = getResources().getDrawable(2130837979);

        firstProgress = (ProgressBar)findViewById(R.id.report_progress_once);
        secondProgress = (ProgressBar)findViewById(R.id.report_progress_once_double);
        thirdProgress = (ProgressBar)findViewById(R.id.report_progress_once_triple);

        firstProgress.setProgress(0);

        double accuracyStrDouble = .0;
        double completenessStrDouble = .0;
        double fluencyStrDouble = .0;

        // A null score or unparseable text leaves the value at 0, which selects the low drawable.
        if (score != null)
        {
            try
            {
                accuracyStrDouble = Double.parseDouble(score.getAccuracy());
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();

                accuracyStrDouble = .0;
            }

            try
            {
                completenessStrDouble = Double.parseDouble(score.getCompleteness());
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();

                completenessStrDouble = .0;
            }

            try
            {
                fluencyStrDouble = Double.parseDouble(score.getFluency());
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();

                fluencyStrDouble = .0;
            }
        }

        // [0,50) selects low, [50,80) mid and [80,100] high; values outside 0 to 100 keep the
        // current drawable. Example: accuracy "79.9" picks mid and shows progress 79 after
        // truncation.
        if (accuracyStrDouble >= .0 && accuracyStrDouble < 50)
        {
            firstProgress.setProgressDrawable(lowDrawable);
        }
        else
        {
            if (accuracyStrDouble >= 50 && accuracyStrDouble < 80)
            {
                firstProgress.setProgressDrawable(midDrawable);
            }
            else
            {
                if (accuracyStrDouble >= 80 && accuracyStrDouble <= 100)
                {
                    firstProgress.setProgressDrawable(highDrawable);
                }
            }
        }

        firstProgress.setProgress((int)accuracyStrDouble);
        secondProgress.setProgress(0);

        if (completenessStrDouble >= .0 && completenessStrDouble < 50)
        {
            secondProgress.setProgressDrawable(lowDrawable2);
        }
        else
        {
            if (completenessStrDouble >= 50 && completenessStrDouble < 80)
            {
                secondProgress.setProgressDrawable(midDrawable2);
            }
            else
            {
                if (completenessStrDouble >= 80 && completenessStrDouble <= 100)
                {
                    secondProgress.setProgressDrawable(highDrawable2);
                }
            }
        }

        secondProgress.setProgress((int)completenessStrDouble);
        thirdProgress.setProgress(0);

        if (fluencyStrDouble >= .0 && fluencyStrDouble < 50)
        {
            thirdProgress.setProgressDrawable(lowDrawable3);
        }
        else
        {
            if (fluencyStrDouble >= 50 && fluencyStrDouble < 80)
            {
                thirdProgress.setProgressDrawable(midDrawable3);
            }
            else
            {
                if (fluencyStrDouble >= 80 && fluencyStrDouble <= 100)
                {
                    thirdProgress.setProgressDrawable(highDrawable3);
                }
            }
        }

        thirdProgress.setProgress((int) fluencyStrDouble);
    }

    /**
     * The score is treated as out of 5 and scaled to the truncated full score. Example: score 4.26
     * with full score 3 gives 4.26/5.0*3=2.556, shown as "2.6".
     */
    public void setData(AnswerScore score)
    {
        double sco = 0;
        int integer = (int)score.getFullScore();
        sco = score.getScore() / 5.0 * integer;
        // new BigDecimal(double) keeps the exact binary value, so half-up rounding to one decimal
        // acts on that value.
        scoreString = new BigDecimal(sco).setScale(1,BigDecimal.ROUND_HALF_UP).toString();
        // Any value that rounds to 0.0 is shown as "0" instead.
        if(Float.parseFloat(scoreString) == .0f)
        {
            scoreString = "0";
        }
        scoreValue.setText(scoreString);
        scoreLabel.setText(scoreString);
        completenessText.setText(score.getCompleteness() + "%");
        accuracyText.setText(score.getAccuracy() + "%");
        fluencyText.setText(score.getFluency() + "%");
    }

    @Override
    public void onRefresh()
    {

    }

    /**
     * Pauses every playing view through closeView and remembers the last playing index. Because
     * audioViews repeats references, that index may point to the same object as an earlier one.
     */
    @Override
    public void onPause()
    {
        StatService.onPause(this);

        for (int i = 0; i < audioViews.size(); i++)
        {
            if (((PlayAudioView)audioViews.get(i)).getPlayState())
            {
                playingIndex = i;
                ((PlayAudioView)audioViews.get(i)).closeView();
            }
        }
    }

    @Override
    public void onResume()
    {
        // Resumes only the remembered index, and continuePlay does nothing unless that view was
        // paused by closeView.
        StatService.onResume(this);

        for (int i = 0; i < audioViews.size(); i++)
        {
            if (i != playingIndex)
            {
                continue;
            }

            ((PlayAudioView)audioViews.get(i)).continuePlay();
        }
    }

    /**
     * Stops only the views whose player reports playing at this moment.
     */
    @Override
	public void stopPlay()
	{
    	for (int i = 0; i < audioViews.size(); i++)
		{
			if (((PlayAudioView)audioViews.get(i)).getPlayState())
			{
				((PlayAudioView)audioViews.get(i)).stopPlay();
			}
		}
	}

    @Override
	public void onPhoneCall()
	{
		super.onPhoneCall();
		// closeView pauses only the views that are playing and marks them for continuePlay.
		for (int i = 0; i < audioViews.size(); i++)
		{
			((PlayAudioView) audioViews.get(i)).closeView();
		}
	}

	@Override
	public void onHangUp()
	{
		super.onHangUp();
	}

	@Override
    public void onDestroy()
    {
    }

    @Override
    public void onMessage(Message paramMessage)
    {

    }

    /**
     * Stops every view except the one that sent what. Example with two entries: audioViews is
     * [original, mine, original, mine]. what 0 skips index 0 and index 2 (the same object) and
     * stops the my-audio view at 1 and 3. The reference check keeps the sender's duplicate from
     * being stopped.
     */
    @Override
    public boolean handleMessage(Message paramMessage)
    {
        for (int i = 0; i < audioViews.size(); i++)
        {
            if (i == paramMessage.what || (paramMessage.what >= 0 && paramMessage.what < audioViews.size()
                    && audioViews.get(i) == audioViews.get(paramMessage.what)))
            {
                continue;
            }

            ((PlayAudioView)audioViews.get(i)).stopPlay();
        }

        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }

    public void getAvageScore()
    {
        // The recording state is sent as "1" or "0".
        String isRecord = RecordControl.isRecordEnabled() ? "1" : "0";
        ExamSubmitter submitter = (ExamSubmitter) EngineProvider.getInstance().getEngine((byte) 1);
        // scoreString is the last entry's formatted score from setData, and the reply goes to an
        // AverageScoreCallback holding this view.
        submitter.requestAverageScore(resourceInfo.mResId, resourceInfo.mPaperId, scoreString, isRecord,
                new AverageScoreCallback(this));
    }
}
