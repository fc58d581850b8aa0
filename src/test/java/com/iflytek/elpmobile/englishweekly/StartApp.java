/*
 * Launches the app through AppDriver and waits until either the home screen or the first-run guide
 * shows. If the guide shows, the test passes it the way a user does. It then lets the home screen
 * settle and saves a screenshot.
 */
package com.iflytek.elpmobile.englishweekly;

import android.app.Activity;

import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.ui.component.SoftEnterPage;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: the app under Robolectric (its host), from the manifest's launcher
 * activity to the home screen, with the server stand-in running. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		// This stops at whichever shows first within 10 s: MainActivity, or a SoftEnterPage
		// anywhere in the current window.
		app.runUntil(() -> app.current() instanceof MainActivity
				|| AppDriver.find(app.current().getWindow().getDecorView(), SoftEnterPage.class) != null, 10000);
		if (!(app.current() instanceof MainActivity)) {
			System.out.println("First start: the guide shows; passing it as a user does.");
			app.passGuide();
		}
		// If MainActivity shows within 5 s, the app runs 2 s more so the screen settles, and the
		// activity then on screen is reported. Otherwise the activity on screen now is reported.
		Activity shown = app.runUntil(MainActivity.class, 5000) != null ? app.run(2000) : app.current();
		// The path is relative to the working directory, so the PNG lands wherever the runner
		// starts.
		File png = app.screenshot(new File("screen.png").getAbsoluteFile());
		System.out.println("Showing: " + shown.getClass().getName() + " (screenshot " + png.getAbsolutePath() + ")");
	}
}
