/*
 * Tests the detail screen's like, recommend and share buttons. openDetail signs in, copies the
 * timeline entry with discover id 5 from the first ten timelines into the intent, builds the
 * screen and waits until its web view has a URL. Each test then presses a button and checks the
 * outcome through the API's discover operations, not only on the screen.
 */
package cn.jalmetia.qianqu.ui;

import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.api.operations.DiscoverOperations;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.ui.activity.UserRecommendActivity;
import cn.jalmetia.qianqu.ui.activity.UserShareActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverDetailActivity;
import cn.jalmetia.qianqu.utils.Constants;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * DiscoverDetailActivity's bottom bar, signed in as 小明, on discover 5 (a timeline entry of 大伟
 * that 小明 has neither liked nor recommended).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellDetailTest extends ShellTestBase {

	private DiscoverOperations discovers;
	private DiscoverDetailActivity detail;

	@Before
	public void openDetail() throws Exception {
		signIn();
		discovers = app.getApi().discoverOperations();
		Intent intent = new Intent(app, DiscoverDetailActivity.class);
		// Only a matching entry is put into the intent; if none of the first ten holds discover 5,
		// the screen is built without a timeLine extra.
		for (TimeLine timeline : discovers.getTimelines(0, 10).getList()) {
			if (timeline.getDiscover().getId() == 5) {
				intent.putExtra("timeLine", timeline);
			}
		}
		detail = Robolectric.buildActivity(DiscoverDetailActivity.class, intent).setup().get();
		final WebView page = (WebView) detail.findViewById(R.id.discover_detail_webview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page.getUrl() != null;
			}
		});
	}

	/**
	 * Builds the condition for waitFor: whether discover 5 is on the first page of the user's
	 * favourites must equal expected.
	 */
	private Callable<Boolean> favoured(final boolean expected) {
		return new Callable<Boolean>() {
			public Boolean call() {
				boolean found = false;
				for (Discover d : discovers.getUserFavorites(0).getList()) {
					found |= d.getId() == 5;
				}
				// and the screen has heard the answer: it enables the button again then
				return found == expected && detail.findViewById(R.id.likeBtn).isClickable();
			}
		};
	}

	@Test
	public void favouriteTogglesOnTheServer() throws Exception {
		// Two presses toggle the favourite: the first adds discover 5, the second removes it, and
		// each is waited for until the button is clickable again.
		detail.findViewById(R.id.likeBtn).performClick();
		waitFor(favoured(true));
		detail.findViewById(R.id.likeBtn).performClick();
		waitFor(favoured(false));
	}

	@Test
	public void recommendSendsATimelineEntryAndIsNotOfferedTwice() throws Exception {
		detail.findViewById(R.id.recommandBtn).performClick();
		// The button starts UserRecommendActivity for a result. The test builds that screen itself
		// from the captured intent, because Robolectric does not launch started activities.
		ShadowActivity.IntentForResult started = shadowOf(detail).getNextStartedActivityForResult();
		assertEquals(UserRecommendActivity.class.getName(), started.intent.getComponent().getClassName());
		final UserRecommendActivity recommend = Robolectric.buildActivity(UserRecommendActivity.class, started.intent).setup().get();
		((EditText) recommend.findViewById(R.id.text)).setText("值得一看");
		recommend.findViewById(R.id.rightBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return recommend.isFinishing();
			}
		});
		assertEquals(2002, shadowOf(recommend).getResultCode());
		boolean sent = false;
		// The sent recommendation must appear among discover 5's recommend comments on page 0,
		// written by user id 1 and containing the typed text.
		for (TimeLine timeline : discovers.getSysRecommendListComment(5, 0).getList()) {
			sent |= timeline.getUser().getId() == 1 && timeline.getContent().contains("值得一看");
		}
		assertTrue(sent);

		// Handing the result back to the detail screen is what marks it as recommended. The second
		// press then starts no activity and shows the toast instead.
		shadowOf(detail).receiveResult(started.intent, 2002, shadowOf(recommend).getResultIntent());
		detail.findViewById(R.id.recommandBtn).performClick();
		assertNull(shadowOf(detail).getNextStartedActivityForResult());
		assertEquals("亲，你已经推荐过啦！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void shareSendsTheWeiboAndAnUnboundPlatformIsBoundFirst() throws Exception {
		// the popup opens even when the page gives no screenshot (no size yet; Robolectric's WebView)
		detail.findViewById(R.id.shareBtn).performClick();
		// Once the cover is visible, onShare is called directly with a share type instead of
		// clicking an item in the popup.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_cover).getVisibility());
		detail.onShare(Constants.ShareType.SINA);
		Intent intent = nextActivity();
		assertEquals(UserShareActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("SINA", intent.getStringExtra("source"));
		final UserShareActivity share = Robolectric.buildActivity(UserShareActivity.class, intent).setup().get();
		share.findViewById(R.id.rightBtn).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return share.isFinishing();
			}
		});

		// The user has no Tencent bind, so sharing there starts the bind service first, and
		// running it stores a Tencent bind with uid 6001.
		detail.onShare(Constants.ShareType.TENCENT);
		runNextService("cn.jalmetia.qianqu.action.user_bind");
		assertEquals("6001", UserBind.findUserBindByTokenAndSource(app, app.getToken(), "TENCENT").getUid());
	}
}
