/*
 * Walks the rows of the settings tab's two UITableViews on the home screen. Each row is clicked by
 * its child index, and the test checks its effect: a preference flip, a confirm dialog, a started
 * activity or a share chooser. History is read through BookmarksProviderWrapper before and after
 * the clear. Dialogs are found by alert type, and the launch's own update dialog is dismissed
 * first.
 */
package cn.jalmetia.qianqu.ui;

import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.providers.BookmarksProviderWrapper;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.SubPrefrenceActivity;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The 设置 tab's rows (PrefrenceFragment): night mode, clear cache, about, share, check update.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellSettingsTest extends ShellTestBase {

	/**
	 * Each call opens a new history cursor and closes it after counting.
	 */
	private int historyCount() {
		Cursor cursor = BookmarksProviderWrapper.getStockHistory(app.getContentResolver(), app);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	@Test
	public void settingsRowsDoTheirJobs() throws Exception {
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		// Type 6 is also the update dialog that the check-update row raises. Dismissing the
		// launch's one keeps the last step from finding it.
		dialog(home, 6).dismiss(); // the launch's own update check: the server has version 2
		// Child 4 of the tab widget is the settings tab, and its fragment is found by the tag
		// "prefrence".
		home.getmTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		View prefs = home.getSupportFragmentManager().findFragmentByTag("prefrence").getView();
		UITableView common = (UITableView) prefs.findViewById(R.id.commonTableView);
		UITableView other = (UITableView) prefs.findViewById(R.id.otherTableView);

		// Row 0 of the common table flips night mode each click, so two clicks return it to false.
		common.getChildAt(0).performClick();
		assertTrue(PrefHelper.getNightMode(app));
		common.getChildAt(0).performClick();
		assertFalse(PrefHelper.getNightMode(app));

		// One history row is added so the clear has something to remove.
		BookmarksProviderWrapper.updateHistory(app.getContentResolver(), "页面", "http://www.page.example/");
		assertEquals(1, historyCount());
		common.getChildAt(1).performClick();
		clickOk(dialog(home, 5));
		// The clear runs after OK in the background, so the count is polled rather than checked
		// once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return historyCount() == 0;
			}
		});

		other.getChildAt(0).performClick();
		Intent about = nextActivity();
		assertEquals(Constants.PREFRENCE_ACTIVITY_TYPE.ABOUT, about.getSerializableExtra("type"));
		SubPrefrenceActivity aboutScreen = Robolectric.buildActivity(SubPrefrenceActivity.class, about).setup().get();
		assertEquals("关于", ((TextView) aboutScreen.findViewById(R.id.base_title_tv)).getText().toString());

		// Row 1 is skipped. Row 2 starts a chooser, whose EXTRA_INTENT holds the ACTION_SEND
		// intent with the share text.
		other.getChildAt(2).performClick();
		Intent send = nextActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("千趣"));

		// Row 3 checks for updates and, with the server on version 2, must raise a type-6 dialog.
		other.getChildAt(3).performClick();
		dialog(home, 6);
	}
}
