package com.iflytek.elpmobile.englishweekly.gold.animation;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Toast;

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
        this.setGravity(Gravity.FILL, 0, 0);
    }

    @Override
    public void show() {
        super.show();
        mGoldAnimationView.startAnimation();
    }

    @Override
    public void downGoldEnd() {
        this.cancel();
    }
}
