package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.jalmetia.qianqu.utils.Constants;

/**
 * The browser's web view. Its client reports every page start and finish to the hosting context,
 * which must implement WebViewSupport.
 */
public class CustomWebView extends WebView {

	public CustomWebView(Context context) {
		super(context);
		init();
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setUserAgentString(Constants.USER_AGENT_DEFAULT);
		setWebViewClient(new CustomWebViewClient());
	}

	public void refresh() {
		reload();
	}

	public interface WebViewSupport {
		public void onPageStarted(String url);
		public void onPageFinished(String url);
	}

	/**
	 * Subclasses that add their own work must call super so the host still hears of the page.
	 */
	public static class CustomWebViewClient extends WebViewClient {

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			((WebViewSupport) view.getContext()).onPageStarted(url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			((WebViewSupport) view.getContext()).onPageFinished(url);
		}
	}
}
