/*
 * Forwards incoming-call state changes to the play service and the current activity. An
 * outgoing-call broadcast clears the static flag, and any other broadcast reads the telephony call
 * state. A ringing state sets the flag, so off-hook and idle states are forwarded only after an
 * incoming call has been seen.
 */
package com.iflytek.elpmobile.englishweekly;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.mediaplayer.PlayService;
import com.iflytek.elpmobile.englishweekly.ui.base.BaseActivity;

public class PhoneStatReceiver extends BroadcastReceiver {
    public static final String TAG = "PhoneStatReceiver";
    /**
     * Static because each broadcast may reach a new receiver instance; it carries the ringing
     * state forward to later off-hook and idle broadcasts.
     */
    private static boolean incomingFlag = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.intent.action.NEW_OUTGOING_CALL")) {
            incomingFlag = false;
        } else {
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            Intent inte = null;
            BaseActivity baseActivity = null;
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingFlag = true;
                    inte = new Intent(context, PlayService.class);
                    // The call state reaches PlayService as an int extra keyed by TAG.
                    inte.putExtra(TAG, tm.getCallState());
                    context.startService(inte);
                    try{
                        // The current context is cast to BaseActivity; if it is not one, or is
                        // null, the resulting exception is printed and ignored.
                        baseActivity = (BaseActivity)AppEngine.getInstance().getContext();
                        baseActivity.onPhoneCall();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook is forwarded only if a ringing state was seen since the last
                    // outgoing-call broadcast.
                    if (incomingFlag) {
                        inte = new Intent(context, PlayService.class);
                        inte.putExtra(TAG, tm.getCallState());
                        context.startService(inte);
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (incomingFlag) {
                        inte = new Intent(context, PlayService.class);
                        inte.putExtra(TAG, tm.getCallState());
                        context.startService(inte);
                        try{
                            baseActivity = (BaseActivity)AppEngine.getInstance().getContext();
                            baseActivity.onHangUp();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
            }
        }
    }
}
