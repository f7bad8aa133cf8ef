/*
 * Follows the first and later launches through WelcomeActivity, plus the stat report the app
 * sends. The server's stored reports are read by reflection. On first use the welcome screen leads
 * to the guide; after the guide's start button it leads home. The report count must still be 1
 * after the second launch. A second test recreates the guide on its last page and checks the saved
 * tags.
 */
package cn.jalmetia.qianqu.ui;

import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import apistub.ApiServer;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.QianquGuideActivity;
import cn.jalmetia.qianqu.ui.activity.WelcomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The launch: WelcomeActivity → the guide on first use, the home screen afterwards; the stat
 * report goes to the server until it has answered "1" once.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellLaunchTest extends ShellTestBase {

	/** The stat reports the server has stored (feedback/addDownloadRecord). */
	private static List<?> statReports() throws Exception {
		// Reads ApiServer's static "store" field, then its "downloads" list, by name. If either
		// field is renamed, this throws NoSuchFieldException. The live list is returned, so later
		// calls see new reports.
		Field storeField = ApiServer.class.getDeclaredField("store");
		storeField.setAccessible(true);
		Object store = storeField.get(null);
		Field downloads = store.getClass().getDeclaredField("downloads");
		downloads.setAccessible(true);
		return (List<?>) downloads.get(store);
	}

	@Test
	public void firstUseReachesTheGuideALaterLaunchTheHomeAndTheStatIsSentOnce() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		Intent guide = nextActivity();
		assertEquals(QianquGuideActivity.class.getName(), guide.getComponent().getClassName());
		// Waits for the flag PrefHelper.getTianYiCount reads to turn true, so the background
		// report has finished before the count is checked.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return PrefHelper.getTianYiCount(app);
			}
		});
		assertEquals(1, statReports().size());

		// the guide's last page: "start" leads home and marks first use done
		QianquGuideActivity guideActivity = Robolectric.buildActivity(QianquGuideActivity.class, guide).setup().get();
		((ViewPager) guideActivity.findViewById(R.id.pager)).setCurrentItem(2);
		// The page change is posted, so the looper runs it before start_btn is used.
		shadowOf(Looper.getMainLooper()).idle();
		guideActivity.findViewById(R.id.start_btn).performClick();
		assertEquals(DiscoverHomeActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertTrue(guideActivity.isFinishing());

		// Second launch: because the guide's start marked first use done, home comes next. No new
		// report may be stored.
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(DiscoverHomeActivity.class.getName(), nextActivity().getComponent().getClassName());
		assertEquals(1, statReports().size());
	}

	@Test
	public void theGuideReCreatedOnItsLastPageStillSavesTheChosenTags() throws Exception {
		ActivityController<QianquGuideActivity> guide = Robolectric.buildActivity(QianquGuideActivity.class).setup();
		((ViewPager) guide.get().findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		// Recreating on the last page checks that the tag choice survives the new instance. The
		// start click must still save exactly "1,2,5".
		guide.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		guide.get().findViewById(R.id.start_btn).performClick();
		assertEquals("1,2,5", UserTag.getLocalUserTagsStr(app));
	}
}
