/*
 * Drives the browser edition's launch path under Robolectric. launch builds WelcomeActivity, polls
 * nextStarted until the welcome screen has started something, and returns that intent. The first
 * test opens that intent as the guide, clicks through it and follows the next started intent into
 * BrowserScreens. It then launches again to compare the second target with the first. The about
 * test runs one launch before it builds the about screen.
 */
package cn.jalmetia.qianqu.mbrowser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.click;
import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;

import cn.jalmetia.qianqu.AppTests;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.browser.BrowserScreens;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.WelcomeActivity;
import cn.jalmetia.qianqu.ui.activity.YilianGuideActivity;
import cn.jalmetia.qianqu.ui.activity.discover.SubPrefrenceActivity;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The browser edition (package cn.jalmetia.mbrowser): first launch through its guide to the
 * browser home, with the edition's default tags and update check; a later launch skips the guide.
 * The edition's about screen shows its page.
 */
@RunWith(RobolectricTestRunner.class)
public class MBrowserLaunchTest {

	/**
	 * A one-slot array rather than a local, because the anonymous Callable in launch must write
	 * the intent it finds, and Java lets inner classes capture only effectively final locals.
	 */
	private final Intent[] started = new Intent[1];

	private Intent launch() throws Exception {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The intent is stored in the slot on the same call that finds it non-null, so
				// launch can return it once waitFor ends.
				return (started[0] = nextStarted()) != null;
			}
		});
		return started[0];
	}

	@Test
	public void firstLaunchGoesThroughTheGuideToTheBrowserHome() throws Exception {
		AppTests.start();
		Application app = RuntimeEnvironment.getApplication();
		assertEquals("cn.jalmetia.mbrowser", app.getPackageName());
		YilianGuideActivity guide = open(launch(), YilianGuideActivity.class);
		// Before the guide is left, the local tags already hold the edition's defaults, read back
		// as comma-joined ids.
		assertEquals("1,2,5", UserTag.getLocalUserTagsStr(app));
		click(guide, R.id.yilian_start);
		// Pressing start is what clears the first-use flag, and the second launch below depends on
		// that to bypass the guide.
		assertFalse(PrefHelper.getFirstUse(app));
		Intent home = nextStarted();

		final BrowserScreens s = new BrowserScreens(home);
		assertEquals(Constants.Url.NAV_URL, shadowOf(s.webView()).getLastLoadedUrl());
		s.pageLoads(Constants.Url.NAV_URL);
		assertEquals(0, ((ViewPager) s.browser.findViewById(R.id.pager)).getCurrentItem());
		// the server has a newer version of the edition
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return s.browser.getSupportFragmentManager().findFragmentByTag("") != null;
			}
		});
		Fragment update = s.browser.getSupportFragmentManager().findFragmentByTag("");
		// The update offer is identified only by the alertType argument the fragment was created
		// with, and the test pins the value it expects.
		assertEquals(6, update.getArguments().getInt("alertType"));

		// With first use cleared, a second launch in the same test goes straight to the component
		// the first launch reached after the guide. It asks for the home page, with the navigation
		// URL as content.
		Intent later = launch();
		assertEquals(home.getComponent(), later.getComponent());
		assertEquals("home", later.getType());
		assertEquals(Constants.Url.NAV_URL, later.getStringExtra("content"));
	}

	@Test
	public void aboutShowsTheAboutPage() throws Exception {
		AppTests.start();
		launch();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubPrefrenceActivity.class)
				.putExtra("type", Constants.PREFRENCE_ACTIVITY_TYPE.ABOUT);
		SubPrefrenceActivity about = Robolectric.buildActivity(SubPrefrenceActivity.class, intent).setup().get();
		assertEquals("file:///android_asset/about.html", shadowOf((WebView) about.findViewById(R.id.wv)).getLastLoadedUrl());
	}
}
