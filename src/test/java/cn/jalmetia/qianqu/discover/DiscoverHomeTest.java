/*
 * Exercises DiscoverHomeActivity against the seeded data that AppTests starts with. It checks
 * which discover ids the home list shows for the guide's picks, for tags stored on the device
 * while signed out, and for a signed-in account. It also covers paging at the list's end, removing
 * a tag from the side menu, the update dialog's download, the timeline tab and subscribing from
 * the subscribe tab. Each test starts the app afresh, builds activities with Robolectric and waits
 * for background loads with waitFor and waitForRows before asserting.
 */
package cn.jalmetia.qianqu.discover;

import static cn.jalmetia.qianqu.discover.DiscoverSupport.discoverIds;
import static cn.jalmetia.qianqu.discover.DiscoverSupport.list;
import static cn.jalmetia.qianqu.discover.DiscoverSupport.row;
import static cn.jalmetia.qianqu.AppTests.waitFor;
import static cn.jalmetia.qianqu.AppTests.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.templates.QianquTemplates;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.ui.activity.QianquGuideActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverDetailActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.fragments.SubscriptionFragment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * DiscoverHomeActivity: the guide's tags, the home list by tag, the menu and the update check.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverHomeTest {

	private QianquApplication app;

	@Before
	public void setUp() throws Exception {
		// A fresh application for each test, kept so tests can store tags, run services and call
		// the API directly.
		app = AppTests.start();
	}

	/**
	 * The home content sits in the fragment tagged "home", so these helpers only work once that
	 * fragment is attached and has a view.
	 */
	private View homeView(DiscoverHomeActivity home) {
		return home.getFm().findFragmentByTag("home").getView();
	}

	/**
	 * Returns only once the list holds the given number of rows, because the rows arrive from a
	 * background load.
	 */
	private ListView homeList(DiscoverHomeActivity home, int rows) throws Exception {
		ListView list = list(homeView(home).findViewById(R.id.home_main_content));
		waitForRows(list, rows);
		return list;
	}

	private ListView menuList(DiscoverHomeActivity home) {
		return list(home.getFm().findFragmentById(R.id.menu_frame).getView());
	}

	/**
	 * Clicks a menu row the way the list would, with its view, position and id, then drains the
	 * main looper so the title and list have switched before the caller asserts.
	 */
	private void switchTag(DiscoverHomeActivity home, int position) {
		ListView menu = menuList(home);
		menu.performItemClick(row(menu, position), position, menu.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String homeTitle(DiscoverHomeActivity home) {
		return ((TextView) homeView(home).findViewById(R.id.base_title_tv)).getText().toString();
	}

	@Test
	public void guidePicksReachTheHomeList() throws Exception {
		QianquGuideActivity guide = Robolectric.buildActivity(QianquGuideActivity.class).setup().get();
		((ViewPager) guide.findViewById(R.id.pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup options = (ViewGroup) guide.findViewById(R.id.tag_options);
		// 科技, 设计 and 电影 come checked: drop 科技, add 美食
		for (int i = 0; i < options.getChildCount(); i++) {
			CheckBox option = (CheckBox) options.getChildAt(i);
			if (option.getText().equals("科技") || option.getText().equals("美食")) {
				option.performClick();
			}
		}
		guide.findViewById(R.id.start_btn).performClick();

		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(DiscoverHomeActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// The home is built from the intent the guide started, so the picks reach it exactly as
		// passed. Five ids are expected for the tags left checked.
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class, next).setup().get();
		assertEquals(Arrays.asList(2, 3, 5, 9, 10), discoverIds(homeList(home, 5)));
	}

	@Test
	public void anonymousHomeListsTheDevicesTagsAndTheMenuSwitchesTag() throws Exception {
		// Signed out, each tag is stored on the device with a null second argument, the same null
		// the lists tests use for anonymous lookups.
		for (Tag tag : new Tag[] { SubscriptionFragment.newTag(4, "旅行"), SubscriptionFragment.newTag(8, "体育") }) {
			tag.setSubscribe(true);
			UserTag.insertOrDelete(app, null, tag);
		}
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		ListView list = homeList(home, 4);
		// The combined list of four is checked first, so the later two-row list shows the menu
		// filtering to one tag rather than a short load.
		assertEquals(Arrays.asList(4, 8, 11, 12), discoverIds(list));
		assertEquals("我的兴趣", homeTitle(home));
		// every listed discover comes with its recommender, whom the detail shows
		row(list, 2).findViewById(R.id.discover_layout).performClick();
		DiscoverDetailActivity detail = Robolectric.buildActivity(DiscoverDetailActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("阿花", ((TextView) detail.findViewById(R.id.user_nick)).getText().toString());

		// Row 2 is expected to be 体育, the second of the two stored tags.
		switchTag(home, 2);
		assertEquals("体育", homeTitle(home));
		assertEquals(Arrays.asList(8, 12), discoverIds(homeList(home, 2)));
	}

	@Test
	public void homeListLoadsTheNextPageAtItsEndAndStopsWhenThereIsNone() throws Exception {
		// Eight tags give enough discovers for a first page of 10 and a second page of only 2,
		// after which no further page should load.
		for (int id = 1; id <= 8; id++) {
			Tag tag = SubscriptionFragment.newTag(id, "t" + id);
			tag.setSubscribe(true);
			UserTag.insertOrDelete(app, null, tag);
		}
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		ListView list = homeList(home, 10);
		// the user scrolls to the last row
		list.setSelection(9);
		row(list, 9);
		waitForRows(list, 12);
		list.setSelection(11);
		row(list, 11);
		// A load that should not happen cannot be polled for, so the test sleeps briefly, drains
		// the looper, then checks the count stayed at 12.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(12, list.getAdapter().getCount());
	}

	@Test
	public void signedInHomeListsTheAccountsTagsAndTheMenuRemovesOne() throws Exception {
		AppTests.signIn("s1001");
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		assertEquals(Arrays.asList(1, 2, 5, 9, 10, 11), discoverIds(homeList(home, 6)));

		ListView menu = menuList(home);
		assertEquals(4, menu.getCount());
		switchTag(home, 3);
		assertEquals("电影", homeTitle(home));
		// Tag 电影 alone yields discovers 5 and 10, and these are the ids that drop out of 我的兴趣
		// after the delete.
		assertEquals(Arrays.asList(5, 10), discoverIds(homeList(home, 2)));

		// long press: edit mode; 电影's delete takes it off the device and the account
		row(menu, 3).performLongClick();
		View delete = row(menu, 3).findViewById(R.id.tag_delete);
		assertEquals(View.VISIBLE, delete.getVisibility());
		assertEquals(View.GONE, row(menu, 0).findViewById(R.id.tag_delete).getVisibility());
		delete.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, menu.getCount());
		assertEquals("我的兴趣", homeTitle(home));
		// The first service intent must be the unsubscribe action, and the profile is read only
		// after runServices, leaving two tags with the second one's id 2.
		assertEquals("cn.jalmetia.qianqu.action.user_unsubscribe", DiscoverSupport.runServices(app).get(0).getAction());
		List<Tag> tags = app.getApi().userOperations().getUserProfile().getTags();
		assertEquals(2, tags.size());
		assertEquals(2, tags.get(1).getTagId());
		// once the server has it, 我的兴趣 lists no 电影 discover
		assertEquals(Arrays.asList(1, 2, 9, 11), discoverIds(homeList(home, 4)));
	}

	@Test
	public void newerVersionOpensTheUpdateDialogWhoseOkDownloads() throws Exception {
		// External storage is mounted and given StatFs figures before the home is built, so
		// storage already looks ready when the activity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 10000, 10000);
		final DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				// The dialog only appears after the background version check, so the test polls
				// for its fragment before reading the view.
				return home.getFm().findFragmentByTag("") != null;
			}
		});
		View dialog = home.getFm().findFragmentByTag("").getView();
		assertEquals("检测到新版本", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
		assertEquals("修复了一些问题，浏览更流畅", ((TextView) dialog.findViewById(R.id.update_Text)).getText().toString());

		dialog.findViewById(R.id.BtnOk).performClick();
		// Pressing OK must queue exactly one request with the activity's DownloadManager, and that
		// request's URI is then compared.
		assertEquals(1, shadowOf(home.getDownloadManager()).getRequestCount());
		DownloadManager.Request request = shadowOf(home.getDownloadManager()).getRequest(0);
		assertEquals("http://api.service.example:8081/download/qianqu.apk", shadowOf(request).getUri().toString());
	}

	@Test
	public void timelineListsFollowedUsersRecommendationsAndOpensOne() throws Exception {
		AppTests.signIn("s1001");
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		// openTab shows tab 1 tagged "timeline" and returns its view; the rows load in the
		// background, hence waitForRows.
		ListView list = list(DiscoverSupport.openTab(home, 1, "timeline"));
		waitForRows(list, 10);
		assertEquals("家常红烧肉的做法", ((TimeLine) list.getItemAtPosition(0)).getDiscover().getTitle());

		// After its first service runs, the signed-in user's stored timeline count equals the 10
		// rows loaded.
		Intent count = DiscoverSupport.runServices(app).get(0);
		assertEquals("cn.jalmetia.qianqu.action.user_update_timeline_count", count.getAction());
		assertEquals(10, User.findUserByToken(app, "seed-token-1").getTimelineCount());

		list.performItemClick(row(list, 1), 1, list.getItemIdAtPosition(1));
		Intent detail = shadowOf(home).getNextStartedActivity();
		assertEquals(DiscoverDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(5, ((TimeLine) detail.getSerializableExtra("timeLine")).getDiscover().getId());

		// 阿花 recommends a page: the tab shown again starts with it
		new QianquTemplates("seed-token-2").discoverOperations().recommand("新页面", "http://www.new-page.example/a", "好看");
		DiscoverSupport.openTab(home, 0, "home");
		final ListView again = list(DiscoverSupport.openTab(home, 1, "timeline"));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return again.getCount() > 0 && ((TimeLine) again.getItemAtPosition(0)).getDiscover().getTitle().equals("新页面");
			}
		});
	}

	@Test
	public void subscribingToATagStoresItAndTellsTheServer() throws Exception {
		AppTests.signIn("s1001");
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		ListView list = list(DiscoverSupport.openTab(home, 2, "subscribe"));
		assertEquals(8, list.getCount());
		Button music = (Button) row(list, 5).findViewById(R.id.subscribe_btn);
		assertEquals("订阅", music.getText().toString());
		music.performClick();

		assertEquals("取消订阅", ((Button) row(list, 5).findViewById(R.id.subscribe_btn)).getText().toString());
		// Tag 6 is stored locally under the signed-in token. After the services run, it is the
		// last tag in the server profile.
		assertTrue(SubscriptionFragment.getSubscribedTagIds(app, "seed-token-1").contains(6));
		Intent subscribe = DiscoverSupport.runServices(app).get(0);
		assertEquals("cn.jalmetia.qianqu.action.user_subscribe", subscribe.getAction());
		List<Tag> tags = app.getApi().userOperations().getUserProfile().getTags();
		assertEquals(6, tags.get(tags.size() - 1).getTagId());
	}
}
