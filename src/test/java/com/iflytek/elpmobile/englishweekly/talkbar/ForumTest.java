/*
 * Runs the app under Robolectric against its server and checks the forum end to end: listing and
 * paging threads, boards, posts with emoticons, voice and pictures, praise and replies, deletion,
 * the my-threads screens, a composition photo post and search. openForum must run first in each
 * test. It signs in when given a "phone:password" account, stores the main activity in main and
 * returns the home list, whose objectList and mListView the tests then read. The tap, text and
 * root helpers act on whatever app.current() returns, so each one reaches the screen that is on
 * top at that moment. Gallery is registered under the media authority, so the picture picker lists
 * the PNG files written by picture.
 */
package com.iflytek.elpmobile.englishweekly.talkbar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.iflytek.elpmobile.englishweekly.AppDriver;
import com.iflytek.elpmobile.englishweekly.R;
import com.iflytek.elpmobile.englishweekly.common.data.BaseResourceInfo;
import com.iflytek.elpmobile.englishweekly.engine.AppInfo;
import com.iflytek.elpmobile.englishweekly.integral.RankTest;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.CompositionIndexActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.MyThreadsActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.PhotoViewActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.PostingActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.PostingByTypeActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadDetailActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadSearchActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.activity.ThreadTypeActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.filechooser.ImgFileListActivity;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ReplyInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.model.ThreadInfo;
import com.iflytek.elpmobile.englishweekly.talkbar.view.HomeThreadListPage;
import com.iflytek.elpmobile.englishweekly.talkbar.view.MyReleaseThreadListPage;
import com.iflytek.elpmobile.englishweekly.talkbar.view.MyReplyThreadListPage;
import com.iflytek.elpmobile.englishweekly.talkbar.view.SearchBar;
import com.iflytek.elpmobile.englishweekly.talkbar.view.ThreadListPage;
import com.iflytek.elpmobile.englishweekly.ui.MainActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperContentActivity;
import com.iflytek.elpmobile.englishweekly.ui.PaperListActivity;
import com.iflytek.elpmobile.englishweekly.utils.PreferencesUtil;
import com.iflytek.elpmobile.utils.CryptoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum tab, boards, threads, posting with pictures and voice, replies, search and my threads. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * JUnit creates a new instance for each test method, so every test gets its own driver.
	 */
	private final AppDriver app = new AppDriver();

	/** Server stand-in accounts: 王老师, and 小明, whose thread already has a reply from Lily. */
	private static final String TEACHER = "13800000002:888888", XIAOMING = "13800000001:123456";

	/**
	 * Set by openForum, so tests that use main must call openForum first.
	 */
	private MainActivity main;

	@Test
	public void theForumTabListsThreadsCachesThemAndReloadsOnAPull() throws Exception {
		// With no account, threads are listed without signing in.
		HomeThreadListPage list = openForum(null);
		// The cache must hold at least as many threads as the list shows; the exact size is not
		// fixed.
		assertTrue(ThreadInfo.obtainCache().size() >= list.objectList.size());
		Object first = list.objectList.get(0);
		// Dragging down from y 100 to 400 pulls to refresh. A reload builds new objects, so the
		// check compares identity with the old first object, not its content.
		drag(list, 100, 400);
		assertTrue(app.runUntil(() -> list.objectList.size() > 0 && list.objectList.get(0) != first, 20000));
	}

	@Test
	public void pullingUpLoadsTheNextPage() throws Exception {
		for (int i = 0; i < 10; i++) {
			// Ten more threads on board 2 are posted through a server request before launch, so
			// the list has a further page to load.
			RankTest.get("c=ForumController&a=postForum&fid=2&userid=13800000002&subject=Daily+" + i);
		}
		HomeThreadListPage list = openForum(null);
		int first = list.objectList.size();
		// Scrolling to the last row first puts the list at its end, so the upward drag can ask for
		// more.
		list.mListView.setSelection(first);
		app.run(200);
		// Dragging up from 400 to 100 at the bottom asks for the next page.
		drag(list, 400, 100);
		assertTrue(app.runUntil(() -> list.objectList.size() > first, 20000));
	}

	@Test
	public void aBoardListsItsOwnThreadsAndTakesLabelledPosts() throws Exception {
		openForum(TEACHER);
		tap(R.id.article_type);
		ThreadTypeActivity board = app.runUntil(ThreadTypeActivity.class, 2000);
		HomeThreadListPage list = AppDriver.find(root(), HomeThreadListPage.class);
		assertTrue(app.runUntil(() -> list.objectList.size() > 0, 20000));
		// Every listed thread must carry fid "1", the board that article_type opened.
		for (Object o : list.objectList) {
			assertEquals("1", ((ThreadInfo) o).fid);
		}
		tap(R.id.btn_posts);
		PostingByTypeActivity posting = app.runUntil(PostingByTypeActivity.class, 2000);
		// Labels come from the server, so the test waits for the second label's text before
		// tapping it.
		assertTrue(app.runUntil(() -> text(R.id.label2).equals("诗歌"), 20000));
		tap(R.id.label2);
		// System.nanoTime makes the subject unique, so row finds only this post even when the
		// server already holds threads from earlier runs.
		String subject = "Poem " + System.nanoTime();
		((EditText) posting.findViewById(R.id.post_title)).setText(subject);
		((EditText) posting.findViewById(R.id.post_content)).setText("A short poem");
		tap(R.id.tool_bar_send);
		// If the post never appears, the latest toast text becomes the failure message.
		assertTrue(ShadowToast.getTextOfLatestToast(), app.runUntil(() -> row(list, subject) != null, 20000));
		assertEquals("诗歌", row(list, subject).tagName);
		board.finish();
		// daily_type opens a second board, on which the posting button is expected to be gone.
		main.findViewById(R.id.daily_type).performClick();
		// Waits for a ThreadTypeActivity other than the one just finished.
		app.runUntil(() -> app.current() != board && app.current() instanceof ThreadTypeActivity, 2000);
		assertEquals(View.GONE, app.current().findViewById(R.id.btn_posts).getVisibility());
	}

	@Test
	public void aPostWithPicturesAndVoiceShowsInTheListAndItsDetail() throws Exception {
		HomeThreadListPage list = openForum(TEACHER);
		// Two PNG files become the gallery's contents. Registering Gallery under the "media"
		// authority sends MediaStore queries to it.
		Gallery.paths = new String[] { picture("a.png"), picture("b.png") };
		Robolectric.setupContentProvider(Gallery.class, "media");
		tap(R.id.btn_posts);
		PostingActivity posting = app.runUntil(PostingActivity.class, 2000);
		String subject = "Pictures and voice " + System.nanoTime();
		((EditText) posting.findViewById(R.id.post_title)).setText(subject);
		posting.findViewById(R.id.post_content).requestFocus();
		// Opens the emoticon grid; its first item goes into the focused content field and is later
		// expected back as [p01] in the thread text.
		tap(R.id.face_icon_imgv);
		((GridView) posting.findViewById(R.id.face_grid)).performItemClick(null, 0, 0);
		tap(R.id.tool_bar_voice_imgv);
		View record = posting.findViewById(R.id.tool_record_btn);
		// The record button works by press and release. Between the two, both real time and app
		// time advance past a second, so the recording lasts long enough by either clock.
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		app.run(200);
		Thread.sleep(1100);
		app.run(1100);
		record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		app.run(300);
		// The repeat-record control becoming visible shows that a recording was kept.
		assertEquals(View.VISIBLE, posting.findViewById(R.id.tool_repeat_record).getVisibility());
		tap(R.id.tool_bar_picture_imgv);
		tap(R.id.tool_choice_picture);
		ImgFileListActivity picker = app.runUntil(ImgFileListActivity.class, 2000);
		GridView grid = picker.findViewById(R.id.img_grid);
		// Positions 0 and 1 select both pictures in the gallery.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 1, 0);
		tap(R.id.img_choose_ok);
		// Robolectric does not route the picker's result back by itself, so it is delivered to the
		// posting screen by hand.
		shadowOf(posting).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertEquals(2, ((GridView) posting.findViewById(R.id.gridView)).getAdapter().getCount());
		posting.findViewById(R.id.tool_bar_send).performClick();
		// A finishing posting screen means the send went through.
		assertTrue(app.runUntil(posting::isFinishing, 20000));
		ThreadInfo thread = row(list, subject);
		assertEquals("[p01]", thread.threadTextContent);
		assertEquals(2, thread.threadImageList.size());
		assertEquals(1, thread.threadAudioList.size());
		// Opens the new thread from the list to check its audio and images in the detail view.
		ThreadDetailActivity detail = open(list, thread);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.post_head_content_audio).getVisibility());
		View images = detail.findViewById(R.id.post_head_content_img);
		assertEquals(View.VISIBLE, images.getVisibility());
		// Tapping an image is expected to open the full-screen photo viewer.
		images.findViewById(R.id.imageView2).performClick();
		assertNotNull(app.runUntil(PhotoViewActivity.class, 2000));
	}

	@Test
	public void praiseAReplyAndAFloorReplyRaiseTheCounts() throws Exception {
		HomeThreadListPage list = openForum(TEACHER);
		ThreadInfo top = (ThreadInfo) list.objectList.get(0);
		// praiseNum is read from the list's own object, which the praise below is expected to
		// update in place.
		int praise = top.praiseNum;
		ThreadDetailActivity detail = open(list, top);
		tap(R.id.post_head_support);
		assertTrue(app.runUntil(() -> top.praiseNum == praise + 1, 5000));
		String before = text(R.id.post_txt_replies_num);
		tap(R.id.post_head_reply);
		((EditText) detail.findViewById(R.id.tool_bar_input_text)).setText("Thanks!");
		tap(R.id.tool_bar_send);
		// The label is expected as 跟帖 (n), where n is the old label's digits plus one. For
		// example, 跟帖 (3) before means 跟帖 (4) is awaited.
		assertTrue(app.runUntil(() -> text(R.id.post_txt_replies_num).equals(String.format("跟帖 (%s)",
				Integer.parseInt(before.replaceAll("\\D", "")) + 1)), 20000));
		ExpandableListAdapter floors = ((ExpandableListView) detail.findViewById(R.id.question_list)).getExpandableListAdapter();
		// Replies under the first floor are counted before the floor reply is sent.
		int replies = floors.getChildrenCount(0);
		tap(R.id.post_item_reply);
		((EditText) detail.findViewById(R.id.tool_bar_input_text)).setText("Me too");
		tap(R.id.tool_bar_send);
		assertTrue(app.runUntil(() -> floors.getChildrenCount(0) == replies + 1, 20000));
	}

	@Test
	public void afterAReplyWithFourPicturesTheNextCanTakePicturesAgain() throws Exception {
		HomeThreadListPage list = openForum(TEACHER);
		// Four pictures are made available, enough to fill every slot of the reply.
		Gallery.paths = new String[] { picture("a.png"), picture("b.png"), picture("c.png"), picture("d.png") };
		Robolectric.setupContentProvider(Gallery.class, "media");
		ThreadDetailActivity detail = open(list, (ThreadInfo) list.objectList.get(0));
		tap(R.id.post_head_reply);
		((EditText) detail.findViewById(R.id.tool_bar_input_text)).setText("Four pictures");
		tap(R.id.tool_bar_picture_imgv);
		tap(R.id.tool_choice_picture);
		ImgFileListActivity picker = app.runUntil(ImgFileListActivity.class, 2000);
		GridView grid = picker.findViewById(R.id.img_grid);
		for (int i = 0; i < 4; i++) {
			grid.performItemClick(null, i, 0);
		}
		tap(R.id.img_choose_ok);
		shadowOf(detail).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		assertFalse(detail.findViewById(R.id.tool_choice_picture).isClickable()); // no slot left
		detail.findViewById(R.id.tool_bar_send).performClick();
		assertTrue(app.runUntil(() -> ShadowToast.showedToast("回复成功"), 20000));
		// After a successful send, the picture button is clickable again for the next reply.
		assertTrue(detail.findViewById(R.id.tool_choice_picture).isClickable());
	}

	@Test
	public void aReplyTheServerRefusesKeepsItsDraft() throws Exception {
		HomeThreadListPage list = openForum(TEACHER);
		ThreadInfo thread = row(list, post("Soon gone "));
		ThreadDetailActivity detail = open(list, thread);
		// The thread is deleted on the server while its detail is open, so the server refuses the
		// reply.
		RankTest.get("c=ForumController&a=deleteMyForum&userid=13800000002&tid=" + thread.threadId);
		tap(R.id.post_head_reply);
		EditText input = detail.findViewById(R.id.tool_bar_input_text);
		input.setText("Still there?");
		tap(R.id.tool_bar_send);
		assertTrue(app.runUntil(() -> ShadowToast.showedToast("帖子不存在"), 20000));
		// The input still holds the typed text after the refusal.
		assertEquals("Still there?", input.getText().toString());
	}

	@Test
	public void deletingMyThreadTakesItOffTheList() throws Exception {
		HomeThreadListPage list = openForum(TEACHER);
		String subject = post("Delete me ");
		ThreadDetailActivity detail = open(list, row(list, subject));
		tap(R.id.post_delete);
		// The dialog's button text ending in 删除 is found by searching its views, then clicked.
		shown(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除").performClick();
		// Done when the detail is closing, the thread is gone from the list and the list still
		// holds other threads.
		assertTrue(app.runUntil(() -> detail.isFinishing() && row(list, subject) == null && list.objectList.size() > 0, 20000));
	}

	@Test
	public void myThreadsShowMyThreadsAndRepliesAndClearTheNewReplyDot() throws Exception {
		HomeThreadListPage list = openForum(XIAOMING);
		// This account's thread already has a reply, so the new-reply dot is expected on the main
		// screen.
		assertTrue(app.runUntil(() -> main.findViewById(R.id.hasNewThread).getVisibility() == View.VISIBLE, 20000));
		// Replies to the last listed thread, then looks for that reply on the replies page.
		ThreadInfo other = (ThreadInfo) list.objectList.get(list.objectList.size() - 1);
		open(list, other);
		tap(R.id.post_head_reply);
		((EditText) app.current().findViewById(R.id.tool_bar_input_text)).setText("My reply");
		tap(R.id.tool_bar_send);
		assertTrue(app.runUntil(() -> ShadowToast.showedToast("回复成功"), 20000));
		app.current().finish();
		main.findViewById(R.id.myPosts).performClick();
		// The dot is cleared by the tap itself, before the my-threads screen opens.
		assertEquals(View.GONE, main.findViewById(R.id.hasNewThread).getVisibility());
		MyThreadsActivity mine = app.runUntil(MyThreadsActivity.class, 2000);
		MyReleaseThreadListPage released = AppDriver.find(root(), MyReleaseThreadListPage.class);
		assertTrue(app.runUntil(() -> row(released, "How can I listen better?") != null, 20000));
		((ViewPager) mine.findViewById(R.id.mythread_viewpager)).setCurrentItem(1, false);
		MyReplyThreadListPage replies = AppDriver.find(root(), MyReplyThreadListPage.class);
		assertTrue(app.runUntil(() -> replies.objectList.size() > 0, 20000));
		int i = 0;
		// Finds the position of the reply made above by matching its thread id.
		while (!((ReplyInfo) replies.objectList.get(i)).top.tid.equals(other.threadId)) {
			i++;
		}
		app.run(200);
		// Header rows come first in the adapter, so list positions are shifted by the header
		// count.
		View row = replies.mListView.getAdapter().getView(i + replies.mListView.getHeaderViewsCount(), null, replies.mListView);
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.child_posttime)).getText().toString());
		replies.mListView.performItemClick(null, i + replies.mListView.getHeaderViewsCount(), 0);
		ThreadDetailActivity detail = app.runUntil(ThreadDetailActivity.class, 20000);
		assertTrue(app.runUntil(() -> detail.findViewById(R.id.post_head_support) != null, 20000));
		tap(R.id.post_head_support);
		app.run(300);
		// The detail opened from the reply must belong to the thread that was replied to.
		assertEquals(other.threadId, ((ThreadInfo) detail.getIntent().getSerializableExtra("threadInfo")).threadId);
	}

	@Test
	public void aCompositionPhotoIsPostedWithItsQuestion() throws Exception {
		HomeThreadListPage list = openForum(TEACHER);
		main.startActivity(new Intent(main, PaperListActivity.class).putExtra("actionType", 0).putExtra("branchOfficeId", "21"));
		ListView papers = app.runUntil(PaperListActivity.class, 2000).findViewById(R.id.collect_paper_list);
		// Exactly two papers are expected, and the row at index 1 is opened.
		assertTrue(app.runUntil(() -> papers.getChildCount() == 2, 20000));
		papers.performItemClick(papers.getChildAt(1), 1, 1);
		ListView types = app.runUntil(PaperContentActivity.class, 2000).findViewById(R.id.list_box);
		assertTrue(app.runUntil(() -> types.getAdapter() != null, 20000));
		for (int i = 0; i < types.getAdapter().getCount(); i++) {
			View row = types.getAdapter().getView(i, null, types);
			// Clicks the rows whose first resource has questionType 7000.
			if (((List<BaseResourceInfo>) row.getTag()).get(0).questionType == 7000) {
				row.performClick();
			}
		}
		CompositionIndexActivity writing = app.runUntil(CompositionIndexActivity.class, 2000);
		// Waits until the latest dialog is no longer showing before using the screen.
		assertTrue(app.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));
		tap(R.id.take_photo);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_photo_layout).performClick();
		// The gallery intent the screen started is taken and answered with the file URI of a
		// freshly written picture.
		Intent gallery = shadowOf(writing).getNextStartedActivity();
		shadowOf(writing).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture("c.png")))));
		tap(R.id.send);
		ThreadDetailActivity detail = app.runUntil(ThreadDetailActivity.class, 20000);
		assertTrue(app.runUntil(() -> detail.findViewById(R.id.post_head_reply) != null, 20000));
		ThreadInfo posted = (ThreadInfo) detail.getIntent().getSerializableExtra("threadInfo");
		// The posted topic must start with 作文表达( and carry two images. The home list must hold a
		// thread with that topic and the same id.
		assertTrue(posted.threadTopic.startsWith("作文表达("));
		assertEquals(2, posted.threadImageList.size());
		assertEquals(posted.threadId, row(list, posted.threadTopic).threadId);
	}

	@Test
	public void searchFromTheListFindsThreadsAndKeepsItsHistory() throws Exception {
		HomeThreadListPage list = openForum(null);
		// The search starts from the list page's own bar and is expected to move to the search
		// screen.
		search(AppDriver.find(list, SearchBar.class), "listen");
		ThreadSearchActivity screen = app.runUntil(ThreadSearchActivity.class, 2000);
		// The title must report a count of 1 or more.
		assertTrue(app.runUntil(() -> text(R.id.title).matches("搜到[1-9]\\d*条相关结果"), 20000));
		SearchBar bar = screen.findViewById(R.id.searchthread_searchbar);
		search(bar, "no such words");
		assertTrue(app.runUntil(() -> text(R.id.title).equals("搜到0条相关结果"), 20000));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.search_empty).getVisibility());
		// Twenty-six letters are expected to be refused with the 长度过长 toast.
		search(bar, "abcdefghijklmnopqrstuvwxyz");
		assertTrue(ShadowToast.showedToast("长度过长"));
		// Searches are kept newest first, one per line, in files/search_history; the assertion
		// shows that the refused search is stored too.
		String history = new String(Files.readAllBytes(new File(screen.getFilesDir(), "search_history").toPath()), "UTF-8");
		assertTrue(history.startsWith("abcdefghijklmnopqrstuvwxyz\nno such words\nlisten\n"));
	}

	/** Starts the app, signed in as a returning user ("phone:password") when given, and opens the forum tab. */
	private HomeThreadListPage openForum(String user) throws Exception {
		// key_Version is set to the running version name before each launch.
		PreferencesUtil.commit("key_Version", AppInfo.getVersionName(RuntimeEnvironment.getApplication()));
		if (user != null) {
			PreferencesUtil.commit("key_loginType", 0);
			// The account is split at the colon into the phone and the password, and the password
			// is stored encrypted with CryptoUtils.
			PreferencesUtil.commit("key_userMail", user.split(":")[0]);
			PreferencesUtil.commit("key_userPwd", CryptoUtils.encrypt(user.split(":")[1]));
		}
		app.launch();
		main = app.runUntil(MainActivity.class, 8000);
		main.findViewById(R.id.mainmenu_talkbar).performClick();
		HomeThreadListPage list = AppDriver.find(root(), HomeThreadListPage.class);
		// The list counts as ready once the loading footer is gone and at least one thread is
		// shown.
		assertTrue(app.runUntil(() -> list.mListView.getFooterViewsCount() == 0 && list.objectList.size() > 0, 20000));
		app.run(300);
		return list;
	}

	/** From the forum tab: 发帖, a title, send; returns the title. */
	private String post(String prefix) throws Exception {
		tap(R.id.btn_posts);
		PostingActivity posting = app.runUntil(PostingActivity.class, 2000);
		String subject = prefix + System.nanoTime();
		((EditText) posting.findViewById(R.id.post_title)).setText(subject);
		((EditText) posting.findViewById(R.id.post_content)).setText("Hello");
		// A back press with unsent text must not close the screen.
		posting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		posting.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(posting.isFinishing()); // a draft is not left without asking
		tap(R.id.tool_bar_send);
		assertTrue(ShadowToast.getTextOfLatestToast(), app.runUntil(posting::isFinishing, 20000));
		return subject;
	}

	private ThreadDetailActivity open(ThreadListPage list, ThreadInfo thread) throws Exception {
		// A list position is the object's index plus the number of header rows.
		list.mListView.performItemClick(null, list.objectList.indexOf(thread) + list.mListView.getHeaderViewsCount(), 0);
		ThreadDetailActivity detail = app.runUntil(ThreadDetailActivity.class, 2000);
		// post_head_reply appearing marks the detail as loaded.
		assertTrue(app.runUntil(() -> detail.findViewById(R.id.post_head_reply) != null, 20000));
		return detail;
	}

	/** Drags a finger on the list from one height to another. */
	private static void drag(ThreadListPage list, int from, int to) {
		// Four points: down at from, a 10-pixel step toward to, a move to to, and up at to. For
		// 100 to 400 that is 100, 110, 400, 400.
		int[] ys = { from, from + (to > from ? 10 : -10), to, to };
		for (int i = 0; i < ys.length; i++) {
			// The event time is the index in milliseconds, and x stays at 50 for every event.
			list.pullListView.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN
					: i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 50, ys[i], 0));
		}
	}

	private void search(SearchBar bar, String words) throws Exception {
		((EditText) bar.findViewById(R.id.searchbar_keywords)).setText(words);
		bar.findViewById(R.id.search_btn).performClick();
		// 200 ms of app time lets the bar's click take effect before the caller checks.
		app.run(200);
	}

	/**
	 * Returns the first thread whose topic equals subject, or null, so it also serves for
	 * not-found checks.
	 */
	private static ThreadInfo row(ThreadListPage list, String subject) {
		for (Object o : list.objectList) {
			if (subject.equals(((ThreadInfo) o).threadTopic)) {
				return (ThreadInfo) o;
			}
		}
		return null;
	}

	private View root() {
		return app.current().getWindow().getDecorView();
	}

	/**
	 * Acts on the top activity, so a tap after a screen change reaches the new screen.
	 */
	private void tap(int id) {
		app.current().findViewById(id).performClick();
	}

	private String text(int id) {
		return ((TextView) app.current().findViewById(id)).getText().toString();
	}

	/** The first text on screen below root that ends with the given words, or null. */
	private static TextView shown(View root, String end) {
		// Depth-first in pre-order: a view is tested before its children, and the loop stops at
		// the first match.
		if (root instanceof TextView && ((TextView) root).getText().toString().endsWith(end)) {
			return (TextView) root;
		}
		TextView found = null;
		for (int i = 0; found == null && root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			found = shown(((ViewGroup) root).getChildAt(i), end);
		}
		return found;
	}

	private static String picture(String name) throws Exception {
		// Files are written to the app's files directory, so reusing a name overwrites the earlier
		// file.
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		FileOutputStream out = new FileOutputStream(file);
		// A blank 64x48 ARGB bitmap saved as PNG at quality 100.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getPath();
	}

	/** The phone's gallery as MediaStore lists it: the given picture files. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by each test before the provider is registered; every query returns these paths.
		 */
		static String[] paths;

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// Returns only the DATA column, one row per path, whatever the uri, columns, selection
			// or order asked for.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : paths) {
				cursor.addRow(new Object[] { path });
			}
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}
}
