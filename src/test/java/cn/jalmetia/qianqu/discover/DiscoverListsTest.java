/*
 * Covers four screens reached from the discover pages, each built straight from an intent with
 * Robolectric. These are the recommenders list switching from app recommendations to Weibo
 * comments, the @ picker returning a chosen user to the recommend form, the user list's keyword
 * search over tags with subscribing, and feedback. Each test starts the app fresh and waits for
 * background work with waitForRows or waitFor.
 */
package cn.jalmetia.qianqu.discover;

import static cn.jalmetia.qianqu.discover.DiscoverSupport.list;
import static cn.jalmetia.qianqu.discover.DiscoverSupport.row;
import static cn.jalmetia.qianqu.AppTests.waitFor;
import static cn.jalmetia.qianqu.AppTests.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.TagSearch;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.RecommendUserListActivity;
import cn.jalmetia.qianqu.ui.activity.UserFeedbackActivity;
import cn.jalmetia.qianqu.ui.activity.UserListActivity;
import cn.jalmetia.qianqu.ui.activity.UserRecommendActivity;
import cn.jalmetia.qianqu.ui.activity.discover.RecommendAndCommentsActivity;
import cn.jalmetia.qianqu.ui.fragments.SubscriptionFragment;
import cn.jalmetia.qianqu.utils.Constants;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The recommenders list, the @ picker, the user lists' key search and feedback.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverListsTest {

	private QianquApplication app;

	@Before
	public void setUp() throws Exception {
		app = AppTests.start();
	}

	/**
	 * The list's items are TimeLine objects, so the nick comes from each item's user rather than
	 * from the row view.
	 */
	private String nick(ListView list, int position) {
		return ((TimeLine) list.getItemAtPosition(position)).getUser().getNick();
	}

	@Test
	public void recommendersListShowsQianquRecommendationsThenWeiboComments() throws Exception {
		Intent intent = new Intent(app, RecommendAndCommentsActivity.class);
		// The discover is fetched through the API first and passed whole as the serializable
		// "discover" extra.
		intent.putExtra("discover", app.getApi().discoverOperations().getDiscover(1));
		RecommendAndCommentsActivity activity = Robolectric.buildActivity(RecommendAndCommentsActivity.class, intent)
				.setup().get();
		ListView list = list(activity);
		waitForRows(list, 1);
		assertEquals("小明", nick(list, 0));
		// The active source's button is disabled: the app button at first, the Weibo button after
		// the switch, once the list holds two rows with a Weibo nick first.
		assertFalse(activity.findViewById(R.id.sys_recommend_btn).isEnabled());

		activity.findViewById(R.id.weibo_recommend_btn).performClick();
		waitForRows(list, 2);
		assertEquals("微博网友乙", nick(list, 0));
		assertFalse(activity.findViewById(R.id.weibo_recommend_btn).isEnabled());
	}

	@Test
	public void atPickerBringsTheChosenUserBackAndClosesWithTheRecommendScreen() throws Exception {
		AppTests.signIn("s1001");
		Intent intent = new Intent(app, UserRecommendActivity.class);
		intent.putExtra("currentDiscover", app.getApi().discoverOperations().getDiscover(1));
		intent.putExtra("originalUrl", "http://www.tech-daily.example/battery");
		ActivityController<UserRecommendActivity> recommend = Robolectric.buildActivity(UserRecommendActivity.class, intent)
				.setup();

		recommend.get().findViewById(R.id.at).performClick();
		Intent pickIntent = shadowOf(recommend.get()).getNextStartedActivity();
		assertEquals(RecommendUserListActivity.class.getName(), pickIntent.getComponent().getClassName());
		RecommendUserListActivity picker = Robolectric.buildActivity(RecommendUserListActivity.class, pickIntent)
				.setup().get();
		ListView users = list(picker);
		waitForRows(users, 2);
		// Picking row 1 starts the recommend form again with FLAG_ACTIVITY_REORDER_TO_FRONT and
		// the chosen User as an extra, not a result.
		users.performItemClick(row(users, 1), 1, 1);

		Intent back = shadowOf(picker).getNextStartedActivity();
		assertEquals(UserRecommendActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		assertEquals("大伟", ((User) back.getSerializableExtra("user")).getNick());
		// newIntent hands that intent to the existing form, which must put an @ mention with a
		// trailing space into the text field.
		recommend.newIntent(back);
		assertEquals("@大伟 ", ((EditText) recommend.get().findViewById(R.id.text)).getText().toString());

		// Back is sent as a key press on the form, and after the looper drains the picker must be
		// finishing as well.
		recommend.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(picker.isFinishing());
	}

	@Test
	public void keySearchListsMatchingTagsThatCanBeSubscribed() throws Exception {
		Intent intent = new Intent(app, UserListActivity.class);
		intent.putExtra("type", Constants.UserListRequestType.FIND_FRIENDS_BY_KEY);
		UserListActivity activity = Robolectric.buildActivity(UserListActivity.class, intent).setup().get();
		EditText key = (EditText) activity.findViewById(R.id.search_key);
		// the user types in the field; Robolectric's activity tracks its focus only when told
		key.requestFocus();
		shadowOf(activity).setCurrentFocus(key);
		activity.findViewById(R.id.search_btm).performClick();
		// With the field empty the search button only shows the keyword toast.
		assertEquals("请输入搜索关键字", ShadowToast.getTextOfLatestToast());

		key.setText("影");
		activity.findViewById(R.id.search_btm).performClick();
		ListView list = list(activity);
		waitForRows(list, 1);
		assertEquals("电影", ((TagSearch) list.getItemAtPosition(0)).getName());
		TextView subscribe = (TextView) row(list, 0).findViewById(R.id.subscribe_btn);
		assertEquals("订阅", subscribe.getText().toString());

		subscribe.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Signed out, the subscription lands in the device store looked up with a null second
		// argument. Tag 5 is the 电影 tag that the search for 影 found.
		assertTrue(SubscriptionFragment.getSubscribedTagIds(app, null).contains(5));
		assertEquals("取消订阅", ((TextView) row(list, 0).findViewById(R.id.subscribe_btn)).getText().toString());
	}

	@Test
	public void feedbackRefusesEmptyContentAndSendsTheRest() throws Exception {
		final UserFeedbackActivity activity = Robolectric.buildActivity(UserFeedbackActivity.class).setup().get();
		activity.findViewById(R.id.feedback_send).performClick();
		assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		((EditText) activity.findViewById(R.id.feedback_content)).setText("夜间模式太暗了");
		((EditText) activity.findViewById(R.id.feedback_email)).setText("me@mail.example");
		activity.findViewById(R.id.feedback_send).performClick();
		// Sending finishes the activity only after background work, so the test polls for that and
		// only then checks the thank-you toast.
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
	}
}
