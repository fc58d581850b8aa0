/*
 * Checks the paper lists of the running app: all papers of branch 21, recent exercises,
 * subscriptions, paper downloads and the downloaded-paper screens. home() starts StandInServer,
 * optionally registers and saves a new user, and launches to MainActivity. list() runs an opening
 * action and waits for the new PaperListActivity to show rows or its empty page. ids() reads paper
 * ids from the list adapter, while row() returns laid-out child views. download() leaves paper
 * 2101 downloaded and logged for two tests. Tables are reached by name through AppEngine's manager
 * 2 as a DBManager.
 */
package com.iflytek.elpmobile.englishweekly.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.common.data.ClassifierInfo;
import com.iflytek.elpmobile.englishweekly.common.data.PaperInfo;
import com.iflytek.elpmobile.englishweekly.common.data.UserInfo;
import com.iflytek.elpmobile.englishweekly.db.DownloadLogManager;
import com.iflytek.elpmobile.englishweekly.db.DownloadTableManager;
import com.iflytek.elpmobile.englishweekly.engine.AppEngine;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;
import com.iflytek.elpmobile.englishweekly.engine.manager.NetworkManager;
import com.iflytek.elpmobile.englishweekly.engine.network.ResponseHandler;
import com.iflytek.elpmobile.englishweekly.spoken.SpokenTest;
import com.iflytek.elpmobile.englishweekly.utils.BaseGlobalVariablesUtil;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServer;

/** Papers: the paper lists, subscriptions, a paper's content, paper downloads and downloaded papers. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

	private final AppDriver app = new AppDriver();

	/** The home screen; signed in as a new user of the server stand-in when asked. */
	private MainActivity home(boolean signedIn) throws Exception {
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		StandInServer.start();
		// When not signing in, done starts true and the wait passes at once. Otherwise only a
		// successful registration sets it, and a failure makes the assertion fail after 5 s.
		boolean[] done = { !signedIn };
		if (signedIn) {
			((NetworkManager) AppEngine.getInstance().getManager((byte) 1)).register("paper",
					"paper" + System.nanoTime() + "@mail.example", "123456", null, new ResponseHandler.RegisterHandler() {
						public void onRegisterSuccess(UserInfo info) {
							UserInfo.saveLoginInfo("123456", info);
							done[0] = true;
						}

						public void onRegisterFailed(String msg) {
						}
					});
		}
		assertTrue(app.runUntil(() -> done[0], 5000));
		// The app launches only after the login, if any, has been saved.
		app.launch();
		return app.runUntil(MainActivity.class, 8000);
	}

	/** Opens a screen and waits until its list or its empty page shows. */
	private PaperListActivity list(Runnable open) throws Exception {
		Activity before = app.current();
		open.run();
		// The cast below assumes the screen that replaced the one seen before the action is a
		// PaperListActivity.
		app.runUntil(() -> app.current() != before, 2000);
		PaperListActivity list = (PaperListActivity) app.current();
		ListView rows = list.findViewById(R.id.collect_paper_list);
		// Either rows or a shown empty page ends the wait. The extra 200 ms lets rows be laid out
		// so that row() can find them.
		app.runUntil(() -> rows.getCount() > 0 || list.findViewById(R.id.layout_empty).isShown(), 5000);
		app.run(200);
		return list;
	}

	/** Mode 0 of branch 21 ("高一外研版": papers 2102 and 2101). */
	private PaperListActivity allPapers() throws Exception {
		return list(() -> app.current().startActivity(new Intent(app.current(), PaperListActivity.class)
				.putExtra("actionType", 0).putExtra("branchOfficeId", "21")));
	}

	private static List<String> ids(Activity list) {
		Adapter rows = ((ListView) list.findViewById(R.id.collect_paper_list)).getAdapter();
		List<String> ids = new ArrayList<String>();
		// A list with no adapter yet gives an empty id list.
		for (int i = 0; rows != null && i < rows.getCount(); i++) {
			ids.add(((PaperInfo) rows.getItem(i)).getPaperId());
		}
		return ids;
	}

	private View row(Activity list, int i) {
		// getChildAt counts laid-out children, so i is a position among the rows on screen.
		return ((ListView) list.findViewById(R.id.collect_paper_list)).getChildAt(i);
	}

	/** Taps the row of the given resource type in a paper's content list. */
	private void tapType(PaperContentActivity content, int type) throws Exception {
		ListView types = content.findViewById(R.id.list_box);
		assertTrue(app.runUntil(() -> types.getAdapter() != null, 5000));
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			View row = types.getAdapter().getView(i, null, types);
			// A row is matched by the questionType of the first resource in its tag, and every
			// matching row is clicked.
			if (((List<BaseResourceInfo>) row.getTag()).get(0).questionType == type) {
				row.performClick();
			}
		}
		app.run(300);
	}

	/** The papers a list shows with no network. */
	private List<String> offline(Runnable open) throws Exception {
		// try-with-resources closes SpokenTest.offline's handle after the list is read, even when
		// list() throws.
		try (AutoCloseable off = SpokenTest.offline()) {
			return ids(list(open));
		}
	}

	private static Object table(String name) {
		return ((DBManager) AppEngine.getInstance().getManager((byte) 2)).getTableManager(name);
	}

	@Test
	public void eachModeListsTheStandInsPapersAndAUsedPaperIsRecent() throws Exception {
		MainActivity main = home(true);
		PaperListActivity all = allPapers();
		// Mode 0 lists 2102 before 2101.
		assertEquals(List.of("2102", "2101"), ids(all));
		TextView label = row(all, 1).findViewById(R.id.collect_item_label);
		// The label on 2101's row is visible until the paper is opened and becomes invisible right
		// after the tap.
		assertEquals(View.VISIBLE, label.getVisibility());
		((ListView) all.findViewById(R.id.collect_paper_list)).performItemClick(row(all, 1), 1, 1);
		assertEquals(View.INVISIBLE, label.getVisibility());
		PaperContentActivity content = app.runUntil(PaperContentActivity.class, 2000);
		// Type 4000 opens a TextActivity, which records the paper as used.
		tapType(content, 4000);
		assertTrue(app.current() instanceof TextActivity);

		// My exercises then shows 2101 alone with its label invisible, and the same list is shown
		// with no network.
		assertEquals(List.of("2101"), ids(list(() -> main.findViewById(R.id.btn_my_exercise).performClick())));
		assertEquals(View.INVISIBLE, row(app.current(), 0).findViewById(R.id.collect_item_label).getVisibility());
		assertEquals(List.of("2101"), offline(() -> main.findViewById(R.id.btn_my_exercise).performClick()));
		// actionType 2 without a branch lists 2102 and 2201.
		assertEquals(List.of("2102", "2201"), ids(list(() -> app.current().startActivity(
				new Intent(app.current(), PaperListActivity.class).putExtra("actionType", 2)))));
	}

	@Test
	public void signedOutRecentExercisesComeFromTheLocalRecord() throws Exception {
		MainActivity main = home(false);
		PaperListActivity all = allPapers();
		((ListView) all.findViewById(R.id.collect_paper_list)).performItemClick(row(all, 0), 0, 0);
		tapType(app.runUntil(PaperContentActivity.class, 2000), 4000);
		assertTrue(ids(list(() -> main.findViewById(R.id.btn_my_exercise).performClick())).contains("2102"));
	}

	@Test
	public void aSubscriptionIsAddedThenListed() throws Exception {
		MainActivity main = home(true);
		PaperListActivity mine = list(() -> main.findViewById(R.id.btn_my_paper).performClick());
		assertEquals(View.VISIBLE, mine.findViewById(R.id.operate).getVisibility());
		mine.findViewById(R.id.by_select).performClick();
		CollectionAddActivity add = app.runUntil(CollectionAddActivity.class, 2000);
		ListView choices = add.findViewById(R.id.select_list);
		// The three choices are picked in order. Each wait scans the adapter, footers excluded,
		// until the step's options have loaded and one has that cName. If several match, the last
		// one is clicked.
		for (String choice : new String[] { "高一", "外研版", "全国" }) {
			int[] at = { -1 };
			assertTrue(choice, app.runUntil(() -> {
				for (int i = 0; i < choices.getAdapter().getCount() - choices.getFooterViewsCount(); i++) {
					if (choice.equals(((ClassifierInfo) choices.getAdapter().getItem(i)).cName)) {
						at[0] = i;
					}
				}
				return at[0] >= 0;
			}, 5000));
			// The item click is given the found index as both position and id, with a null view.
			choices.performItemClick(null, at[0], at[0]);
		}
		// The last choice finishes the add screen, and the already open subscription list
		// refreshes to two papers.
		assertTrue(app.runUntil(() -> add.isFinishing() && ids(mine).size() == 2, 5000));
		assertEquals(List.of("2102", "2101"), ids(mine));
		assertEquals(List.of("2102", "2101"), ids(list(() -> main.findViewById(R.id.btn_my_paper).performClick())));
		// The same subscription list comes back when reopened, and also with no network.
		assertEquals(List.of("2102", "2101"), offline(() -> main.findViewById(R.id.btn_my_paper).performClick()));
	}

	/** Downloads paper 2101 from its row, once refusing and then accepting the mobile-data warning. */
	private PaperListActivity download() throws Exception {
		home(false);
		((DownloadLogManager) table("downloadLog")).deleteDownLog("2101");
		PaperListActivity all = allPapers();
		View button = row(all, 1).findViewById(R.id.collect_download);
		assertEquals(View.VISIBLE, button.getVisibility());
		// The first tap answers the warning dialog with dialog_left and the second with
		// dialog_right. The helper then waits for a log row for 2101.
		for (int id : new int[] { R.id.dialog_left, R.id.dialog_right }) {
			row(all, 1).findViewById(R.id.collect_download_layout).performClick();
			ShadowDialog.getLatestDialog().findViewById(id).performClick();
			app.run(300);
		}
		DownloadLogManager log = (DownloadLogManager) table("downloadLog");
		assertTrue(app.runUntil(() -> log.logIsExist("2101"), 10000));
		return all;
	}

	@Test
	public void aPaperDownloadsUnzipsAndShowsAsDownloaded() throws Exception {
		PaperListActivity all = download();
		// The zip has been unpacked (item 1's mp3 exists), and the download table has an entry for
		// resource 210111.
		assertTrue(new File(BaseGlobalVariablesUtil.getResourcePath(), "210101/1/question.mp3").exists());
		assertNotNull(((DownloadTableManager) table("downloadTable")).queryDownloadInfo("210111"));
		app.run(300);
		// Row 1 (2101) hides its download button, and row 0 (2102) still shows it.
		assertEquals(View.GONE, row(all, 1).findViewById(R.id.collect_download).getVisibility());
		assertEquals(View.VISIBLE, row(all, 0).findViewById(R.id.collect_download).getVisibility());
	}

	@Test
	public void anOlderDownloadShowsAsUpdatable() throws Exception {
		home(false);
		((DownloadLogManager) table("downloadLog")).addDownLog("2101", "21", "2014-09-01 08:00:00");
		PaperListActivity all = allPapers();
		assertEquals(View.VISIBLE, row(all, 1).findViewById(R.id.collect_update).getVisibility());
		assertEquals(View.GONE, row(all, 0).findViewById(R.id.collect_update).getVisibility());
		((DownloadLogManager) table("downloadLog")).deleteDownLog("2101");
	}

	@Test
	public void deletingADownloadedIssueRemovesItsFilesAndRow() throws Exception {
		download();
		// The current screen is the paper list, so the main screen is taken from manager 0 under
		// key 4.
		MainActivity main = (MainActivity) ((com.iflytek.elpmobile.englishweekly.engine.manager.ActivityManager) AppEngine
				.getInstance().getManager((byte) 0)).getActivity((byte) 4);
		main.findViewById(R.id.mainmenu_mypage).performClick();
		main.findViewById(R.id.mypage_mydownload).performClick();
		MyDownloadedActivity mine = app.runUntil(MyDownloadedActivity.class, 2000);
		ListView papers = AppDriver.find(mine.getWindow().getDecorView(), ListView.class);
		// Exactly one downloaded paper is listed, not counting footer views.
		assertEquals(1, papers.getAdapter().getCount() - papers.getFooterViewsCount());
		papers.performItemClick(null, 0, 0);
		IssueDownloadedActivity issues = app.runUntil(IssueDownloadedActivity.class, 2000);
		ListView rows = AppDriver.find(issues.getWindow().getDecorView(), ListView.class);
		app.run(200);
		// The long-click listener is called directly on the first row before delete is tapped.
		rows.getOnItemLongClickListener().onItemLongClick(rows, rows.getChildAt(0), 0, 0);
		issues.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_right).performClick();
		assertTrue(app.runUntil(issues::isFinishing, 5000));
		// Confirming the delete removes the 210101 folder, every download-table row and 2101's
		// log, and the downloaded screen then shows its empty page.
		assertFalse(new File(BaseGlobalVariablesUtil.getResourcePath(), "210101").exists());
		assertEquals(0, ((DownloadTableManager) table("downloadTable")).queryAllDownloadInfo().size());
		assertFalse(((DownloadLogManager) table("downloadLog")).logIsExist("2101"));
		assertTrue(mine.findViewById(R.id.download_empty).isShown());
	}
}
