package cn.jalmetia.qianqu.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.FindFriendsActivity;
import cn.jalmetia.qianqu.ui.activity.UserListActivity;
import cn.jalmetia.qianqu.utils.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FindFriendsActivity, signed in as 小明 (Sina bound, Tencent not).
 */
@RunWith(RobolectricTestRunner.class)
public class ShellFindFriendsTest extends ShellTestBase {

	@Test
	public void aBoundPlatformOpensItsListAndAnUnboundOneIsBoundFirst() throws Exception {
		signIn();
		FindFriendsActivity find = Robolectric.buildActivity(FindFriendsActivity.class).setup().get();

		find.findViewById(R.id.sina_find).performClick();
		Intent list = nextActivity();
		assertEquals(UserListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(Constants.UserListRequestType.FIND_FRIENDS_SINA, list.getSerializableExtra("type"));

		find.findViewById(R.id.qq_find).performClick();
		runNextService("cn.jalmetia.qianqu.action.user_bind");
		list = nextActivity();
		assertEquals(Constants.UserListRequestType.FIND_FRIENDS_TENCENT, list.getSerializableExtra("type"));
		Robolectric.buildActivity(UserListActivity.class, list).setup();
	}
}
