/*
 * Drives the friend-finding screen for a signed-in seed user. Clicking a platform button queues a
 * UserListActivity intent whose "type" extra selects the list. For the unbound platform, the
 * user_bind service must run before that intent appears. Each test builds the next screen from the
 * intent that nextActivity() returns. It then polls for list rows, dialogs or toasts, because the
 * app loads and posts in the background.
 */
package cn.jalmetia.qianqu.ui;

import static cn.jalmetia.qianqu.AppTests.waitFor;
import static cn.jalmetia.qianqu.AppTests.waitForRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.FindFriendsActivity;
import cn.jalmetia.qianqu.ui.activity.UserListActivity;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.Constants;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * FindFriendsActivity, signed in as 小明 (Sina bound, Tencent not), and the lists of the Weibo
 * friends (stubs/social-accounts.properties) that it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellFindFriendsTest extends ShellTestBase {

	/**
	 * Finds the list view, then blocks in waitForRows until it holds count rows, so callers can
	 * read items without racing the background load.
	 */
	private static ListView friends(UserListActivity list, int count) throws Exception {
		ListView friends = (ListView) list.findViewById(R.id.list_view);
		waitForRows(friends, count);
		return friends;
	}

	/**
	 * Polls until the latest toast matches. Only the most recent toast is compared, so a matching
	 * toast followed by any other toast does not count.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void aBoundPlatformOpensItsListAndAnUnboundOneIsBoundFirst() throws Exception {
		signIn();
		FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();

		// Sina is already bound, so the click leads straight to the list intent with no service in
		// between.
		find.findViewById(R.id.sina_find).performClick();
		Intent list = nextActivity();
		assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(Constants.UserListRequestType.FIND_FRIENDS_SINA, list.getSerializableExtra("type"));

		// Tencent is unbound, so the list intent is only queued after the bind service has run.
		// Calling nextActivity() before runNextService would wait for nothing.
		find.findViewById(R.id.qq_find).performClick();
		runNextService("cn.jalmetia.qianqu.action.user_bind");
		list = nextActivity();
		assertEquals(Constants.UserListRequestType.FIND_FRIENDS_TENCENT, list.getSerializableExtra("type"));
		// Two rows are expected on the Tencent list, and row 0 must be 小林.
		ListView friends = friends(Robolectric.buildActivity(UserListActivity.class, list).setup().get(), 2);
		assertEquals("小林", ((User) friends.getItemAtPosition(0)).getNick());
	}

	@Test
	public void aListSavesItsStateWhenItGoesToTheBackground() throws Exception {
		signIn();
		Intent intent = new Intent(app, UserListActivity.class).putExtra("type", Constants.UserListRequestType.FANS);
		Bundle saved = new Bundle();
		// Activity writes "android:viewHierarchyState" while saving its views, so the key shows
		// the list's onSaveInstanceState reached the framework's.
		Robolectric.buildActivity(UserListActivity.class, intent).setup().saveInstanceState(saved);
		assertTrue(saved.containsKey("android:viewHierarchyState"));
	}

	@Test
	public void aWeiboFriendIsInvitedOnce() throws Exception {
		signIn();
		FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();
		find.findViewById(R.id.sina_find).performClick();
		UserListActivity list = Robolectric.buildActivity(UserListActivity.class, nextActivity()).setup().get();
		ListView friends = friends(list, 3);
		// Builds a fresh row from the adapter with no convertView and clicks that row's own
		// button. The button's listener comes from getView, not from what is on screen.
		View invite = friends.getAdapter().getView(0, null, friends).findViewById(R.id.subscribe_btn);
		assertEquals("邀请", ((TextView) invite).getText().toString());

		invite.performClick();
		ConfirmDialogFragment dialog = dialog(list, 1);
		String text = ((EditText) dialog.getDialog().findViewById(R.id.edit_Text)).getText().toString();
		// Four chars cover "@", the two-character nick and the trailing space.
		assertEquals("@小红 ", text.substring(0, 4));
		clickOk(dialog);
		waitForToast("邀请成功");
		// the server refuses the same weibo again
		invite.performClick();
		// dialog() keeps the last added type-1 dialog it finds, which is the one this second click
		// opened.
		clickOk(dialog(list, 1));
		waitForToast("邀请失败，网络异常。");
	}
}
