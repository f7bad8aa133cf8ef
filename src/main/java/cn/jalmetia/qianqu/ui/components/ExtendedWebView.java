/*
 * A WebView for the detail page that only turns on JavaScript. Its one constructor takes
 * attributes, so it is built with attributes, as it would be when inflated from a layout.
 */
package cn.jalmetia.qianqu.ui.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 详情页的 WebView：打开 JavaScript（discover.html 通过 JS 对象显示内容）。
 */
public class ExtendedWebView extends WebView {

	@SuppressLint("SetJavaScriptEnabled")
	public ExtendedWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
	}
}
