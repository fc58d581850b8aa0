package com.iflytek.elpmobile.englishweekly;

import android.app.Activity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: the app under Robolectric (its host), from the manifest's launcher
 * activity to the home screen, with the server stand-in running. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppDriver app = new AppDriver();
		app.launch();
		Activity shown = app.run(Long.getLong("run.millis", 8000));
		File png = app.screenshot(new File("target/screen.png"));
		System.out.println("Showing: " + shown.getClass().getName() + " (screenshot " + png.getAbsolutePath() + ")");
	}
}
