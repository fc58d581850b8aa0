package com.iflytek.elpmobile.englishweekly.ui.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.Toast;

/**
 * App-wide toast: one at a time, a new one cancels the one before.
 * Callers run on network and worker threads too, so every toast is shown on the main looper.
 * duration is in milliseconds: 3000 or more gives LENGTH_LONG, anything shorter LENGTH_SHORT.
 */
public class CustomToast {

	private static Toast currentToast;

	public static void showToast(final Context context, final String text, final int duration) {
		runOnMain(new Runnable() {

			@Override
			public void run() {
				show(Toast.makeText(context, text, toastLength(duration)));
			}
		});
	}

	public static void showToast(Context context, int stringId, int duration) {
		showToast(context, context.getString(stringId), duration);
	}

	/**
	 * Shows the given layout as the toast body, centred on the screen.
	 */
	public static void showViewToast(final Context context, final int layoutId, final int duration) {
		runOnMain(new Runnable() {

			@Override
			public void run() {
				Toast toast = new Toast(context);
				toast.setView(LayoutInflater.from(context).inflate(layoutId, null));
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setDuration(toastLength(duration));
				show(toast);
			}
		});
	}

	private static int toastLength(int duration) {
		return duration >= 3000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
	}

	/**
	 * Runs on the main thread only, so currentToast needs no lock.
	 */
	private static void show(Toast toast) {
		if (currentToast != null) {
			currentToast.cancel();
		}
		currentToast = toast;
		toast.show();
	}

	private static void runOnMain(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			new Handler(Looper.getMainLooper()).post(r);
		}
	}
}
