/*
 * Checks the Me tab and the pages reached from it and from the discover lists: my discovers and
 * favourites with their counts, the message list and its delete, a user's page with following, and
 * a tag's page with subscribing and its followers. The follow helper plays the system's part: it
 * clicks a view, checks the started component and builds that activity from the intent. Each
 * screen is therefore reached as a user would reach it. meTab signs in and opens tab 3 for the
 * tests that start from it.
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

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Message;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.MessageListActivity;
import cn.jalmetia.qianqu.ui.activity.MyDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.MyFavoritesActivity;
import cn.jalmetia.qianqu.ui.activity.UserListActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverDetailActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.TagDiscoversActivity;
import cn.jalmetia.qianqu.ui.activity.discover.UserDiscoversActivity;
import cn.jalmetia.qianqu.ui.fragments.SubscriptionFragment;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The Me tab's lists, a user's page and a tag's page.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverProfileTest {

	private QianquApplication app;

	@Before
	public void setUp() throws Exception {
		app = AppTests.start();
	}

	/** Starts the activity the click started, as the system would. */
	private <T extends Activity> T follow(Activity from, View clicked, Class<T> expected) {
		// The started intent is taken from the given activity's shadow, so the click must start it
		// on that activity, not on another screen.
		clicked.performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(expected.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(expected, next).setup().get();
	}

	private View meTab() throws Exception {
		AppTests.signIn("s1001");
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		return DiscoverSupport.openTab(home, 3, "me");
	}

	/**
	 * Nicks are kept in list order, so assertions on the result also check the order of followers.
	 */
	private List<String> nicks(ListView list) {
		List<String> nicks = new ArrayList<String>();
		for (Object user : DiscoverSupport.items(list)) {
			nicks.add(((User) user).getNick());
		}
		return nicks;
	}

	@Test
	public void meTabOpensMyDiscoversAndMyFavourites() throws Exception {
		View me = meTab();
		// The first service run must be user_get, and the discovers label already shows a count of
		// 2 once it has run.
		assertEquals("cn.jalmetia.qianqu.action.user_get", DiscoverSupport.runServices(app).get(0).getAction());
		assertEquals("我的推荐 2", ((TextView) me.findViewById(R.id.my_discovers)).getText().toString());
		Activity home = (Activity) me.getContext();

		ListView mine = list(follow(home, me.findViewById(R.id.my_discovers), MyDiscoversActivity.class));
		waitForRows(mine, 2);
		assertEquals(Arrays.asList(1, 9), discoverIds(mine));
		ListView favourites = list(follow(home, me.findViewById(R.id.my_favorites), MyFavoritesActivity.class));
		waitForRows(favourites, 2);
		assertEquals(Arrays.asList(9, 3), discoverIds(favourites));

		// the tab shown again reads the counts again
		app.getApi().discoverOperations().addFavorite("page2", "http://www.linked.example/page2");
		DiscoverSupport.openTab((DiscoverHomeActivity) home, 0, "home");
		me = DiscoverSupport.openTab((DiscoverHomeActivity) home, 3, "me");
		DiscoverSupport.runServices(app);
		assertEquals("我的收藏 3", ((TextView) me.findViewById(R.id.my_favorites)).getText().toString());
		// a page favourited by its url opens with the user who added it
		favourites = list(follow(home, me.findViewById(R.id.my_favorites), MyFavoritesActivity.class));
		waitForRows(favourites, 3);
		// The detail is started from the favourites activity, so that activity's shadow, not the
		// home's, holds its intent.
		DiscoverDetailActivity detail = follow((Activity) favourites.getContext(),
				row(favourites, 0).findViewById(R.id.discover_layout), DiscoverDetailActivity.class);
		assertEquals("小明", ((TextView) detail.findViewById(R.id.user_nick)).getText().toString());
	}

	@Test
	public void messagesResetTheNewCountAndALongPressDeletes() throws Exception {
		View me = meTab();
		// The new-message count is set to 1 just before opening the list, so the reset to 0 is
		// visible.
		PrefHelper.setNewMsgCount(app, "seed-token-1", 1);
		final MessageListActivity messages = follow((Activity) me.getContext(), me.findViewById(R.id.my_messages),
				MessageListActivity.class);
		assertEquals(0, PrefHelper.getNewMsgCount(app, "seed-token-1"));
		ListView list = list(messages);
		waitForRows(list, 1);
		assertEquals("阿花 关注了你", ((Message) list.getItemAtPosition(0)).getContent());

		row(list, 0).performLongClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The long press shows a confirm dialog tagged "dialog". Its OK deletes in the background,
		// so the test waits for the empty page to show.
		messages.getSupportFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.BtnOk).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return messages.findViewById(R.id.empty_page).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(0, list.getCount());
		// The server side is checked too: getMsg(0) returns an empty list afterwards.
		assertEquals(0, app.getApi().discoverOperations().getMsg(0).getList().size());
	}

	@Test
	public void userPageFollowsAndListsTheNewFollower() throws Exception {
		AppTests.signIn("s1003");
		// The page gets a User holding only id 1, so the nick, list and follow state arrive from
		// background loads, which is why the nick is polled.
		User onlyId = new User();
		onlyId.setId(1);
		final UserDiscoversActivity page = Robolectric.buildActivity(UserDiscoversActivity.class,
				new Intent(app, UserDiscoversActivity.class).putExtra("user", onlyId)).setup().get();
		final TextView followBtn = (TextView) page.findViewById(R.id.follow_btn);
		waitForRows(list(page), 2);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ((TextView) page.findViewById(R.id.user_nick)).getText().toString().equals("小明");
			}
		});
		assertEquals(Arrays.asList(1, 9), discoverIds(list(page)));
		assertEquals("关注", followBtn.getText().toString());

		followBtn.performClick();
		// The button text changes only after the follow completes, so it is polled rather than
		// asserted straight away.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return followBtn.getText().toString().equals("取消关注");
			}
		});
		ListView followers = list(follow(page, page.findViewById(R.id.followers_btn), UserListActivity.class));
		waitForRows(followers, 2);
		// Two followers are listed in this order once the follow has gone through.
		assertEquals(Arrays.asList("阿花", "大伟"), nicks(followers));
	}

	@Test
	public void tagPageListsSubscribesAndShowsFollowers() throws Exception {
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		ListView tags = list(DiscoverSupport.openTab(home, 2, "subscribe"));
		// Row 4 of the subscribe tab opens the 电影 tag page, whose title carries a leading #.
		tags.performItemClick(row(tags, 4), 4, tags.getItemIdAtPosition(4));
		Intent next = shadowOf(home).getNextStartedActivity();
		TagDiscoversActivity page = Robolectric.buildActivity(TagDiscoversActivity.class, next).setup().get();
		assertEquals("#电影", ((TextView) page.findViewById(R.id.base_title_tv)).getText().toString());
		waitForRows(list(page), 2);
		assertEquals(Arrays.asList(5, 10), discoverIds(list(page)));

		TextView subscribe = (TextView) page.findViewById(R.id.subscribe_btn);
		assertEquals("订阅", subscribe.getText().toString());
		// The button flips at once. Signed out, the tag is stored on the device with a null second
		// argument, and no service is started, as the null next service shows.
		subscribe.performClick();
		assertEquals("取消订阅", subscribe.getText().toString());
		assertTrue(SubscriptionFragment.getSubscribedTagIds(app, null).contains(5));
		assertEquals(null, shadowOf(app).getNextStartedService());

		ListView followers = list(follow(page, page.findViewById(R.id.followers_btn), UserListActivity.class));
		waitForRows(followers, 2);
		assertEquals(Arrays.asList("小明", "大伟"), nicks(followers));
	}
}
