/*
 * Drives the book screens through AppDriver. openBooks launches the app, sets main and opens the
 * book list; firstRow and openResources both start from the BookListActivity it returns, so
 * openBooks must run first. The tests download, pause, resume and delete book 31 from the
 * manager's first row, or open a book's resources. setUp stores preferences and a mounted storage
 * state before any launch. tearDown removes book 31's download log row.
 */
package com.iflytek.elpmobile.englishweekly.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.db.DownloadBookTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.spoken.SpokenTest;
import com.iflytek.elpmobile.englishweekly.ui.ListenActivity;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Books: the list, downloading, updating and deleting a book, and a book's resources. */
@RunWith(RobolectricTestRunner.class)
public class BookTest {

	private final AppDriver app = new AppDriver();
	private MainActivity main;
	/**
	 * Zip for book 31 under the app's zip path. The tests check whether it exists after a delete
	 * or a stale-book refresh.
	 */
	private final File zip = new File(BaseGlobalVariablesUtil.getZipPath(), "31.zip");

	@Before
	public void setUp() {
		// These are committed before openBooks calls app.launch(), so the launch already sees
		// them.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		PreferencesUtil.commit("alert_in_unwifi", false);
		// External storage is reported as mounted for the whole test.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	/** The database outlives a test: no download log is left for the next one. */
	@After
	public void tearDown() {
		downloadLog().deleteDownLog("31");
	}

	@Test
	public void aResumedDownloadIsMarkedAndKeptOfflineAndADeletedBookOffersTheDownloadAgain() throws Exception {
		BookListActivity books = openBooks();
		View row = firstRow(books);
		// The start icon begins downloading the first book.
		row.findViewById(R.id.start_image).performClick();
		row.findViewById(R.id.customProgress).performClick(); // the ring cancels, the pause button resumes
		// The test waits up to 2 s for the paused state to show before tapping it to resume.
		assertTrue(app.runUntil(() -> row.findViewById(R.id.state_pause_layout).isShown(), 2000));
		row.findViewById(R.id.state_pause_layout).performClick();
		// The test waits up to 10 s for the delete icon and takes it as the sign that the resumed
		// download finished.
		assertTrue(app.runUntil(() -> row.findViewById(R.id.delete_images).getVisibility() == View.VISIBLE, 10000));
		// A file inside the book's resource folder exists, so the download was unpacked.
		assertTrue(new File(BaseGlobalVariablesUtil.getResourcePath(), "3101/0/question.mp3").exists());
		GridView grid = books.findViewById(R.id.collect_book_grid);
		// Back in the book list, the first cell shows its download_state marker.
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.download_state).getVisibility());
		// Offline lasts only for this block; closing the resource brings the network back before
		// the delete below.
		try (AutoCloseable off = SpokenTest.offline()) { // only books on disk are listed
			main.findViewById(R.id.homegrid_books).performClick();
			GridView cached = app.run(100).findViewById(R.id.collect_book_grid);
			// There are two children: the downloaded book and a filler whose content is INVISIBLE.
			assertTrue(app.runUntil(() -> cached.getChildCount() == 2 // the second cell is a blank filler
					&& cached.getChildAt(1).findViewById(R.id.content_layout).getVisibility() == View.INVISIBLE, 5000));
		}
		row.findViewById(R.id.delete_images).performClick();
		// The right button of the latest dialog confirms the delete.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		// Deleting removes the zip and brings the start icon back, so the download is offered
		// again.
		assertFalse(zip.exists());
		assertEquals(View.VISIBLE, row.findViewById(R.id.start_image).getVisibility());
	}

	@Test
	public void aBookChangedOnTheServerOffersAnUpdate() throws Exception {
		PreferencesUtil.commit("key_userFirst", false);
		// An empty zip plus a log row with an old date make book 31 look downloaded but older than
		// the server's copy.
		new FileOutputStream(zip).close();
		downloadLog().addDownLog("31", "英语听力入门", "2014-08-01 08:00:00");
		View row = firstRow(openBooks());
		// Just opening the manager already removed the stale zip and shows start instead of
		// delete.
		assertFalse(zip.exists());
		assertEquals(View.VISIBLE, row.findViewById(R.id.start_image).getVisibility());
		assertEquals(View.GONE, row.findViewById(R.id.delete_images).getVisibility());
		row.findViewById(R.id.start_image).performClick(); // the start icon fetches the new book
		// A visible delete icon after the tap means the new copy finished downloading within 10 s.
		assertTrue(app.runUntil(() -> row.findViewById(R.id.delete_images).getVisibility() == View.VISIBLE, 10000));
	}

	@Test
	public void aTappedResourceOpensThePlayerAndIsNoLongerNew() throws Exception {
		BookListActivity books = openBooks();
		AbsListView list = openResources(books);
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.new_tip).getVisibility());
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertNotNull(app.runUntil(ListenActivity.class, 3000));
		assertEquals(View.GONE, openResources(books).getChildAt(0).findViewById(R.id.new_tip).getVisibility());
	}

	private static DownloadBookTableManager downloadLog() {
		// The manager with id 2 is cast to DBManager; its downloadBook table holds the rows added
		// and deleted by these tests.
		return (DownloadBookTableManager) ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager("downloadBook");
	}

	private BookListActivity openBooks() throws Exception {
		app.launch();
		// The first launch is allowed up to 20 s to reach MainActivity.
		main = app.runUntil(MainActivity.class, 20000);
		main.findViewById(R.id.homegrid_books).performClick();
		BookListActivity books = app.runUntil(BookListActivity.class, 2000);
		GridView grid = books.findViewById(R.id.collect_book_grid);
		// Two cells means one book plus the blank filler that the first test checks offline.
		assertTrue(app.runUntil(() -> grid.getChildCount() == 2, 5000));
		return books;
	}

	/** The manager's row of the first book. */
	private View firstRow(BookListActivity books) throws Exception {
		books.findViewById(R.id.managerBtn).performClick();
		GridView grid = app.runUntil(BookManagerActivity.class, 2000).findViewById(R.id.collect_book_grid);
		// The grid is waited on for up to 1 s, so the getChildAt(0) below does not meet an empty
		// grid.
		assertTrue(app.runUntil(() -> grid.getChildCount() > 0, 1000));
		return grid.getChildAt(0);
	}

	private AbsListView openResources(BookListActivity books) throws Exception {
		GridView grid = books.findViewById(R.id.collect_book_grid);
		// Tapping the first book cell opens its resource list.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		AbsListView list = app.runUntil(BookResListActivity.class, 2000).findViewById(R.id.book_resource_list);
		// Rows are waited on for up to 5 s, so the callers' getChildAt(0) finds a view.
		assertTrue(app.runUntil(() -> list.getChildCount() > 0, 5000));
		return list;
	}
}
