/*
 * Queues reward prompts onto one shared main-looper handler. Plain text goes out at once as a
 * CustomToast, while the gold animation toast is posted one second later. Text toasts queued in
 * the same call therefore come before it. showMyToast skips the handler and shows a centred
 * white-on-black text toast directly.
 */
package com.iflytek.elpmobile.englishweekly.gold.animation;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;

public class PromptUtil {

    /**
     * Created lazily by the first caller and kept for the life of the process, so the first
     * caller's Context is used for every later toast.
     */
    private static MyHandler S_MyHandler = null;

    public static void showToast(Context context, String tips) {
        if (S_MyHandler == null) {
            S_MyHandler = new MyHandler(context);
        }

        Message msg = S_MyHandler.obtainMessage();
        msg.what = ToastType.NORMAL;
        msg.obj = tips;
        S_MyHandler.sendMessage(msg);
    }

    public static void showGoldAnimToast(Context context) {
        if (S_MyHandler == null) {
            S_MyHandler = new MyHandler(context);
        }
        // The 1000 ms delay lets text prompts sent just before it show first.
        S_MyHandler.sendEmptyMessageDelayed(ToastType.GOLD, 1000);
    }

    public static void showMyToast(Context context, final String msg) {

        TextView myView = new TextView(context);
        myView.setText(msg);
        myView.setTextSize(23f);
        myView.setBackgroundColor(Color.BLACK);
        myView.setTextColor(Color.WHITE);
        myView.setPadding(10, 9, 10, 9);

        Toast myToast = new Toast(context);
        myToast.setView(myView);
        myToast.setGravity(Gravity.CENTER, 0, 0);
        myToast.setDuration(Toast.LENGTH_SHORT);
        myToast.show();

    }

    private static class MyHandler extends Handler {

        private Context mContext = null;

        public MyHandler(Context context) {
            // Messages are handled on the main thread whatever thread sent them, since the toasts
            // are built and shown here.
            super(context.getMainLooper());
            mContext = context;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ToastType.NORMAL:
                    CustomToast.showToast(mContext, (String) msg.obj, 1000);
                    break;
                case ToastType.GOLD:
                    GoldToast toast = new GoldToast(mContext);
                    toast.show();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Message codes for the handler; it ignores any other code.
     */
    private class ToastType {
        public static final int NORMAL = 200;
        public static final int GOLD = 201;
    }
}
