/*
 * Runs UserService directly on built intents and then checks the local provider, the preferences
 * and the server's user profile. setUp starts the app and records every local broadcast for five
 * user actions in arrival order, so lastAction tells which reply came last. handle turns
 * name/value pairs into extras, and signIn uses it with credentials derived from the uid.
 */
package cn.jalmetia.qianqu.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.models.UserTag;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * UserService's onHandleIntent, with the intents ServiceHelper sends, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

	private QianquApplication app;
	private ContentResolver resolver;
	private final List<Intent> broadcasts = new ArrayList<Intent>();

	@Before
	public void setUp() throws Exception {
		app = AppTests.start();
		resolver = app.getContentResolver();
		IntentFilter filter = new IntentFilter();
		// The receiver listens only for these replies; user_sync_tag is sent by a test, but the
		// reply it waits for is user_get.
		for (String action : new String[] { "user_sign_in", "user_bind", "user_already_bind", "user_get", "user_login_fail" }) {
			filter.addAction("cn.jalmetia.qianqu.action." + action);
		}
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				broadcasts.add(intent);
			}
		}, filter);
	}

	private void handle(String action, String... extras) throws Exception {
		Intent intent = new Intent("cn.jalmetia.qianqu.action." + action);
		// Extras come in name, value pairs, so an odd count would index past the end on the last
		// name.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		AppTests.runService(intent);
	}

	private void signIn(String source, String uid) throws Exception {
		// openId is passed as a null String extra.
		handle("user_sign_in", "source", source, "uid", uid, "access_token", "at-" + uid, "access_token_secret", "sec-" + uid, "openId", null);
	}

	private int count(android.net.Uri uri, String selection, String... args) {
		Cursor cursor = resolver.query(uri, null, selection, args, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	private String lastAction() {
		return broadcasts.get(broadcasts.size() - 1).getAction();
	}

	@Test
	public void newUserSignsInWithTheDevicesTags() throws Exception {
		ContentValues values = new ContentValues();
		values.put("tag_id", 5);
		values.put("tag_name", "电影");
		values.put("index_num", 1);
		// The tag is inserted without a token, as a device tag from before sign-in; afterwards it
		// must belong to the new token with the same tag id and index.
		resolver.insert(UserTag.CONTENT_URI, values);

		signIn("SINA", "5001");

		String token = app.getToken();
		assertNotNull(token);
		assertEquals(token, PrefHelper.getToken(app));
		assertEquals("cn.jalmetia.qianqu.action.user_sign_in", lastAction());
		User user = User.findUserByToken(app, token);
		assertEquals("新浪用户5001", user.getNick());
		assertEquals("5001", UserBind.findUserBindByTokenAndSource(app, token, "SINA").getUid());
		assertEquals(1, count(UserTag.CONTENT_URI, "token=? and tag_id=5 and index_num=1", token));
		assertEquals(app.getToken(), app.getApi().userOperations().getUserProfile().getToken());
	}

	@Test
	public void returningUserIsUpdatedNotDuplicated() throws Exception {
		signIn("SINA", "s1001");
		ContentValues older = new ContentValues();
		older.put("notices_count", 0);
		// Signing in with Sina uid s1001 resolves to seed-token-1. Its notice count is zeroed
		// locally, so the second sign-in can be seen refreshing it.
		resolver.update(User.CONTENT_URI, older, "token=?", new String[] { "seed-token-1" });

		signIn("SINA", "s1001");

		// There is still one user row and one bind row for that token, so the second sign-in
		// updated them in place. The refreshed notice count was also saved to preferences.
		assertEquals(1, count(User.CONTENT_URI, "token=?", "seed-token-1"));
		assertEquals(1, count(UserBind.CONTENT_URI, "token=?", "seed-token-1"));
		int notices = User.findUserByToken(app, "seed-token-1").getNoticesCount();
		assertTrue(notices > 0);
		assertEquals(notices, PrefHelper.getNewMsgCount(app, "seed-token-1"));
	}

	@Test
	public void bindStoresTheAccountAndAnotherUsersAccountIsRefused() throws Exception {
		signIn("SINA", "s1002");
		handle("user_bind", "source", "TENCENT", "uid", "6001", "access_token", "t", "access_token_secret", "s", "token", "seed-token-2");
		assertEquals("cn.jalmetia.qianqu.action.user_bind", lastAction());
		assertTrue(broadcasts.get(broadcasts.size() - 1).getBooleanExtra("bindSuccess", false));
		assertEquals("6001", UserBind.findUserBindByTokenAndSource(app, "seed-token-2", "TENCENT").getUid());

		// s1001 is the Sina uid that signs in as seed-token-1, so binding it to seed-token-2 is
		// refused with user_already_bind, and no local bind row is written for it.
		handle("user_bind", "source", "SINA", "uid", "s1001", "access_token", "t", "access_token_secret", "s", "token", "seed-token-2");
		assertEquals("cn.jalmetia.qianqu.action.user_already_bind", lastAction());
		assertEquals(0, count(UserBind.CONTENT_URI, "uid=?", "s1001"));
	}

	@Test
	public void tagSyncReplacesTheServersTags() throws Exception {
		signIn("SINA", "s1003");
		// The ids are passed as one comma-separated string, and afterwards the server's tag list
		// is exactly 2 then 6, in that order.
		handle("user_sync_tag", "tagIds", "2,6");
		assertEquals("cn.jalmetia.qianqu.action.user_get", lastAction());
		List<Tag> tags = app.getApi().userOperations().getUserProfile().getTags();
		assertEquals(2, tags.size());
		assertEquals(2, tags.get(0).getTagId());
		assertEquals(6, tags.get(1).getTagId());
	}
}
