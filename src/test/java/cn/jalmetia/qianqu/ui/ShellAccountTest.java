/*
 * Drives the account screen of a signed-in user and checks that the screen, the local binds and
 * the server's profile agree. openAccount signs in, builds SubPrefrenceActivity for the ACCOUNT
 * type and keeps the controller so a test can destroy the screen. checked reads the check box that
 * is each row's first child, and serverBinds collects the bind sources of the profile the API
 * returns.
 */
package cn.jalmetia.qianqu.ui;

import static cn.jalmetia.qianqu.AppTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.dina.ui.widget.UITableView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.ui.activity.discover.DiscoverHomeActivity;
import cn.jalmetia.qianqu.ui.activity.discover.SubPrefrenceActivity;
import cn.jalmetia.qianqu.ui.components.CheckBoxView;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account screen (SubPrefrenceActivity ACCOUNT) of 小明, who has a Sina bind: rows 0 Sina,
 * 1 Tencent, 2 logout.
 */
@RunWith(RobolectricTestRunner.class)
public class ShellAccountTest extends ShellTestBase {

	private ActivityController<SubPrefrenceActivity> screen;
	private SubPrefrenceActivity account;
	private UITableView rows;

	@Before
	public void openAccount() throws Exception {
		signIn();
		Intent intent = new Intent(app, SubPrefrenceActivity.class).putExtra("type", Constants.PREFRENCE_ACTIVITY_TYPE.ACCOUNT);
		screen = Robolectric.buildActivity(SubPrefrenceActivity.class, intent).setup();
		account = screen.get();
		rows = (UITableView) account.findViewById(R.id.bindTableView);
	}

	private boolean checked(int row) {
		return ((CheckBoxView) ((ViewGroup) rows.getChildAt(row)).getChildAt(0)).isChecked();
	}

	private Set<String> serverBinds() {
		Set<String> sources = new HashSet<String>();
		for (UserBind bind : app.getApi().userOperations().getUserProfile().getUserBinds()) {
			sources.add(bind.getSource());
		}
		return sources;
	}

	@Test
	public void bindTencentThenUnbindSina() throws Exception {
		assertTrue(checked(0));
		assertFalse(checked(1));
		// Clicking the Tencent row starts the bind service, which the test runs itself; the
		// service's reply is what checks the row and adds TENCENT on the server.
		rows.getChildAt(1).performClick();
		Intent bind = runNextService("cn.jalmetia.qianqu.action.user_bind");
		assertEquals("TENCENT", bind.getStringExtra("source"));
		assertTrue(checked(1));
		assertTrue(serverBinds().contains("TENCENT"));

		// Unbinding asks for confirmation first, and after OK the test waits until row 0 reads
		// unchecked before checking local and server state.
		rows.getChildAt(0).performClick();
		clickOk(dialog(account, 4));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !checked(0);
			}
		});
		assertNull(UserBind.findUserBindByTokenAndSource(app, app.getToken(), "SINA"));
		assertFalse(serverBinds().contains("SINA"));
		assertTrue(checked(1));
	}

	@Test
	public void theScreenOpenedAgainShowsItsOwnLoadingDialog() throws Exception {
		// binding Tencent shows the loading dialog until the bind's answer, which never comes here
		rows.getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog first = ShadowDialog.getLatestDialog();
		// The first screen is destroyed while its dialog is still up. The reopened screen must
		// show a new dialog of its own, rather than leaving the first one as the latest.
		screen.destroy();
		SubPrefrenceActivity again = Robolectric.buildActivity(SubPrefrenceActivity.class, account.getIntent()).setup().get();
		((UITableView) again.findViewById(R.id.bindTableView)).getChildAt(1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(first, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void logoutSignsOutClosesTheScreenAndReachesTheSettingsTab() throws Exception {
		DiscoverHomeActivity home = Robolectric.buildActivity(DiscoverHomeActivity.class).setup().get();
		// Opening the tab at index 4 builds the fragment tagged prefrence. Its account button is
		// kept so its text can be checked after logout without reopening the tab.
		home.getmTabHost().getTabWidget().getChildTabViewAt(4).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView accountButton = (TextView) home.getSupportFragmentManager().findFragmentByTag("prefrence").getView()
				.findViewById(R.id.accountButtonView);
		assertEquals("账户设置", accountButton.getText().toString());

		// Row 2 is logout. After OK the app is signed out, the stored token is gone, the account
		// screen finishes, and the home tab's button already reads 登录.
		rows.getChildAt(2).performClick();
		clickOk(dialog(account, 4));
		assertFalse(app.isLogin());
		assertNull(PrefHelper.getToken(app));
		assertTrue(account.isFinishing());
		assertEquals("登录", accountButton.getText().toString());
	}
}
