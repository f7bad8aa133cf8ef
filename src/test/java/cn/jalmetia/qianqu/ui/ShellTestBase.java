package cn.jalmetia.qianqu.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.QianquApplication;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.services.UserService;
import cn.jalmetia.qianqu.ui.fragments.dialog.ConfirmDialogFragment;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.shadows.ShadowApplication;

/**
 * What the Shell* tests share: the server replacement, waiting for the app's background work,
 * the services it starts, and its confirm dialogs.
 */
public abstract class ShellTestBase {

	protected QianquApplication app;
	protected ShadowApplication shadowApp;

	@Before
	public void startServer() throws Exception {
		app = AppTests.start();
		shadowApp = shadowOf(app);
	}

	protected Intent nextActivity() throws Exception {
		final Intent[] next = new Intent[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return (next[0] = shadowApp.getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/**
	 * Waits for the app to start UserService (ServiceHelper) with that action and runs it. Others are
	 * skipped: screens of earlier tests stay registered on the one LocalBroadcastManager.
	 */
	protected Intent runNextService(final String action) throws Exception {
		final Intent[] next = new Intent[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				while ((next[0] = shadowApp.getNextStartedService()) != null && !next[0].getAction().equals(action)) {
				}
				return next[0] != null;
			}
		});
		AppTests.runService(next[0]);
		return next[0];
	}

	/** The real sign-in of seed user 1 (小明, SINA uid s1001) through UserService. */
	protected void signIn() throws Exception {
		AppTests.signIn("s1001");
		assertTrue(app.isLogin());
	}

	/** The ConfirmDialogFragment of that alert type the activity shows, waiting for it. */
	protected static ConfirmDialogFragment dialog(final FragmentActivity activity, final int alertType) throws Exception {
		final ConfirmDialogFragment[] found = new ConfirmDialogFragment[1];
		AppTests.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
					if (f instanceof ConfirmDialogFragment && f.isAdded() && f.getArguments().getInt("alertType") == alertType) {
						found[0] = (ConfirmDialogFragment) f;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	protected static void clickOk(ConfirmDialogFragment dialog) {
		View ok = dialog.getDialog().findViewById(R.id.BtnOk);
		assertNotNull(ok);
		ok.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
