/*
 * Handler that applies PlayAudioView changes on the looper of the thread that constructs it, so
 * other threads can report play state and download failure as messages.
 */
package com.iflytek.elpmobile.englishweekly.simexam.component;

import android.os.Handler;
import android.os.Message;

import com.iflytek.elpmobile.englishweekly.ui.base.CustomToast;

/**
 * UI messages of a PlayAudioView: 1001 sets the button's play state from obj (Boolean), 1002 says
 * that the recording could not be downloaded.
 */
public class PlayAudioHandler extends Handler {
    private final PlayAudioView view;

    public PlayAudioHandler(PlayAudioView view) {
        this.view = view;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1001:
                // obj must be a non-null Boolean; anything else throws at the cast or at unboxing.
                // Unknown message codes are ignored.
                view.setBtnPlayState((Boolean) msg.obj);
                break;
            case 1002:
                CustomToast.showToast(view.getContext(), "录音下载失败", 2000);
                break;
            default:
                break;
        }
    }
}
