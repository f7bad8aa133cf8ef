/*
 * Walks the app screen by screen in a Robolectric sandbox, starting from WelcomeActivity. run
 * starts the API stub and then repeats settle, record and launch until no further activity is
 * started or MAX_SCREENS is reached. settle pumps the main looper and runs every queued service
 * until an activity start shows up. launch turns that intent into a built, set-up activity. record
 * writes the shown texts (plus the latest visible dialog) and a PNG of the window. The shared
 * fields app, shadowApp and dir are set once in run before any helper uses them.
 */
package cn.jalmetia.qianqu.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewGroup;

import apistub.ApiServer;
import cn.jalmetia.qianqu.ui.activity.WelcomeActivity;

/**
 * Starts the app as a device would: the server replacement, then the manifest's launcher activity,
 * then each activity and service the app starts in turn. For every screen it writes the visible
 * texts and a picture under target/start-<package>/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(sdk = 35, shadows = { AppStart.RealTabHost.class, AppStart.RealTabSpec.class })
public class AppStart {
	/** Robolectric's own TabHost shadow puts the tab indicators over the content; these let the real TabHost run. */
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	// Registered with RealTabHost in @Config; it declares no methods, so it replaces the default
	// TabSpec shadow without changing any behaviour.
	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	// Upper bound on recorded screens, so an app that keeps starting activities still ends the
	// walk after 8.
	private static final int MAX_SCREENS = 8;
	private Application app;
	private ShadowApplication shadowApp;
	private File dir;

	@Test
	public void run() throws Exception {
		ApiServer.start();
		app = RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// Relative to the working directory; mkdirs does nothing if the directory already exists.
		dir = new File("target/start-" + app.getPackageName());
		dir.mkdirs();
		Activity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Each round settles the current screen first, so what is recorded includes results from
		// background work and services, then moves to the screen it started.
		for (int screen = 1; activity != null && screen <= MAX_SCREENS; screen++) {
			Intent next = settle();
			record(screen + "-" + activity.getClass().getSimpleName(), activity);
			// A null intent from settle, or one launch cannot resolve, ends the loop.
			activity = next == null ? null : launch(next);
		}
	}

	/** Lets the screen work (main looper, background tasks, started services) until it starts another one. */
	private Intent settle() throws Exception {
		// 30 rounds with 100 ms sleeps give background threads about 3 s to queue an activity
		// start; after that settle returns null.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service;
			// All services queued so far are run in each round, because a service may post work or
			// start the next activity.
			while ((service = shadowApp.getNextStartedService()) != null) {
				runService(service);
			}
			// Only one activity intent is taken per call; any others stay queued for the next
			// settle.
			Intent next = shadowApp.getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private Activity launch(Intent intent) throws Exception {
		String name;
		// Explicit intents name the class directly; implicit ones are resolved through the package
		// manager, and an intent no activity matches yields null.
		if (intent.getComponent() != null) {
			name = intent.getComponent().getClassName();
		} else {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null) {
				return null;
			}
			name = info.activityInfo.name;
		}
		// Class.forName throws if the named class is not on the classpath, which fails the run.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private void runService(Intent intent) throws Exception {
		// The service class is taken from the intent's component.
		Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
		Service service = Robolectric.buildService(cls, intent).create().get();
		// IntentService's protected onHandleIntent is called by reflection on this thread, so its
		// work is finished before settle goes on; other services get onStartCommand with flags 0
		// and start id 1.
		if (service instanceof IntentService) {
			Method m = cls.getDeclaredMethod("onHandleIntent", Intent.class);
			m.setAccessible(true);
			m.invoke(service, intent);
		} else {
			service.onStartCommand(intent, 0, 1);
		}
	}

	private void record(String name, Activity activity) throws Exception {
		View decor = activity.getWindow().getDecorView();
		PrintWriter out = new PrintWriter(new File(dir, name + ".txt"), "UTF-8");
		texts(decor, out);
		// Only the most recently created dialog is checked, and only if it is still showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			out.println("-- dialog --");
			texts(dialog.getWindow().getDecorView(), out);
		}
		out.close();
		// The bitmap takes the decor view's laid-out size from setup.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		png.close();
	}

	private void texts(View view, PrintWriter out) {
		// isShown also checks every ancestor, so a hidden view's whole subtree is skipped.
		if (!view.isShown()) {
			return;
		}
		// Texts are written depth first in child order; empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts(group.getChildAt(i), out);
			}
		}
	}
}
