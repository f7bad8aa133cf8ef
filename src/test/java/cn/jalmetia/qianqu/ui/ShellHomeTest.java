/*
 * Checks the home tab host's login gate and its back-key quit dialog. When signed out, tapping a
 * gated tab keeps "home" current and shows a login confirm dialog whose arguments carry a request
 * code. Its OK starts LoginActivity for that code, and a 2000 result moves to the tab. A new
 * DiscoverHomeActivity is built before every test.
 */
package cn.jalmetia.qianqu.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import cn.jalmetia.qianqu.ui.activity.LoginActivity;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;
import cn.jalmetia.qianqu.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * DiscoverHomeActivity: the tabs that need a login, and the quit dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellHomeTest extends ShellTestBase {

	private DiscoverHomeActivity home;

	@Before
	public void openHome() {
		home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
	}

	private void tapTab(int index) {
		home.getmTabHost().getTabWidget().getChildTabViewAt(index).performClick();
		// Idling the main looper runs the work the click posted, such as the tab change or the
		// dialog, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void signedOutMeTabAsksToLoginAndTheSignInOpensIt() throws Exception {
		tapTab(3);
		assertEquals("home", home.getmTabHost().getCurrentTabTag());
		ConfirmDialogFragment dialog = dialog(home, 3);
		assertEquals(Constants.LoginDialogMsgType.LOGIN_FROM_TAB_ME, dialog.getArguments().getSerializable("msgType"));
		clickOk(dialog);

		ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		// The me tab asks with code 1000 and the timeline tab with 1001, so the result can pick
		// its tab.
		assertEquals(1000, login.requestCode);
		assertEquals("home", home.getmTabHost().getCurrentTabTag());

		// The test signs in before delivering the result, as a real login would have done by then.
		// 2000 is the code LoginActivity finishes with after a successful sign-in.
		signIn();
		shadowOf(home).receiveResult(login.intent, 2000, new Intent());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("me", home.getmTabHost().getCurrentTabTag());
	}

	@Test
	public void timelineTabAsksSignedOutUsersOnlyAndACancelStaysHome() throws Exception {
		tapTab(1);
		ConfirmDialogFragment dialog = dialog(home, 3);
		assertEquals(1001, dialog.getArguments().getInt("requestCode"));
		// Dismissing stands in for cancel, and the tab must stay on "home".
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("home", home.getmTabHost().getCurrentTabTag());

		signIn();
		// Once signed in, the same tap switches tabs with no dialog.
		tapTab(1);
		assertEquals("timeline", home.getmTabHost().getCurrentTabTag());
	}

	@Test
	public void backAsksToQuitAndOkFinishesEveryScreen() throws Exception {
		// A second screen is opened so the test can show that the quit OK finishes more than the
		// home activity.
		LoginActivity other = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Only the key-down is sent, and that alone must raise the quit dialog of type 2.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ConfirmDialogFragment quit = dialog(home, 2);
		assertFalse(home.isFinishing());
		clickOk(quit);
		assertTrue(home.isFinishing());
		assertTrue(other.isFinishing());
	}
}
