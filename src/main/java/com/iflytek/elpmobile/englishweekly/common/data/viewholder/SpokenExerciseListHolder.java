/*
 * Drives one spoken-exercise row: it holds the sentence text, play, record, playback and score
 * widgets, swaps button images, starts or stops a frame animation on the score image, and shows an
 * evaluation result. drawScore picks a score badge, writes the score as a whole number from 0 to
 * 100, then recolours each word of the sentence by that word's own score. The word colouring reads
 * the text already in mResText, so the sentence must be set there before drawScore runs.
 */
package com.iflytek.elpmobile.englishweekly.common.data.viewholder;

import android.graphics.drawable.AnimationDrawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.ui.component.RoundProgressbarImgViewNoMask;
import com.iflytek.elpmobile.weeklyframework.engines.model.SEResultParserEn;

public class SpokenExerciseListHolder {
    /**
     * ARGB colours for word scores below 2, from 2 up to 4, and from 4 to 5.
     */
    final int BAD_SCORE_COLOR = 0xffff4c1c;
    final int GOOD_SCORE_COLOR = 0xffffa61b;
    final int EXCELLENT_SCORE_COLOR = 0xff00cd99;

    public TextView mResText;// 句子内容

    public LinearLayout mPlayModuleLayout;// 录音回放模块［包含播放和回放按钮］

    public RoundProgressbarImgViewNoMask mPlayBtn;// 直播按钮

    public ImageView mRecordBtn;// 录音按钮

    public RoundProgressbarImgViewNoMask mMyRecordBtn;// 回放按钮

    public ImageView mScoreImage;// 分数图片

    public TextView mScoreTxt;// 总分

    public RelativeLayout mMyRecordLayout;// 回放按钮显示为加载中

    public SpokenExerciseListHolder(SpokenExerciseListHolder viewHolder) {
        mResText = viewHolder.mResText;
        mPlayModuleLayout = viewHolder.mPlayModuleLayout;
        mPlayBtn = viewHolder.mPlayBtn;
        mRecordBtn = viewHolder.mRecordBtn;
        mMyRecordBtn = viewHolder.mMyRecordBtn;
        mScoreImage = viewHolder.mScoreImage;
        mScoreTxt = viewHolder.mScoreTxt;
        mMyRecordLayout = viewHolder.mMyRecordLayout;
    }

    public SpokenExerciseListHolder() {

    }

    /**
     * 设置直播按钮图片
     *
     * @param id
     */
    public void drawPlayBtn(int id) {
        mPlayBtn.setBackgroundResource(id);
        // Resets the progress ring to 0 whenever the image is swapped.
        mPlayBtn.setProgress(0);
    }

    /**
     * 设置录音回放按钮图片
     *
     * @param id
     */
    public void drawMyRecordBtn(int id) {
        mMyRecordBtn.setBackgroundResource(id);
        // Same progress reset as drawPlayBtn, applied to the playback button.
        mMyRecordBtn.setProgress(0);
    }

    /**
     * 设置录音按钮图片
     *
     * @param id
     */
    public void drawRecordBtn(int id) {
        mRecordBtn.setBackgroundResource(id);
    }

    /**
     * 显示评测结果
     *
     * @param scoreResult
     */
    public void drawScore(SEResultParserEn.ResultScore scoreResult) {

        double totalScore = scoreResult.TotalScore;

        // A total outside 0–5 matches no branch and leaves the previous image in place, but the
        // image and the number are still shown below.
        if (totalScore >= 0 && totalScore < 2.5) {
            mScoreImage.setImageResource(R.drawable.btn_scoring_orange);
        } else if (totalScore >= 2.5 && totalScore < 4) {
            mScoreImage.setImageResource(R.drawable.btn_scoring_yellow);
        } else if (totalScore >= 4 && totalScore <= 5) {
            mScoreImage.setImageResource(R.drawable.btn_scoring_green);
        }

        mScoreImage.setVisibility(View.VISIBLE);
        // Maps the 0–5 total to 0–100, rounding up: 3.26 gives 65.2, which is shown as 66.
        mScoreTxt.setText(String.valueOf((int) Math.ceil(totalScore * 20)));
        mScoreTxt.setVisibility(View.VISIBLE);

        showWordScoreByColor(scoreResult);
    }

    /**
     * 开启评测动画
     */
    public void startEvalAnimation() {
        // Only an AnimationDrawable can be started; any other drawable is left alone.
        if (mScoreImage.getDrawable() instanceof AnimationDrawable) {
            final AnimationDrawable evalAnimation = (AnimationDrawable) mScoreImage.getDrawable();
            // Posting defers start() to the view's message queue instead of calling it directly.
            mScoreImage.post(new Runnable() {

                @Override
                public void run() {
                    evalAnimation.start();
                }
            });
        }
    }

    /**
     * 结束评测动画
     */
    public void stopEvalAnimation() {
        if (mScoreImage.getDrawable() instanceof AnimationDrawable) {
            final AnimationDrawable evalAnimation = (AnimationDrawable) mScoreImage.getDrawable();
            mScoreImage.post(new Runnable() {

                @Override
                public void run() {
                    evalAnimation.stop();
                }
            });
        }
    }

    /**
     * Colours each scored word in mResText by finding it in the lowercased sentence. The search
     * runs forward from where the previous word ended, so repeated words map to successive
     * occurrences. Spans are set on a copy of the original-case text, which relies on lowercasing
     * keeping the same character positions.
     */
    private void showWordScoreByColor(SEResultParserEn.ResultScore rs) {
        // With no sentences nothing is recoloured and the text stays as it was.
        if (rs.Sentences == null || rs.Sentences.size() <= 0) {
            return;
        }
        String content = mResText.getText().toString();
        Spannable wordtoSpan = new SpannableString(content);

        int index = 0, colorarray = BAD_SCORE_COLOR;
        content = content.toLowerCase();
        for (SEResultParserEn.SentenceScore s : rs.Sentences) {
            if (s.Words == null || s.Words.size() <= 0) {
                continue;
            }
            for (SEResultParserEn.WordScore w : s.Words) {

                // When a word is not found, index becomes -1; indexOf treats a negative start as
                // 0, so the next word is searched for from the start of the text.
                index = content.indexOf(w.Content, index);
                if (index < 0) {
                    Log.e("SpokenExerciseListHolder", "\"" + content + "\" don't contain word:\"" + w.Content
                            + "\"");
                    continue;
                }

                // A score above 5 matches no branch and reuses the previous word's colour, or the
                // bad colour for the first word.
                if (w.Score < 2.0) {
                    colorarray = BAD_SCORE_COLOR;
                } else if (w.Score >= 2.0 && w.Score < 4) {
                    colorarray = GOOD_SCORE_COLOR;
                } else if (w.Score >= 4.0 && w.Score <= 5) {
                    colorarray = EXCELLENT_SCORE_COLOR;
                }

                // 解决最后一个单词颜色设置问题
                if (w.Content.length() + index + 1 > content.length()) {
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorarray), index,
                            w.Content.length() + index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index += w.Content.length();
                } else {
                    wordtoSpan.setSpan(new ForegroundColorSpan(colorarray), index,
                            w.Content.length() + index + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    index += w.Content.length() + 1;
                }
            }
        }
        // Replacing the text with the spanned copy is what makes the colours appear.
        mResText.setText(wordtoSpan);
    }

}
