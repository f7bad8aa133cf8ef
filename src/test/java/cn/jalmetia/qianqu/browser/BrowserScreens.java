package cn.jalmetia.qianqu.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.jalmetia.qianqu.AppTests;
import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.models.PopItemBean;
import cn.jalmetia.qianqu.ui.activity.browser.BrowserHomeActivity;
import cn.jalmetia.qianqu.ui.components.ModuleView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Steps the browser tests share: the running browser, its web view and tiles, the intents the
 * screens start, and waiting for the app's background work.
 */
public class BrowserScreens {

	public final ActivityController<BrowserHomeActivity> controller;
	public final BrowserHomeActivity browser;

	public BrowserScreens(Intent intent) {
		controller = Robolectric.buildActivity(BrowserHomeActivity.class, intent).setup();
		browser = controller.get();
		idle();
		// the navigation home's tiles come from a loader on another thread
		final GridView grid = (GridView) browser.findViewById(R.id.moduleGrid);
		try {
			AppTests.waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return grid.getChildCount() > 0;
				}
			});
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public BrowserScreens() {
		this(new Intent(RuntimeEnvironment.getApplication(), BrowserHomeActivity.class));
	}

	/** A browser started on a page (as a launch with the "content" extra), the page loaded. */
	public static BrowserScreens on(String url) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserHomeActivity.class);
		intent.putExtra("content", url);
		BrowserScreens s = new BrowserScreens(intent);
		s.pageLoads(url);
		return s;
	}

	public WebView webView() {
		return (WebView) ((ViewGroup) browser.findViewById(R.id.browser_webview_container)).getChildAt(0);
	}

	/** A page load as the web view reports it: history entry, then the app's client hears start and finish. */
	public void pageLoads(String url) {
		WebView web = webView();
		shadowOf(web).pushEntryToHistory(url);
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, url, null);
		client.onPageFinished(web, url);
		idle();
	}

	/** The intent a screen started for the browser, handed to the running browser as Android would. */
	public void receive(Intent intent) {
		assertEquals(BrowserHomeActivity.class.getName(), target(intent));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		controller.newIntent(intent);
		idle();
	}

	public ModuleView tile(String name) {
		GridView grid = (GridView) browser.findViewById(R.id.moduleGrid);
		for (int i = 0; i < grid.getChildCount(); i++) {
			ModuleView tile = (ModuleView) grid.getChildAt(i);
			if (name.equals(((TextView) tile.findViewById(R.id.module_name)).getText().toString())) {
				return tile;
			}
		}
		return null;
	}

	/** Opens the menu from the bottom bar and taps the cell of that name. */
	public void menu(String name) {
		click(browser, R.id.browse_menu_btn);
		GridView grid = (GridView) popup().getContentView();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((PopItemBean) grid.getAdapter().getItem(i)).getName())) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				idle();
				return;
			}
		}
		fail("no menu cell " + name);
	}

	/** Taps the page icon's quick action item at that position. */
	public void quickAction(int position) {
		click(browser, R.id.iconBtn);
		assertTrue(((ViewGroup) popup().getContentView()).getChildAt(position).performClick());
		idle();
	}

	public static PopupWindow popup() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		return popup;
	}

	/** The options menu items the activity (and its visible fragments) create. */
	public static RoboMenuItem optionsItem(Activity activity, int id) {
		RoboMenu menu = new RoboMenu(activity);
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return (RoboMenuItem) menu.findItem(id);
	}

	public static Intent nextStarted() {
		idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The class an intent starts, by component or through the manifest's intent filters. */
	public static String target(Intent intent) {
		if (intent.getComponent() != null) {
			return intent.getComponent().getClassName();
		}
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
		return info.activityInfo.name;
	}

	@SuppressWarnings("unchecked")
	public static <T extends Activity> T open(Intent intent, Class<T> cls) {
		assertEquals(cls.getName(), target(intent));
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	public static void click(Activity activity, int id) {
		assertTrue(activity.findViewById(id).performClick());
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
