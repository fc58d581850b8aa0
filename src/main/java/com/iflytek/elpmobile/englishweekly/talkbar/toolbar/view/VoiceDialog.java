/*
 * Shows a non-cancelable, wrap-content dialog with a level image and a seconds counter; the caller
 * updates it through setDialogTime and setDialogImage.
 */
package com.iflytek.elpmobile.englishweekly.talkbar.toolbar.view;

import android.app.Dialog;
import android.content.Context;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

public class VoiceDialog extends Dialog {

	private ImageView mImageview = null;
	private TextView mTextView = null;
	
	public VoiceDialog(Context context) {
		super(context, R.style.MTransparentDialog);
		setContentView(R.layout.voice_dialog);
		mImageview = (ImageView) findViewById(R.id.dialog_img);
		mTextView = (TextView) findViewById(R.id.dialog_time);
		getWindow().setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		setCancelable(false);
	}
	
	@Override
	public void onAttachedToWindow() {
		// The flag is added before the super call so it is set when the window attaches.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
		super.onAttachedToWindow();
	}

	/**
	 * 设置录音时间
	 * @param time
	 */
	public void setDialogTime(int time){
		// A time of 5 shows as 5".
		mTextView.setText(time+"\"");
	}
	
	/**
	 * 设置voice image
	 * @param voiceValue
	 */
	public void setDialogImage(int voiceValue){
		// Level bands: below 2 shows image 0, 2 shows 1, 3–5 show 2, 6 shows 3, and 7 or more
		// shows 4; for example, 4 shows btn_speech_sound_2.
		if (voiceValue < 2){
			mImageview.setImageResource(R.drawable.btn_speech_sound_0);
		} else if (voiceValue < 3) {
			mImageview.setImageResource(R.drawable.btn_speech_sound_1);
		} else if (voiceValue < 6) {
			mImageview.setImageResource(R.drawable.btn_speech_sound_2);
		} else if (voiceValue < 7) {
			mImageview.setImageResource(R.drawable.btn_speech_sound_3);
		} else {
			mImageview.setImageResource(R.drawable.btn_speech_sound_4);
		}
	}
}
