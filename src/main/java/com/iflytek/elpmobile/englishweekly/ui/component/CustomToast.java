/*
 * Static helpers that show one short text toast at a time, plus a centered custom-view toast whose
 * hiding is scheduled on a shared Handler.
 */
package com.iflytek.elpmobile.englishweekly.ui.component;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.iflytek.elpmobile.englishweekly.R;

public class CustomToast {

	private static Runnable hideRunnable = new ToastCancelRunnable();

	static Toast currentToast;
	private static Handler handler = new Handler();
	static Toast centerToast;

	public static void show(Context c, String text, int duration) {
		// Durations of 1 or less become 1000; only exactly 3000 picks LENGTH_LONG, and every other
		// value picks LENGTH_SHORT.
		duration = (duration > 1 ? duration : 1000);

		if (currentToast != null) {
			currentToast.cancel();
		}
		if (duration == 3000) {
			currentToast = Toast.makeText(c, text, Toast.LENGTH_LONG);
		} else {
			currentToast = Toast.makeText(c, text, Toast.LENGTH_SHORT);
		}
		currentToast.show();
	}

	public static void show(Context c, int resourceId, int duration) {
		show(c, c.getResources().getString(resourceId), duration);
	}

	public static void showCenter(Context c) {
		// Removing the pending runnable before reposting it restarts the 1000 ms delay on each
		// call.
		handler.removeCallbacks(hideRunnable);
		if (centerToast == null) {
			centerToast = new Toast(c);
		}
		View view = View.inflate(c, R.layout.toast_center_popup, null);
		centerToast.setView(view);

		centerToast.setGravity(Gravity.CENTER, 0, 0);
		centerToast.show();

		handler.postDelayed(hideRunnable, 1000);
	}
}
