/*
 * A full-screen countdown dialog that cannot be cancelled. A 150dp image in the centre runs a
 * frame animation chosen by type plus a tween animation, while a five-second CountDownTimer runs.
 * When the timer finishes, the listener's onFinishCutDown fires and the dialog dismisses itself;
 * releasing the back key instead stops the timer and the animation and calls onBackPress. The
 * timer exists only after show is called, and dismiss closes the window only while the dialog's
 * own activity is the current one.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

public class CutDownDialog extends Dialog {
    Context mCntext;
    private ProgressDialog mProgressDialog = null;

    private MyCutDownTimer timer;
    /**
     * Countdown length and tick spacing, in milliseconds. onTick does nothing, so only the 5000 ms
     * total matters.
     */
    private long time = 5000;
    private long interval =800;

    private CutdownListener listener;

    private int[] animaRes = {R.drawable.cutdown_go, R.drawable.cutdown_1, R.drawable.cutdown_2, R.drawable.cutdown_3,} ;

    private int num = animaRes.length -1 ;
    char type = 'B';



    private RelativeLayout layout;
    Animation animation;

    private ImageView view;

    public CutDownDialog(Context context, char type) {
        super(context, R.style.dialog);
        mCntext = context;
        layout = new RelativeLayout(context);
        layout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        view = new ImageView(context);
        // type 'A' selects one frame list; any other character selects the other.
        view.setBackgroundResource(type == 'A' ? R.anim.cutdown_list_a :  R.anim.cutdown_list_b);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dip2px(150), dip2px(150));
        lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        layout.addView(view, lp);
        addContentView(layout, new RelativeLayout.LayoutParams(-1, -1));

        OnKeyListener onKeyListener = new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts only on ACTION_UP and only when a listener is set, so each back press is
                // handled once. It returns false even then, and because the dialog is not
                // cancelable the back key does not close it here.
                if (listener != null && keyCode == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_UP) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    animation.cancel();
                    listener.onBackPress();
                }
                return false;
            }
        };
        setOnKeyListener(onKeyListener);
        // Assigned after the key listener is built. That listener reads the field only when a key
        // arrives, and by then the field is set.
        animation = (AnimationSet) (AnimationSet) AnimationUtils.loadAnimation(mCntext, R.anim.cutdown);
        view.setAnimation(animation);
        this.type =type;
    }

    @Override
    public void show() {
        animation.start();
        // A new timer is made on every show, because dismiss and the back key cancel and clear the
        // previous one.
        timer = new MyCutDownTimer(time, interval);
        timer.start();
        final AnimationDrawable dr = (AnimationDrawable) view.getBackground();
        // Posted so the frame animation starts once the view is queued for display rather than
        // before it is attached.
        view.post(new Runnable() {
            @Override
            public void run() {
                dr.start();
            }
        });
        super.show();
    }

    @Override
    public void dismiss() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Closes the window only if ActivityManager reports this dialog's context as the current
        // activity. Otherwise the timer still stops but the window stays open.
        if(((ActivityManager)AppEngine.getInstance()
                .getManager((byte) 0)).currentActivity() == (BaseActivity)mCntext){
            super.dismiss();
        }
    }

    private void changAnimation(int resource) {
        view.setBackgroundResource(resource);
        animation.start();
    }

    public void setListener(CutdownListener listener) {
        this.listener = listener;
    }

    public interface CutdownListener {
        public void onFinishCutDown();

        public void onBackPress();
    }

    class MyCutDownTimer extends CountDownTimer {

        int num = 0;

        public MyCutDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            if (listener != null) {
                listener.onFinishCutDown();
            }
            // Calls the outer dismiss, which also cancels and clears the timer field.
            dismiss();
        }

        @Override
        public void onTick(long millisUntilFinished) {
        }
    }






    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. For example, at density 1.5, 150
     * dp gives 225.5, which truncates to 225.
     */
    public int dip2px(float dpValue) {
        final float scale = mCntext.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

}
