/*
 * Runs the app under Robolectric in 100 ms steps of the paused main looper, opening each activity
 * the app starts as the new current screen. Every run method goes through step(), and launch()
 * must be called first because current is null until then.
 */
package com.iflytek.elpmobile.englishweekly;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

/** Drives the app as a user would: starts its launcher screen and follows each screen it opens. */
public class AppDriver {

	private Activity current;

	/** Starts the server stand-in, then the manifest's launcher activity. */
	public Activity launch() throws Exception {
		// Empties the static POSTED collection, so each launch begins without entries left by an
		// earlier run.
		ShadowAsyncHttpResponseHandler.POSTED.clear();
		StandInServer.start();
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return open(intent);
	}

	/** Lets the app run for the given time, opening every screen it starts; returns the screen on top. */
	public Activity run(long millis) throws Exception {
		// Rounds up to whole steps: 250 ms runs three steps, which is 300 ms of looper time.
		for (long t = 0; t < millis; t += 100) {
			step();
		}
		return current;
	}

	/** Runs the app until a screen of the given class is on top, for at most the given time. */
	public <T extends Activity> T runUntil(Class<T> screen, long millis) throws Exception {
		runUntil(() -> screen.isInstance(current), millis);
		// null when the time ran out with another screen on top.
		return screen.isInstance(current) ? screen.cast(current) : null;
	}

	/** Runs the app until the condition holds, for at most the given time; returns whether it does. */
	public boolean runUntil(BooleanSupplier condition, long millis) throws Exception {
		// The condition is checked before every step, so a condition that already holds runs no
		// steps, and it is checked once more after the last step.
		for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
			step();
		}
		return condition.getAsBoolean();
	}

	/** The first-run guide: goes to its last page and taps it, as a user does. */
	public void passGuide() throws Exception {
		ViewPager pager = find(current.getWindow().getDecorView(), ViewPager.class);
		// Jumps without smooth scrolling; the step after it lets the pager lay out the last page
		// before it is clicked.
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		step();
		// Clicks every attached page that has a click listener, which may include pages kept
		// beside the last one.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (pager.getChildAt(i).hasOnClickListeners()) {
				pager.getChildAt(i).performClick();
			}
		}
		step();
	}

	/** The first view of the given type below root, or null. */
	public static <T extends View> T find(View root, Class<T> type) {
		// Pre-order depth-first: the root is checked first, then each child's subtree in index
		// order.
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = find(((ViewGroup) root).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private void step() throws Exception {
		// Advances the main looper's virtual clock by 100 ms, running everything due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent next;
		// Drains every start queued during that time, so each started screen becomes current in
		// turn.
		while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			open(next);
		}
		// Gives threads off the main looper real time to run, and the next step then runs what
		// they posted.
		Thread.sleep(20);
	}

	public Activity current() {
		return current;
	}

	private Activity open(Intent sent) throws Exception {
		// As on a device, the new screen gets its own copy of the extras.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		// The intent needs an explicit component, because the activity is resolved by class name,
		// not through intent filters.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, and window focus
		// is then given so that focus-dependent code runs.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true);
		current = controller.get();
		return current;
	}

	/** Saves a PNG of what the screen on top shows. */
	public File screenshot(File file) throws Exception {
		View root = current.getWindow().getDecorView();
		// Falls back to 480x800 when the decor view has not been measured.
		int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value is ignored.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}
