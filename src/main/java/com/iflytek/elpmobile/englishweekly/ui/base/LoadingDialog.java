/*
 * Shows one reusable ProgressDialog with a custom loading view for a BaseActivity. showDialog
 * builds the dialog only when the activity is still running, creating it once and reusing it until
 * dismissDialog stops the animation and discards it. Each show call re-inflates the content, so
 * calling it again replaces the message. show also forwards a user cancel to the PlayCallback and
 * to the cancel listener, and the back key is reported to the DialogDismissListener. setMessage,
 * showLoading, hideLoading and dismiss are aliases for the two core methods.
 */
package com.iflytek.elpmobile.englishweekly.ui.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.R;

public class LoadingDialog {

	/**
	 * Null until the first show and again after each dismissDialog, so the next show builds a
	 * fresh dialog.
	 */
	private ProgressDialog mProgressDialog = null;

	private BaseActivity mActivity = null;

	private View loadingView = null;

	private AnimationDrawable loadingCircle = null;

	public LoadingDialog(BaseActivity act) {
		mActivity = act;
	}

	public void showDialog(String msg) {
		showDialog(msg, false);
	}
	

	private DialogDismissListener listener;
	
	public void setListener(DialogDismissListener listener) {
		this.listener = listener;
	}

	public boolean isShow() {
		return mProgressDialog != null && mProgressDialog.isShowing();
	}

	public void showDialog(String msg, boolean cancelAble) {
		if (mActivity != null && mActivity.isRunning()) {
			if (mProgressDialog == null) {
				// When the activity is hosted inside another activity, getParent returns the host
				// and the dialog is built on it; otherwise the activity itself is used.
				Context context = mActivity.getParent();
				if (context == null) {
					context = mActivity;
				}
				mProgressDialog = new ProgressDialog(context,
						R.style.CustomProgressDialog);
				// Applied only when the dialog is created; a reused dialog keeps the cancelable
				// setting from its first show.
				mProgressDialog.setCancelable(cancelAble);
				mProgressDialog.setCanceledOnTouchOutside(false);
			}

			mProgressDialog.show();
			// The content is re-inflated on every call, so the text and the animation belong to
			// the most recent call.
			loadingView = LayoutInflater.from(mActivity).inflate(
					R.layout.big_loading, null);
			TextView text = (TextView) loadingView
					.findViewById(R.id.loading_text);
			text.setText(msg);
			mProgressDialog.setContentView(loadingView);

			loadingCircle = (AnimationDrawable) ((ImageView) loadingView
					.findViewById(R.id.big_circle)).getBackground();
			loadingView.post(new Runnable() {

				@Override
				public void run() {
					loadingCircle.start();
				}
			});
			
			// Returning false lets the back key go on to the default handling, which cancels the
			// dialog only if it is cancelable. The listener is told about the back key in either
			// case.
			mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(listener != null){
						if(keyCode == KeyEvent.KEYCODE_BACK){
							listener.onDismiss();
						}
					}
					return false;
				}
			});

			
		}
		

	}

	public void dismissDialog() {
		// If the activity is already finishing, nothing is dismissed and the dialog reference is
		// kept.
		if (mActivity != null && !mActivity.isFinishing() && mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				loadingCircle.stop();
				mProgressDialog.dismiss();
				mProgressDialog = null;
				
							
			}
		}
		
	}

	private PlayCallback callback;

	private DialogInterface.OnCancelListener cancelListener;

	public void setCallback(PlayCallback callback) {
		this.callback = callback;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	public void show(String msg) {
		show(msg, false);
	}

	/**
	 * Like showDialog; when the user cancels the dialog, the PlayCallback and the cancel listener
	 * set before are told.
	 */
	public void show(String msg, boolean cancelAble) {
		showDialog(msg, cancelAble);
		// Null when showDialog skipped creation because the activity was not running; in that case
		// no cancel listener is attached.
		if (mProgressDialog != null) {
			mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Both receivers are read when the cancel happens, so a callback or listener
					// set after show is still called.
					if (callback != null) {
						callback.onCancel();
					}
					if (cancelListener != null) {
						cancelListener.onCancel(dialog);
					}
				}
			});
		}
	}

	/**
	 * Shows the dialog with this message (or replaces the message of the one showing).
	 */
	public void setMessage(String msg) {
		showDialog(msg);
	}

	public void showLoading(String msg) {
		showDialog(msg);
	}

	public void hideLoading() {
		dismissDialog();
	}

	public void dismiss() {
		dismissDialog();
	}
	
	public interface DialogDismissListener {

		public void onDismiss();
	}

}
