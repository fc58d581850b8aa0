/*
 * Hosts the falling-coin view as a full-screen long toast. show() displays the toast and starts
 * the animation. When the view reports that all coins have fallen, the toast cancels itself and
 * broadcasts DISMISS_GOLD to every activity through the ActivityManager.
 */
package com.iflytek.elpmobile.englishweekly.gold.animation;

import android.content.Context;
import android.os.Message;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager;
import com.iflytek.elpmobile.englishweekly.gold.manage.RewardUtil;

public class GoldToast extends Toast implements GoldAnimationView.DownGoldImp {

    private Context mContext = null;
    private GoldAnimationView mGoldAnimationView = null;

    public GoldToast(Context context) {
        super(context);
        this.setDuration(Toast.LENGTH_LONG);
        mContext = context;
        init();
    }

    private void init() {
        mGoldAnimationView = new GoldAnimationView(mContext);
        mGoldAnimationView.setDownGoldListener(this);
        mGoldAnimationView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.setView(mGoldAnimationView);
        // FILL gravity together with the match-parent layout stretches the view over the whole
        // screen.
        this.setGravity(Gravity.FILL, 0, 0);
    }

    @Override
    public void show() {
        super.show();
        mGoldAnimationView.startAnimation();
    }

    @Override
    public void downGoldEnd() {
        // Cancelled before the broadcast; this pairs with the SHOW_GOLD message that RewardUtil
        // sends when it schedules the gold animation.
        this.cancel();
        Message msg = Message.obtain();
        msg.what = RewardUtil.DISMISS_GOLD;
        ((ActivityManager) AppEngine.getInstance().getManager((byte) 0)).sendMessageToAll(msg);
    }
}
