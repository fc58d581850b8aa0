/*
 * Hosts a full-screen GoldAnimationView with no title bar and restarts its animation on each
 * resume. The view calls back downGoldEnd when it is done, which finishes the activity. The back
 * key is swallowed, so that callback is the only exit shown here. Every finish first posts a
 * message with what 1 to engine 0.
 */
package com.iflytek.elpmobile.englishweekly.gold.animation;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;

import com.iflytek.elpmobile.englishweekly.engine.EngineProvider;
import com.iflytek.elpmobile.englishweekly.engine.impl.MessageEngine;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

public class GoldActivity extends BaseActivity implements GoldAnimationView.DownGoldImp
{
    private GoldAnimationView animationView = null;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        animationView = new GoldAnimationView(this);
        animationView.setDownGoldListener(this);
        animationView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
        setContentView(animationView);
    }

    protected void onResume()
    {
        super.onResume();
        animationView.startAnimation();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Returning true consumes the back key, so the animation cannot be cut short from the
            // keyboard.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final void downGoldEnd()
    {
        Log.v("devuser", "downGoldEnd");
        finish();
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public byte activityId()
    {
        return 30;
    }

    @Override
    public void finish()
    {
        Message message = Message.obtain();
        message.what = 1;
        MessageEngine engine = (MessageEngine) EngineProvider.getInstance().getEngine((byte) 0);
        engine.sendMessage(message);
        super.finish();
    }
}
