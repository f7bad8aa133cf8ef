/*
 * Opens the downloads screen while it is still empty, fires the web view's DownloadListener with
 * an APK attachment, then marks the queued request as running through Robolectric's
 * DownloadManager shadow. A freshly opened downloads screen must then list the one row with the
 * file name and status text.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static cn.jalmetia.qianqu.browser.BrowserScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.browser.DownloadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * A download a page starts is handed to DownloadManager and listed by the menu's downloads screen.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserDownloadsTest {

	@Test
	public void pageDownloadIsListedWithItsState() {
		BrowserScreens s = new BrowserScreens();
		s.menu("下载");
		DownloadActivity downloads = open(nextStarted(), DownloadActivity.class);
		// With nothing queued, the empty-state view is shown.
		assertTrue(shown(downloads.findViewById(R.id.download_empty)));

		// The file name comes from the Content-Disposition header, since the URL path (get?id=7)
		// has none.
		shadowOf(s.webView()).getDownloadListener().onDownloadStart("http://files.example/get?id=7", "ua",
				"attachment; filename=\"reader.apk\"", "application/vnd.android.package-archive", 2048);
		assertEquals("开始下载", ShadowToast.getTextOfLatestToast());
		// the system starts it
		DownloadManager manager = (DownloadManager) s.browser.getSystemService(Context.DOWNLOAD_SERVICE);
		// An unfiltered query returns every queued request; moveToFirst fails if the page download
		// was not enqueued.
		Cursor queued = manager.query(new DownloadManager.Query());
		assertTrue(queued.moveToFirst());
		// The shadow request's status is set to running so that the row's status text can be
		// checked.
		shadowOf(shadowOf(manager).getRequest(queued.getLong(queued.getColumnIndex(DownloadManager.COLUMN_ID)))).setStatus(DownloadManager.STATUS_RUNNING);
		queued.close();
		s.menu("下载");
		downloads = open(nextStarted(), DownloadActivity.class);
		ListView list = (ListView) downloads.findViewById(R.id.download_list);
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("reader.apk", ((TextView) row.findViewById(R.id.download_title)).getText().toString());
		// The running status is shown as this text.
		assertEquals("正在下载", ((TextView) row.findViewById(R.id.download_status)).getText().toString());
	}
}
