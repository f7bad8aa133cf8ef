/*
 * Opens pages two ways and checks the web view through its Robolectric shadow. The first test taps
 * a tile, which moves the pager from the navigation home (page 0) to the browser (page 1), then
 * uses back, forward and refresh, including back with no page behind. The second uses the address
 * screen: an empty address gives a toast, a typed host is loaded as a full URL, and after a load
 * error the address screen is handed the failed address, not the error page's.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.click;
import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.ui.activity.browser.UrlSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Opening pages: a tile of the navigation home and the address screen, then the bottom bar's back
 * and forward and the top bar's refresh.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserNavigationTest {

	private static final String NAV = "http://www.nav-portal.example/nav/index.html";

	@Test
	public void tileOpensItsPageThenBackForwardAndRefresh() {
		BrowserScreens s = new BrowserScreens();
		ViewPager pager = (ViewPager) s.browser.findViewById(R.id.pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(s.tile("常用网址").performClick());
		s.receive(nextStarted());
		WebView web = s.webView();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(NAV, shadowOf(web).getLastLoadedUrl());
		// The web view's tag holds the address it was asked to load.
		assertEquals(NAV, web.getTag());

		// Two loads build a history of two entries for back and forward to move through.
		s.pageLoads(NAV);
		s.pageLoads("http://news.example/a.html");
		// The address bar shows the page title, not its URL.
		assertEquals(web.getTitle(), ((TextView) s.browser.findViewById(R.id.homeAddress)).getText().toString());
		click(s.browser, R.id.browse_back_btn);
		assertEquals(NAV, web.getUrl());
		click(s.browser, R.id.browse_forward_btn);
		assertEquals("http://news.example/a.html", web.getUrl());
		click(s.browser, R.id.refresh);
		// Refresh reloads the current page once.
		assertEquals(1, shadowOf(web).getReloadInvocations());

		// with no page behind, back leaves the browser page for the navigation home
		click(s.browser, R.id.browse_back_btn);
		// The first back returns from a.html to NAV; with nothing behind NAV, the second back
		// switches the pager to the home, and forward returns to the browser page.
		click(s.browser, R.id.browse_back_btn);
		assertEquals(0, pager.getCurrentItem());
		click(s.browser, R.id.browse_forward_btn);
		assertEquals(1, pager.getCurrentItem());
	}

	@Test
	public void addressScreenOpensTypedAddressAndAFailedPageKeepsIt() {
		BrowserScreens s = new BrowserScreens();
		click(s.browser, R.id.homeAddress);
		Intent edit = nextStarted();
		// With no page loaded yet, the address screen gets no url extra.
		assertNull(edit.getStringExtra("url"));
		UrlSearchActivity address = open(edit, UrlSearchActivity.class);
		click(address, R.id.url_go);
		// An empty address gives this toast and starts nothing.
		assertEquals("请输入网址", ShadowToast.getTextOfLatestToast());
		assertNull(nextStarted());

		((EditText) address.findViewById(R.id.url_address)).setText("www.example.org");
		click(address, R.id.url_go);
		assertTrue(address.isFinishing());
		s.receive(nextStarted());
		WebView web = s.webView();
		assertEquals("http://www.example.org/", shadowOf(web).getLastLoadedUrl());

		// the page fails: the error page shows, and the address screen still gets the failed address
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", "http://www.example.org/");
		s.pageLoads("file:///android_asset/404.html");
		assertEquals("file:///android_asset/404.html", shadowOf(web).getLastLoadedUrl());
		click(s.browser, R.id.homeAddress);
		edit = nextStarted();
		// The address screen gets the failed address and not the error page's file URL.
		assertEquals("http://www.example.org/", edit.getStringExtra("url"));
		address = open(edit, UrlSearchActivity.class);
		assertEquals("http://www.example.org/", ((EditText) address.findViewById(R.id.url_address)).getText().toString());
	}
}
