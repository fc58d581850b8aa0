/*
 * Checks at start-up that the manifest's Application is EnglishWeeklyApplication. It then checks
 * that AppEngine returns a manager for each id from 0 to 5 whose managerId() equals that id, and
 * that the DBManager with id 2 has every listed table.
 */
package com.iflytek.elpmobile.englishweekly.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.elpmobile.englishweekly.EnglishWeeklyApplication;
import com.iflytek.elpmobile.englishweekly.engine.manager.DBManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application starts from the manifest and AppEngine hands out its managers. */
@RunWith(RobolectricTestRunner.class)
public class AppEngineTest {

	@Test
	public void applicationRegistersEveryManagerAndOpensTheDatabase() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof EnglishWeeklyApplication);
		AppEngine engine = AppEngine.getInstance();
		// assertEquals widens both bytes to long, so id and managerId() compare by value. The loop
		// ends after id 5.
		for (byte id = 0; id <= 5; id++) {
			IManager manager = engine.getManager(id);
			assertNotNull("manager " + id, manager);
			assertEquals(id, manager.managerId());
		}
		DBManager db = (DBManager) engine.getManager((byte) 2);
		// Each name is checked with DBManager.exist; a missing table fails with its name as the
		// message.
		for (String table : new String[] { "downloadTable", "userpwd", "userresexercise", "userpapertable",
				"userCollection", "downloadLog", "talkbarThreadsCache", "UserIntegral", "pluginsTable",
				"downloadBook", "bookExercise", "userbooktable", "bookResJson", "readScoreTable",
				"simexamDownloadTable" }) {
			assertTrue(table, db.exist(table));
		}
	}
}
