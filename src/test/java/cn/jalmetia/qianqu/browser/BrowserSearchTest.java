/*
 * Runs a search from the browser's home search box through SearchActivity and back. An empty
 * keyword is refused with a toast. A typed keyword finishes the search screen and hands the
 * browser an intent that loads the result URL. A second visit checks the suggestion list, built
 * from the earlier search plus a row inserted into the SearchSuggestionCache provider, and that
 * picking a suggestion loads that suggestion's own result page.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.click;
import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.SearchSuggestionCache;
import cn.jalmetia.qianqu.ui.activity.browser.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A search from the browser's search box opens its result page, and is offered again as a
 * suggestion for part of its words.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserSearchTest {

	/**
	 * The result page expected for the first search, with the typed keywords URL-encoded in the k
	 * parameter.
	 */
	private static final String RESULT = "http://search.partner.example/nonstop?k=%E5%8D%83%E8%B6%A3+%E6%B5%8F%E8%A7%88%E5%99%A8";

	@Test
	public void searchOpensItsResultAndIsSuggestedNextTime() {
		BrowserScreens s = new BrowserScreens();
		click(s.browser, R.id.homeSearch);
		SearchActivity search = open(nextStarted(), SearchActivity.class);
		click(search, R.id.search_go);
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		((EditText) search.findViewById(R.id.search_keyword)).setText("千趣 浏览器");
		click(search, R.id.search_go);
		assertTrue(search.isFinishing());
		// receive checks that the started intent targets the browser and has
		// FLAG_ACTIVITY_REORDER_TO_FRONT before delivering it as a new intent, so the running
		// browser loads the result.
		s.receive(nextStarted());
		assertEquals(RESULT, shadowOf(s.webView()).getLastLoadedUrl());

		// typing part of it suggests the past search first, then the cached suggestions for the text
		ContentValues cached = new ContentValues();
		// The cached row pairs the typed text with a suggestion, so typing that text should offer
		// the suggestion after the earlier search.
		cached.put("keyword", "浏览");
		cached.put("content", "浏览器下载");
		s.browser.getContentResolver().insert(SearchSuggestionCache.CONTENT_URI, cached);
		click(s.browser, R.id.homeSearch);
		search = open(nextStarted(), SearchActivity.class);
		((EditText) search.findViewById(R.id.search_keyword)).setText("浏览");
		ListView suggestions = (ListView) search.findViewById(R.id.search_suggestions);
		// Exactly two rows, with the earlier search before the cached one, so a change in how the
		// list orders or merges these sources breaks this check.
		assertEquals(2, suggestions.getAdapter().getCount());
		assertEquals("千趣 浏览器", keyword(suggestions, 0));
		assertEquals("浏览器下载", keyword(suggestions, 1));
		assertTrue(shadowOf(suggestions).performItemClick(1));
		s.receive(nextStarted());
		assertEquals("http://search.partner.example/nonstop?k=%E6%B5%8F%E8%A7%88%E5%99%A8%E4%B8%8B%E8%BD%BD",
				shadowOf(s.webView()).getLastLoadedUrl());
	}

	/**
	 * Each suggestion item is a Cursor positioned on that row, so the keyword column is read
	 * straight from the adapter's item.
	 */
	private String keyword(ListView list, int position) {
		Cursor row = (Cursor) list.getAdapter().getItem(position);
		return row.getString(row.getColumnIndex("keyword"));
	}
}
