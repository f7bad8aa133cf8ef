/*
 * Drives the browser through BrowserScreens helpers and checks both the screens and the bookmarks
 * provider. The first test loads a page, opens the bookmark form from quick action 0, checks the
 * empty-title rule, saves, then opens the page again from the bookmarks list. The second records a
 * visit, marks the navigation page as a bookmark through BookmarksProviderWrapper, opens the
 * history tab, opens a visit and clears history. nextStarted and open step from one activity to
 * the next, and s.receive hands the browser each intent a list screen starts.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.click;
import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Bookmark;
import cn.jalmetia.qianqu.providers.BookmarksProviderWrapper;
import cn.jalmetia.qianqu.ui.activity.browser.BookmarksHistoryActivity;
import cn.jalmetia.qianqu.ui.activity.browser.EditBookmarkActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/**
 * Bookmarks and history: a bookmark made from the page icon and opened from the bookmarks list;
 * visits listed by day, opened, and cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserBookmarksTest {

	private static final String NAV = "http://www.nav-portal.example/nav/index.html";
	private static final String PAGE = "http://news.example/a.html";

	@Test
	public void pageIconBookmarksThePageAndTheListOpensIt() {
		BrowserScreens s = BrowserScreens.on(NAV);
		s.pageLoads(PAGE);
		s.quickAction(0);
		// The form comes prefilled with the loaded page's address.
		EditBookmarkActivity form = open(nextStarted(), EditBookmarkActivity.class);
		EditText title = (EditText) form.findViewById(R.id.edit_bookmark_title);
		assertEquals(PAGE, ((EditText) form.findViewById(R.id.edit_bookmark_url)).getText().toString());
		// With an empty title the form shows a toast and stays open.
		title.setText("");
		click(form, R.id.edit_bookmark_ok);
		assertEquals("标题和网址不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
		title.setText("一条新闻");
		click(form, R.id.edit_bookmark_ok);
		// A valid form finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

		click(s.browser, R.id.browse_bookmark_btn);
		BookmarksHistoryActivity host = open(nextStarted(), BookmarksHistoryActivity.class);
		ListView list = (ListView) host.findViewById(R.id.BookmarksListActivity_List);
		// The list holds exactly the one bookmark just saved.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("一条新闻", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.BookmarkRow_title)).getText().toString());
		// Clicking a row finishes the list screen and starts an intent that makes the browser load
		// the bookmarked URL.
		assertTrue(shadowOf(list).performItemClick(0));
		assertTrue(host.isFinishing());
		s.receive(nextStarted());
		assertEquals(PAGE, shadowOf(s.webView()).getLastLoadedUrl());

		// a visit keeps the bookmark's name
		s.pageLoads(PAGE);
		// Column 1 must still hold the saved name after the page reloads with its own title.
		Cursor bookmarks = BookmarksProviderWrapper.getStockBookmarks(s.browser.getContentResolver(), 0);
		bookmarks.moveToFirst();
		assertEquals("一条新闻", bookmarks.getString(1));
		bookmarks.close();
	}

	@Test
	public void visitsAreListedByDayOpenedAndClearedKeepingBookmarks() throws Exception {
		BrowserScreens s = BrowserScreens.on(NAV);
		// Lets a second of main looper time pass before the visit is recorded.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		s.pageLoads(PAGE);
		final ContentResolver resolver = s.browser.getContentResolver();
		// Marks NAV as a bookmark, so the clear below must keep its row.
		BookmarksProviderWrapper.setAsBookmark(resolver, -1, "导航", NAV, true);

		s.menu("书签历史");
		BookmarksHistoryActivity host = open(nextStarted(), BookmarksHistoryActivity.class);
		click(host, R.id.history_tab);
		final ExpandableListView list = (ExpandableListView) host.findViewById(R.id.history_list);
		ExpandableListAdapter days = list.getExpandableListAdapter();
		// Both visits (NAV and PAGE) fall in a single group, today's, with 2 entries.
		assertEquals(1, days.getGroupCount());
		assertEquals("今天", days.getGroup(0));
		assertEquals(2, days.getChildrenCount(0));
		// newest visit first, right under its day's row
		assertTrue(shadowOf(list).performItemClick(1));
		assertTrue(host.isFinishing());
		s.receive(nextStarted());
		assertEquals(PAGE, shadowOf(s.webView()).getLastLoadedUrl());

		// A new history screen is opened directly, since the previous one finished when the visit
		// was opened.
		host = open(new Intent(host, BookmarksHistoryActivity.class), BookmarksHistoryActivity.class);
		click(host, R.id.history_tab);
		// Options item 1 is the clear-history entry, as its title check confirms.
		RoboMenuItem clear = BrowserScreens.optionsItem(host, 1);
		assertEquals(host.getString(R.string.Commons_ClearHistory), clear.getTitle().toString());
		clear.click();
		final ExpandableListView cleared = (ExpandableListView) host.findViewById(R.id.history_list);
		// Clearing is not finished when click returns, so the test waits until the list has no day
		// groups.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return cleared.getExpandableListAdapter().getGroupCount() == 0;
			}
		});
		// Only NAV's row remains, still marked as a bookmark, with its visit count reset to 0;
		// PAGE's history-only row is gone.
		Cursor rows = resolver.query(Bookmark.CONTENT_URI, new String[] { "url", "bookmark", "visits" }, null, null, null);
		assertEquals(1, rows.getCount());
		rows.moveToFirst();
		assertEquals(NAV, rows.getString(0));
		assertEquals(1, rows.getInt(1));
		assertEquals(0, rows.getInt(2));
		rows.close();
	}
}
