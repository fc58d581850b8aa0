/*
 * A score dialog built through a nested Builder. The setters store a user name, a score and three
 * button listeners. create() inflates the layout, fills in the name, a ring bar coloured by score
 * band and a saying, and wires three buttons. Each button dismisses the dialog and then calls its
 * listener with its own which-code. show() only works after create().
 */
package com.iflytek.elpmobile.englishweekly.hottopic;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.utils.StringUtils;

public class HotTopicScoreDialog extends Dialog
{

    /**
     * Transparent style with no title. requestWindowFeature has to run before setContentView,
     * which create() calls later.
     */
    protected HotTopicScoreDialog(Context context)
    {
        super(context, R.style.TransparentDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 自定义的话，就要去掉标题栏
    }

    public static class Builder
    {
        private Context mContext;

        private int mScore;
        private String mUserName;
        /**
         * Holds the most recently created dialog, which show() displays.
         */
        HotTopicScoreDialog mDialog;
        DialogInterface.OnClickListener onOnceMoreClickListener;
        DialogInterface.OnClickListener onBackClickListener;
        DialogInterface.OnClickListener onShareClickListener;

        public Builder(Context context)
        {
            mContext = context;
        }

        /**
         * The value is stored as the display name, despite the parameter name.
         */
        public Builder setUserName(String url)
        {
            mUserName = url;
            return this;
        }

        public Builder setTotalScore(int score)
        {
            mScore = score;
            return this;
        }

        public Builder setOnceMoreClickListener(DialogInterface.OnClickListener l)
        {
            onOnceMoreClickListener = l;
            return this;
        }

        public Builder onBackClickListener(DialogInterface.OnClickListener l)
        {
            onBackClickListener = l;
            return this;
        }

        public Builder onShareClickListener(DialogInterface.OnClickListener l)
        {
            onShareClickListener = l;
            return this;
        }

        /**
         * Each call builds a fresh dialog and overwrites mDialog.
         */
        public HotTopicScoreDialog create()
        {
            mDialog = new HotTopicScoreDialog(mContext);
            mDialog.setContentView(R.layout.hottopic_score_dialog);
            // A null or empty name becomes "", so the label is just the suffix and not "null"
            // followed by the suffix.
            if (StringUtils.isEmpty(mUserName))
            {
                mUserName = "";
            }
            ((TextView) mDialog.findViewById(R.id.name)).setText(mUserName + "童鞋");

            ScoreRoundBar scoreProgressBar = (ScoreRoundBar) mDialog.findViewById(R.id.score_bar);
            scoreProgressBar.setTextContent(String.valueOf(mScore));
            // Three bands: 80 and up, 60 to 79, and below 60. For example, a score of 75 fails the
            // first test and takes the middle colours. Each ring colour repeats the progress
            // colour's RGB with an alpha of 0x20, which makes it translucent.
            if (mScore >= 80)
            {
                scoreProgressBar.setRoundProgressColor(Color.parseColor("#45ce8e"));
                scoreProgressBar.setRoundColor(Color.parseColor("#2045ce8e"));
            }
            else if (mScore >= 60)
            {
                scoreProgressBar.setRoundProgressColor(Color.parseColor("#ffa921"));
                scoreProgressBar.setRoundColor(Color.parseColor("#20ffa921"));
            }
            else
            {
                scoreProgressBar.setRoundProgressColor(Color.parseColor("#ff5349"));
                scoreProgressBar.setRoundColor(Color.parseColor("#20ff5349"));
            }

            // The raw score is used directly as the ring's progress value.
            scoreProgressBar.setProgress(mScore);
            ((TextView) mDialog.findViewById(R.id.score)).setText(String.valueOf(mScore));

            // 显示一条名言警句
            ((TextView) mDialog.findViewById(R.id.well_known_saying)).setText(WellKnownSayings.getSaying());

            ((Button) mDialog.findViewById(R.id.cancel_btn)).setOnClickListener(new Builder.OnClickListener(mDialog)
            {
                @Override
                public void onClick(View v)
                {
                    // The dialog is dismissed before the listener runs, so the callback sees it
                    // already closed.
                    mDialog.dismiss();
                    if (onBackClickListener != null)
                    {
                        // Which-codes are 0 for back, 1 for once more and 2 for share, so a single
                        // listener could tell the buttons apart.
                        onBackClickListener.onClick(mDialog, 0);
                    }
                }

            });

            ((Button) mDialog.findViewById(R.id.once_more_btn)).setOnClickListener(new Builder.OnClickListener(mDialog)
            {

                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                    if (onOnceMoreClickListener != null)
                    {
                        onOnceMoreClickListener.onClick(mDialog, 1);
                    }
                }

            });

            ((Button) mDialog.findViewById(R.id.share)).setOnClickListener(new Builder.OnClickListener(mDialog)
            {

                @Override
                public void onClick(View v)
                {
                    mDialog.dismiss();
                    if (onShareClickListener != null)
                    {
                        onShareClickListener.onClick(mDialog, 2);
                    }
                }
            });
            return mDialog;
        }

        /**
         * Does nothing until create() has run.
         */
        public void show()
        {
            if (mDialog != null)
            {
                mDialog.show();
            }
        }

        /**
         * Base class for the three button handlers. Its constructor writes the given dialog into
         * the builder's mDialog, which is the same dialog create() just built, and the handlers
         * read mDialog.
         */
        abstract class OnClickListener implements android.view.View.OnClickListener
        {
            HotTopicScoreDialog mAlertDialogCustom;

            public OnClickListener(HotTopicScoreDialog _dialog)
            {
                mDialog = _dialog;
            }
        }
    }

}
