/*
 * Runs the QianquApi client from the application against the API stub, which AppTests.start
 * reseeds before each test. The tests cover anonymous paging by tag ids, calls that need a token,
 * favourites, a recommendation reaching another user's timeline, tag search with Chinese and
 * reserved characters, and server errors mapped to the app's exceptions. A test picks the acting
 * seed user with setToken and clears it with setToken(null) at its end.
 */
package cn.jalmetia.qianqu.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.api.exceptions.AlreadyBindException;
import cn.jalmetia.qianqu.api.exceptions.WeiboException;
import cn.jalmetia.qianqu.api.json.mixins.CursoredList;
import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TagSearch;
import cn.jalmetia.qianqu.models.TimeLine;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.springframework.web.client.HttpClientErrorException;

/**
 * The REST client as the app holds it (QianquApplication.getApi()) against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class QianquApiTest {

	private QianquApi api;

	@Before
	public void setUp() throws Exception {
		api = AppTests.start().getApi();
	}

	@Test
	public void anonymousListPagesAndSignedInCallNeedsToken() {
		// Tag ids go as one comma-separated string; cursor 0 asks for the first page.
		DiscoverList page = api.discoverOperations().getAnnoymousUserAllTagDiscovers("1,5", 0, 0);
		CursoredList<Discover> list = page.getList();
		assertFalse(list.isEmpty());
		for (Discover discover : list) {
			boolean tagged = false;
			for (Tag tag : discover.getTags()) {
				// Each returned discover must carry tag 1 or tag 5.
				tagged |= tag.getTagId() == 1 || tag.getTagId() == 5;
			}
			assertTrue(discover.getTitle(), tagged);
			assertTrue(discover.getTimeline() != null);
		}

		CursoredList<Discover> all = api.discoverOperations().getAnnoymousUserAllTagDiscovers("1,2,3,4,5,6,7,8", 0, 0).getList();
		// All eight tags together give 12 seed discovers: a first page of 10 reports hasNext, and
		// the page at getNextCursor holds the remaining 2.
		assertEquals(10, all.size());
		assertTrue(all.hasNext());
		assertEquals(2, api.discoverOperations().getAnnoymousUserAllTagDiscovers("1,2,3,4,5,6,7,8", all.getNextCursor(), 0).getList().size());

		try {
			api.userOperations().getUserProfile();
			fail("user/show without a token");
		} catch (HttpClientErrorException e) {
			// The stub answers 401 without a token, and the client surfaces it as Spring's
			// HttpClientErrorException.
			assertEquals(401, e.getStatusCode().value());
		}
		api.setToken("seed-token-1");
		assertEquals("小明", api.userOperations().getUserProfile().getNick());
		api.setToken(null);
	}

	@Test
	public void favouriteToggles() {
		api.setToken("seed-token-2");
		// Seed user 2 starts without liking discover 1; each call returns the discover with its
		// new liked state, and the re-read at the end shows the removal was stored.
		assertFalse(api.discoverOperations().getDiscover(1).getLiked());
		assertTrue(api.discoverOperations().addFavorite(1).getLiked());
		assertEquals(1, api.discoverOperations().getUserFavorites(0).getList().get(0).getId());
		assertFalse(api.discoverOperations().removeFavorite(1).getLiked());
		assertFalse(api.discoverOperations().getDiscover(1).getLiked());
		api.setToken(null);
	}

	@Test
	public void recommendationReachesFollowersTimeline() {
		api.setToken("seed-token-1");
		// Seed user 1 recommends; the check below passes only if seed user 2 follows user 1, whose
		// new timeline entry must then come first.
		TimeLine timeLine = api.discoverOperations().recommand("新页面", "http://www.new-page.example/a", "值得一看");
		assertEquals("新页面", timeLine.getDiscover().getTitle());

		api.setToken("seed-token-2");
		TimeLine first = api.discoverOperations().getTimelines(0, 0).getList().get(0);
		assertEquals(timeLine.getId(), first.getId());
		assertEquals("小明", first.getUser().getNick());
		api.setToken(null);
	}

	@Test
	public void chineseTagSearch() {
		api.setToken("seed-token-2");
		// An exact name gives a single tag, which seed user 2 already subscribes to.
		CursoredList<TagSearch> tags = api.userOperations().getTagListByKey("美食", 0).getList();
		assertEquals(1, tags.size());
		assertEquals("美食", tags.get(0).getName());
		assertTrue(tags.get(0).isSubscribe());
		// an & in the key is searched for, not taken as the query's next parameter
		assertEquals(0, api.userOperations().getTagListByKey("美食&", 0).getList().size());
		api.setToken(null);
	}

	@Test
	public void serverErrorsBecomeTheAppsExceptions() {
		api.setToken("seed-token-2");
		try {
			// Binding user 1's Sina uid as user 2 must raise AlreadyBindException.
			api.userOperations().bind("SINA", "t", "s", "s1001", null);
			fail("s1001 is bound to another user");
		} catch (AlreadyBindException expected) {
		}
		api.userOperations().sentWeibo("同一条", "SINA", null, null, null);
		try {
			// The first send succeeds; sending the same text again must raise WeiboException.
			api.userOperations().sentWeibo("同一条", "SINA", null, null, null);
			fail("the same weibo twice");
		} catch (WeiboException expected) {
		}
		api.setToken(null);
	}
}
