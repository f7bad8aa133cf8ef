/*
 * Presses the browser's like button in three phases: signed out, then signed in with a
 * recommendation form sent, then again once the form's result is back. BrowserScreens starts the
 * browser on PAGE, clicks views and collects the intents the screens start. The stored
 * recommendation is then read back through the application's API, which should hold the page, its
 * recommended flag and the typed text in a timeline by the seeded user.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.click;
import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import cn.jalmetia.qianqu.AppTests;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.TimeLine;
import cn.jalmetia.qianqu.ui.activity.UserRecommendActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The bottom bar's like button recommends the current page: signed out it asks to sign in; signed
 * in the recommendation reaches the server and the page cannot be recommended twice.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserRecommendTest {

	private static final String PAGE = "http://news.example/a.html";

	@Test
	public void likeRecommendsTheCurrentPageOnce() throws Exception {
		AppTests.start();
		BrowserScreens s = BrowserScreens.on(PAGE);
		click(s.browser, R.id.browse_like_btn);
		assertNotNull(s.browser.getSupportFragmentManager().findFragmentByTag("dialog"));
		assertNull(nextStarted());

		AppTests.signIn("s1001");
		// The page is reported loaded again after signing in, so the next press acts on PAGE while
		// the account is signed in.
		s.pageLoads(PAGE);
		click(s.browser, R.id.browse_like_btn);
		Intent recommend = nextStarted();
		assertEquals(PAGE, recommend.getStringExtra("originalUrl"));
		final UserRecommendActivity form = open(recommend, UserRecommendActivity.class);
		((EditText) form.findViewById(R.id.text)).setText("值得一看");
		click(form, R.id.rightBtn);
		// The form sends in the background, so the test polls until it is finishing rather than
		// asserting at once.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return form.isFinishing();
			}
		});
		assertEquals(2002, shadowOf(form).getResultCode());
		// Robolectric does not deliver the form's result by itself. Handing the browser the same
		// intent, code 2002 and result intent is what lets the third press find PAGE already
		// recommended.
		shadowOf(s.browser).receiveResult(recommend, 2002, shadowOf(form).getResultIntent());

		click(s.browser, R.id.browse_like_btn);
		assertEquals("亲，你已经推荐过啦！", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());
		Discover discover = (Discover) shadowOf(form).getResultIntent().getSerializableExtra("discover");
		Discover onServer = s.browser.getApplicationContext().getApi().discoverOperations().getDiscover(discover.getId());
		assertEquals(PAGE, onServer.getUrl());
		assertTrue(onServer.getRecommanded());
		boolean found = false;
		// The discover may carry other timelines, so the loop only needs one whose content holds
		// the typed text and whose author has the expected nick.
		for (TimeLine t : onServer.getTimelines()) {
			found |= t.getContent().contains("值得一看") && t.getUser().getNick().equals("小明");
		}
		assertTrue(found);
	}
}
