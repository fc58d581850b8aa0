/*
 * Plays a staggered falling-coin animation over the three image views in the gold_animation
 * layout, and reports when all of them have landed. startAnimation() resets two counters and
 * queues the first image on a main-looper handler. When an image's drop animation starts, it
 * queues the next image 200 ms later, so the chain advances one image at a time. Each image flips,
 * runs its frame drawable and falls. When the last fall ends, the registered DownGoldImp is told
 * once for that run. The counters are shared by all three listeners and are cleared at the start
 * of each run.
 */
package com.iflytek.elpmobile.englishweekly.gold.animation;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.iflytek.elpmobile.englishweekly.R;

import java.util.ArrayList;
import java.util.List;

public class GoldAnimationView extends LinearLayout {

    /**
     * Message code that the handler matches to start one image; it ignores any other code.
     */
    private static final int DOWN_MSG = 200;
    private Context mContext = null;
    /**
     * Filled once in initView, in drop order; its size of three bounds both counters and the chain
     * of messages.
     */
    private List<ImageView> mImageViews = new ArrayList<ImageView>();
    private Handler mHandler;
    private static final String ROTAT_TAG = "rotationX";
    private static final int ROTAT_DURATION = 600;
    private static final int ROTAT_REPEATE = 1;
    private DownGoldImp mListener = null;

    /**
     * mDownCount counts finished drops and mStartCount counts started drops in the current run;
     * startAnimation() resets both.
     */
    private int mDownCount = 0;
    private int mStartCount = 0;
    private int mVersion = 0;

    public GoldAnimationView(Context context) {
        this(context, null);
    }

    public GoldAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);


        mContext = context;
        // init must run before initView, because the image ids are looked up in the layout that
        // init inflates and adds.
        init();
        initView();
        // Read from system settings rather than the build's SDK level, and defaults to 3 when the
        // setting is absent; 3 is below HONEYCOMB, so the flip is then skipped.
        mVersion = Settings.System.getInt(mContext.getContentResolver(), "sys.settings_system_version", 3);
    }

    public void setDownGoldListener(DownGoldImp listener) {
        this.mListener = listener;
    }

    private void init() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.gold_animation, null);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.addView(view, params);
    }

    private void initView() {
        mHandler = new MyHandler(mContext);

        mImageViews.add((ImageView) this.findViewById(R.id.gold11));
        mImageViews.add((ImageView) this.findViewById(R.id.gold21));
        mImageViews.add((ImageView) this.findViewById(R.id.gold31));
    }

    private void rotationXAnim(ImageView imageView) {

        //rotationX  仅在3.0以上的版本才生效
        if (mVersion >= Build.VERSION_CODES.HONEYCOMB) {
            // Turns the image 0 to 180 to 360 degrees about the X axis over 600 ms, repeated once,
            // giving two full turns in 1.2 s.
            ObjectAnimator rotat = ObjectAnimator.ofFloat(imageView, ROTAT_TAG, 0.f, 180f, 360f)
                    .setDuration(ROTAT_DURATION);
            rotat.setRepeatCount(ROTAT_REPEATE);
            rotat.start();
        }

    }

    private void frameAnim(final ImageView imageView) {
        // Started from a posted runnable instead of directly, so it runs later from the view's
        // queue; the cast requires the image's background to be an AnimationDrawable.
        imageView.post(new Runnable() {
            @Override
            public void run() {
                AnimationDrawable ad = (AnimationDrawable) imageView.getBackground();
                ad.start();
            }
        });
    }

    private void translateAnim(final ImageView imageView) {
        AnimationSet downAnim = (AnimationSet) AnimationUtils.loadAnimation(mContext, R.anim.gold_down);
        imageView.setAnimation(downAnim);
        downAnim.start();
        downAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Starting image n raises mStartCount to n+1 and queues that image 200 ms later;
                // with three images, the third start makes it 3 and the chain stops.
                mStartCount++;
                if (mStartCount < mImageViews.size()) {
                    sendMsg(mStartCount);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Each image is hidden once its fall ends; the listener fires only when the third
                // end brings mDownCount up to the list size.
                imageView.setVisibility(View.INVISIBLE);
                mDownCount++;
                if (mDownCount == mImageViews.size() && mListener != null) {
                    mListener.downGoldEnd();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

    }

    /**
     * For one image the order is show, flip, frame drawable, then fall; the fall's start listener
     * drives the next image.
     */
    private void startAnimation(ImageView image) {
        image.setVisibility(View.VISIBLE);
        rotationXAnim(image);
        frameAnim(image);
        translateAnim(image);
    }

    private boolean sendMsg(int i) {
        boolean b = false;
        // An index past the end of the list sends nothing and returns false; index 0 goes out at
        // once, later ones after 200 ms, and the return value says whether the handler accepted
        // the message.
        if (i > mImageViews.size() - 1) {
            b = false;
        } else {
            Message msg = mHandler.obtainMessage();
            msg.what = DOWN_MSG;
            msg.obj = mImageViews.get(i);
            if (i == 0) {
                b = mHandler.sendMessage(msg);
            } else {
                b = mHandler.sendMessageDelayed(msg, 200);
            }
        }
        return b;
    }

    /**
     * Resets both counters so the end listener can fire again, then queues image 0; the animation
     * itself starts on the main thread when the handler runs.
     */
    public void startAnimation() {
        mDownCount = 0;
        mStartCount = 0;
        sendMsg(mStartCount);
    }

    private class MyHandler extends Handler {
        public MyHandler(Context context) {
            // Bound to the main looper, so the animations always start on the UI thread whichever
            // thread called sendMsg.
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DOWN_MSG:
                    startAnimation((ImageView) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called once per run, after every image has finished falling.
     */
    public interface DownGoldImp {
        void downGoldEnd();
    }
}
