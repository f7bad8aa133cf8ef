/*
 * Checks the bottom menu, chosen through BrowserScreens.menu by its Chinese labels, and the page
 * icon's quick actions, reading toasts, view visibility, PrefHelper's night mode and the window
 * brightness. A second BrowserScreens built during a test starts a new browser, which shows
 * whether a setting was saved and not only applied to the current screen.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.click;
import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.text.ClipboardManager;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.utils.PrefHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The bottom bar's menu (full screen, night mode) and the page icon's quick action (copy URL).
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserMenuTest {

	private static final String NAV = "http://www.nav-portal.example/nav/index.html";

	@Test
	public void menuTogglesFullScreenAndNightMode() {
		BrowserScreens s = new BrowserScreens();
		s.menu("全屏");
		assertEquals("全屏模式已开启", ShadowToast.getTextOfLatestToast());
		// Full screen hides both the top bar and the bottom bar and shows the bubble.
		assertFalse(shown(s.browser.findViewById(R.id.mtopbar)));
		assertFalse(shown(s.browser.findViewById(R.id.Bar)));
		assertTrue(shown(s.browser.findViewById(R.id.BubbleRightView)));
		// the choice is kept: a browser started now is full screen too
		assertFalse(shown(new BrowserScreens().browser.findViewById(R.id.mtopbar)));
		// the bubble shows the bars for now; the menu then offers to leave full screen
		click(s.browser, R.id.BubbleRightView);
		// The bubble brings the bottom bar back while full screen stays on.
		assertTrue(shown(s.browser.findViewById(R.id.Bar)));
		s.menu("退出全屏");
		assertEquals("全屏模式已关闭", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(new BrowserScreens().browser.findViewById(R.id.mtopbar)));

		s.menu("夜间模式");
		assertTrue(PrefHelper.getNightMode(s.browser));
		// Night mode sets the window brightness to 10/255, about 0.039, checked within 0.001.
		assertEquals(10 / 255f, s.browser.getWindow().getAttributes().screenBrightness, 0.001f);
		s.menu("日间模式");
		assertFalse(PrefHelper.getNightMode(s.browser));
		// Day mode sets any other brightness value.
		assertNotEquals(10 / 255f, s.browser.getWindow().getAttributes().screenBrightness, 0.001f);
	}

	@Test
	public void pageIconCopiesTheAddressOnTheBrowserPageOnly() {
		BrowserScreens s = new BrowserScreens();
		click(s.browser, R.id.iconBtn);
		// On the navigation home, before any page has loaded, the icon opens no popup.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());

		assertTrue(s.tile("常用网址").performClick());
		s.receive(nextStarted());
		s.pageLoads(NAV);
		// Quick action 1 copies the current page's address to the clipboard.
		s.quickAction(1);
		ClipboardManager clip = (ClipboardManager) s.browser.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(NAV, clip.getText().toString());
		assertEquals("网址已经复制", ShadowToast.getTextOfLatestToast());
	}
}
