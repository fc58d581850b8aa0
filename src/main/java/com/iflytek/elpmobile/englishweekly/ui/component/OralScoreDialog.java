/*
 * Builds and shows a modal dialog that reports an oral test result: a total score with a short
 * message, plus fluency, integrity and accuracy scores, each shown as a percentage and a progress
 * bar. Callers set the four scores and up to three button callbacks on the nested Builder, call
 * create() to inflate and fill the layout, then call show(). Each score is placed in one of three
 * bands (below 50, 50 to 79, 80 and up), and the band sets the bar drawable and text color. Each
 * button runs its callback, if one is set, and then dismisses the dialog.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

public class OralScoreDialog extends Dialog {

    /**
     * Protected, so the dialog is built through Builder; the title feature is dropped here, before
     * create() calls setContentView, because window features must be requested before content is
     * added.
     */
    protected OralScoreDialog(Context context) {
        super(context, R.style.TransparentDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Collects scores and listeners through chained setters; unset scores stay 0 and unset
     * listeners stay null, which the click handlers tolerate.
     */
    public static class Builder {
        private Context mContext;
        DialogInterface.OnClickListener onceMoreClickListener;
        DialogInterface.OnClickListener closeClickListener;
        DialogInterface.OnClickListener backClickListener;

        private int total;
        private int fluency;
        private int integrity;
        private int accuracy;
        /**
         * Holds the dialog made by the latest create() call, so show() displays that dialog.
         */
        OralScoreDialog dialog;
        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setTotal(int score) {
            this.total = score;
            return this;
        }

        public Builder setFluency(int score) {
            this.fluency = score;
            return this;
        }
        public Builder setIntegrity(int score) {
            this.integrity = score;
            return this;
        }
        public Builder setAccuracy(int score) {
            this.accuracy = score;
            return this;
        }

        public Builder setOnceMoreClickListener(DialogInterface.OnClickListener listener) {
            this.onceMoreClickListener = listener;
            return this;
        }

        public Builder setCloseClickListener(DialogInterface.OnClickListener listener) {
            this.closeClickListener = listener;
            return this;
        }

        public Builder setBackClickListener(DialogInterface.OnClickListener listener) {
            this.backClickListener = listener;
            return this;
        }

        /**
         * Reads the score fields once, when called, so setters called afterwards do not change an
         * existing dialog.
         */
        public OralScoreDialog create() {
            dialog = new OralScoreDialog(mContext);
            dialog.setContentView(R.layout.score_dialog);
			((TextView)dialog.findViewById(R.id.oral_score)).setText(String.valueOf(total));
			TextView alertMsg = (TextView)dialog.findViewById(R.id.score_desc);
			// A total outside 0 to 100, such as -1 or 120, matches no branch, so the description
			// keeps the text from the layout.
			if(total >= 0 && total < 50){
				alertMsg.setText(message_not_good);
			} else if(total >= 50 && total < 80){
				alertMsg.setText(message_just_good);
			} else if(total >= 80 && total < 100) {
				alertMsg.setText(message_very_good);
			} else if(total == 100) {
				alertMsg.setText(message_excellent);
			}

			// Each bar gets its own Drawable object, so the three bars never share one instance
			// whose drawing level follows a single bar's progress.
			Drawable progressDrawable1 = mContext.getResources().getDrawable(R.drawable.progress_score_red);
			Drawable progressDrawable2 = mContext.getResources().getDrawable(R.drawable.progress_score_yellow);
			Drawable progressDrawable3 = mContext.getResources().getDrawable(R.drawable.progress_score_green);
			Drawable progressDrawable4 = mContext.getResources().getDrawable(R.drawable.progress_score_red);
			Drawable progressDrawable5 = mContext.getResources().getDrawable(R.drawable.progress_score_yellow);
			Drawable progressDrawable6 = mContext.getResources().getDrawable(R.drawable.progress_score_green);
			Drawable progressDrawable7 = mContext.getResources().getDrawable(R.drawable.progress_score_red);
			Drawable progressDrawable8 = mContext.getResources().getDrawable(R.drawable.progress_score_yellow);
			Drawable progressDrawable9 = mContext.getResources().getDrawable(R.drawable.progress_score_green);
			// The three text colors match the red, yellow and green bar drawables, in that order,
			// for the low, middle and high bands.
			String colorText1 = "#ff4c1c";
			String colorText2 = "#ffa61b";
			String colorText3 = "#00cd99";

			TextView fluencyScore = (TextView)dialog.findViewById(R.id.fluency_score);
			ProgressBar fluencyBar = (ProgressBar)dialog.findViewById(R.id.fluency_bar);
			// Progress is cleared before the drawable is swapped and set again afterwards, so the
			// new drawable is drawn at the final value.
			fluencyBar.setProgress(0);
			// For example, fluency 65 fails the first test and passes 50 <= 65 < 80, so it gets
			// the yellow drawable and the second color and shows "65%". A value above 100 or below
			// 0 keeps the layout's default drawable and color.
			if (fluency >= 0 && fluency < 50) {
				fluencyBar.setProgressDrawable(progressDrawable1);
				fluencyScore.setTextColor(Color.parseColor(colorText1));
			} else if(fluency >= 50 && fluency < 80) {
				fluencyBar.setProgressDrawable(progressDrawable2);
				fluencyScore.setTextColor(Color.parseColor(colorText2));
			} else if(fluency >= 80 && fluency <= 100) {
				fluencyBar.setProgressDrawable(progressDrawable3);
				fluencyScore.setTextColor(Color.parseColor(colorText3));
			}
			fluencyScore.setText(fluency + "%");
			fluencyBar.setProgress(fluency);

			TextView integrityScore = (TextView)dialog.findViewById(R.id.integrity_score);
			ProgressBar integrityBar = (ProgressBar)dialog.findViewById(R.id.integrity_bar);
			integrityBar.setProgress(0);
			if(integrity >= 0 && integrity < 50) {
				integrityBar.setProgressDrawable(progressDrawable4);
				integrityScore.setTextColor(Color.parseColor(colorText1));
			} else if(integrity >= 50 && integrity < 80) {
				integrityBar.setProgressDrawable(progressDrawable5);
				integrityScore.setTextColor(Color.parseColor(colorText2));
			} else if(integrity >= 80 && integrity <=100){
				integrityBar.setProgressDrawable(progressDrawable6);
				integrityScore.setTextColor(Color.parseColor(colorText3));
			}
			integrityScore.setText(integrity + "%");
			integrityBar.setProgress(integrity);

			TextView accuracyScore = (TextView)dialog.findViewById(R.id.accuracy_score);
			ProgressBar accuracyBar = (ProgressBar)dialog.findViewById(R.id.accuracy_bar);
			accuracyBar.setProgress(0);
			if(accuracy >= 0 && accuracy < 50) {
				accuracyBar.setProgressDrawable(progressDrawable7);
				accuracyScore.setTextColor(Color.parseColor(colorText1));
			} else if(accuracy >= 50 && accuracy < 80) {
				accuracyBar.setProgressDrawable(progressDrawable8);
				accuracyScore.setTextColor(Color.parseColor(colorText2));
			} else if(accuracy >= 80 && accuracy <= 100) {
				accuracyBar.setProgressDrawable(progressDrawable9);
				accuracyScore.setTextColor(Color.parseColor(colorText3));
			}
			accuracyScore.setText(accuracy + "%");
			accuracyBar.setProgress(accuracy);

            ((Button)dialog.findViewById(R.id.close_btn)).setOnClickListener(new OnClickListener(dialog) {
                // The close button reports which 0 to its callback, and the dialog is dismissed
                // even when no callback is set.
                @Override
                public void onClick(View v) {
                    if (closeClickListener != null) {
                        closeClickListener.onClick(dialog, 0);
                    }
                    dialog.dismiss();
                }
            });
            ((Button)dialog.findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener(dialog) {
                // The cancel button uses the back listener and reports which 1, which lets a
                // shared listener tell it apart from the close and once-more buttons.
                @Override
                public void onClick(View v) {
                    if (backClickListener != null) {
                        backClickListener.onClick(dialog, 1);
                    }
                    dialog.dismiss();
                }
            });
			((Button)dialog.findViewById(R.id.once_more_btn)).setOnClickListener(new OnClickListener(dialog) {
				@Override
				public void onClick(View v) {
					if (onceMoreClickListener != null) {
						onceMoreClickListener.onClick(dialog, 0);
					}
					dialog.dismiss();
				}
			});

            return dialog;
        }

        /**
         * Does nothing until create() has run, since the dialog field is still null before then.
         */
        public void show() {
            if(dialog!=null){
                dialog.show();
            }
        }

        /**
         * Base for the three button handlers; its constructor stores the passed dialog in the
         * Builder's dialog field, which create() has already set to the same object.
         */
        abstract class OnClickListener implements
                android.view.View.OnClickListener {
            OralScoreDialog mAlertDialogCustom;

            public OnClickListener(OralScoreDialog _dialog) {
                dialog = _dialog;
            }
        }
    }

	/**
	 * Total-score messages, one per band, picked in create() by the ranges 0 to 49, 50 to 79, 80
	 * to 99 and exactly 100.
	 */
	public static final String message_not_good    = "考的不太好，需要多多练习哟~";
	public static final String message_just_good   = "考的不错，再接再厉更上一层楼";
	public static final String message_very_good   = "考的很好，继续保持，加油！";
	public static final String message_excellent   = "太棒了！ 碉堡了！";
}
