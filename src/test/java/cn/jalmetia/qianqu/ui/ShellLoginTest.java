/*
 * Signs in through LoginActivity's Sina button. The runNextService call checks the sign-in service
 * intent's source and uid, then runs the service. The screen must then finish with code 2000 and
 * leave the app logged in with the new user's nick. A second test feeds an activity result into a
 * recreated login screen.
 */
package cn.jalmetia.qianqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign-in from LoginActivity: the social stand-in, then UserService, then the result 2000.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellLoginTest extends ShellTestBase {

	@Test
	public void sinaSignInRunsTheServiceAndFinishesWithResult2000() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sina_auth).performClick();
		Intent service = runNextService("cn.jalmetia.qianqu.action.user_sign_in");
		assertEquals("SINA", service.getStringExtra("source"));
		assertEquals("5001", service.getStringExtra("uid"));

		assertTrue(login.isFinishing());
		assertEquals(2000, shadowOf(login).getResultCode());
		assertTrue(app.isLogin());
		assertEquals("新浪用户5001", User.findUserByToken(app, app.getToken()).getNick());
	}

	@Test
	public void theSingleSignOnResultReachesAScreenReCreatedMeanwhile() throws Exception {
		// The screen is recreated before any result arrives, so the result lands on the new
		// instance, which must not finish from it.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().recreate().get();
		shadowOf(login).callOnActivityResult(64132, Activity.RESULT_OK, new Intent());
		assertFalse(login.isFinishing());
	}
}
