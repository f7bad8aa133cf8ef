package cn.jalmetia.qianqu;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ListView;

import apistub.ApiServer;

import cn.jalmetia.qianqu.services.ServiceHelper;
import cn.jalmetia.qianqu.services.UserService;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What every test shares: the server replacement, waiting for the app's background work, and
 * running the services it starts, as the system would.
 */
public final class AppTests {

	private AppTests() {
	}

	/** Starts (once) and re-seeds the server; returns the test's application. */
	public static QianquApplication start() throws Exception {
		ApiServer.start();
		ApiServer.reset();
		// these singletons keep the application (and the receivers) of the test that made them
		clear(ServiceHelper.class, "instance");
		clear(LocalBroadcastManager.class, "mInstance");
		QianquApplication app = (QianquApplication) RuntimeEnvironment.getApplication();
		// onCreate kept the instance of an earlier test: the application takes the new one, which
		// the screens, UserService (for each intent) and the tests use too
		app.mLocalBroadcastManager = LocalBroadcastManager.getInstance(app);
		return app;
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}

	/** Runs the main looper until the condition holds (background tasks run meanwhile), at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		boolean holds = condition.call();
		for (int i = 0; i < 500 && !holds; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			holds = condition.call();
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("timed out", holds);
	}

	/** Waits until the list's adapter holds that many rows. */
	public static void waitForRows(final ListView list, final int rows) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == rows;
			}
		});
	}

	/** UserService's onHandleIntent for an intent the app started (ServiceHelper). */
	public static void runService(Intent intent) throws Exception {
		UserService service = Robolectric.buildService(UserService.class, intent).create().get();
		Method handle = UserService.class.getDeclaredMethod("onHandleIntent", Intent.class);
		handle.setAccessible(true);
		handle.invoke(service, intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The real sign-in through UserService of the user with that Sina uid (s1001 is seed user 1, 小明). */
	public static void signIn(String uid) throws Exception {
		runService(new Intent("cn.jalmetia.qianqu.action.user_sign_in").putExtra("source", "SINA").putExtra("uid", uid)
				.putExtra("access_token", "at-" + uid).putExtra("access_token_secret", "sec-" + uid));
	}
}
