/*
 * Covers the navigation home's tiles. The first test adds a tile through the plus tile's
 * EditBookmarkActivity form, enters edit mode with a long click, deletes the tile and checks the
 * provider row is gone. The second uses quick action 2 (add to home) on a loaded page and expects
 * a second attempt, or a page that is already a seeded tile, to open no form. Tiles appear and
 * vanish after background work, so the checks wait through AppTests.waitFor.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.click;
import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static cn.jalmetia.qianqu.browser.BrowserScreens.shown;
import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.TableCustomNav;
import cn.jalmetia.qianqu.ui.activity.browser.EditBookmarkActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The navigation home's plus tile adds a tile, and edit mode deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserNavHomeTest {

	@Test
	public void plusTileAddsATileThatEditModeDeletes() throws Exception {
		final BrowserScreens s = new BrowserScreens();
		assertTrue(s.tile("添加").performClick());
		EditBookmarkActivity form = open(nextStarted(), EditBookmarkActivity.class);
		// The form's header shows the add-to-home text, not the bookmark text.
		assertEquals(form.getString(R.string.browser_add_home), ((TextView) form.findViewById(R.id.edit_bookmark_header)).getText().toString());
		((EditText) form.findViewById(R.id.edit_bookmark_title)).setText("示例");
		((EditText) form.findViewById(R.id.edit_bookmark_url)).setText("http://www.example.org/");
		click(form, R.id.edit_bookmark_ok);
		assertTrue(form.isFinishing());
		// The new tile shows up later, so the test waits until a tile has that title.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.tile("示例") != null;
			}
		});

		// A long click enters edit mode, and only the tile the user added shows its delete badge;
		// the seeded tile and the plus tile show none.
		assertTrue(s.tile("示例").performLongClick());
		assertTrue(shown(s.tile("示例").findViewById(R.id.module_delete)));
		assertFalse(shown(s.tile("常用网址").findViewById(R.id.module_delete)));
		assertFalse(shown(s.tile("添加").findViewById(R.id.module_delete)));
		// in edit mode a tap opens nothing
		assertTrue(s.tile("示例").performClick());
		// In edit mode a tap starts no activity.
		assertNull(nextStarted());
		assertTrue(s.tile("示例").performLongClick());
		assertTrue(s.tile("示例").findViewById(R.id.module_delete).performClick());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.tile("示例") == null;
			}
		});
		// Looks for the entered address without its trailing '/'; no row may remain after the
		// delete.
		Cursor rows = s.browser.getContentResolver().query(TableCustomNav.CONTENT_URI, null, "url = ?", new String[] { "http://www.example.org" }, null);
		assertEquals(0, rows.getCount());
		rows.close();
	}

	@Test
	public void addToHomeFindsAPageThatIsATileAlready() throws Exception {
		BrowserScreens s = BrowserScreens.on("http://qr.example/item?id=5");
		// Quick action 2 is add to home; the first time, it opens the form.
		s.quickAction(2);
		EditBookmarkActivity form = open(nextStarted(), EditBookmarkActivity.class);
		((EditText) form.findViewById(R.id.edit_bookmark_title)).setText("商品");
		click(form, R.id.edit_bookmark_ok);
		// A second attempt for the same page opens no form and shows a toast instead.
		s.quickAction(2);
		assertNull(nextStarted());
		assertEquals("已经添加过!", ShadowToast.getTextOfLatestToast());

		// a seeded tile, as the web view reports its site's root
		s.pageLoads("http://video.example/");
		// Even with the trailing '/', the page counts as a tile already and no form opens.
		s.quickAction(2);
		assertNull(nextStarted());
	}
}
