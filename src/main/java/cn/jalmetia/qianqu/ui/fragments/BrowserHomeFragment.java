/*
 * Builds the browser page: a CustomWebView created in code, placed in the layout's container and
 * handed to the host, which must be a BrowserHomeActivity for the casts. Its client keeps the web
 * view's tag on the address being visited, records each finished page except the error page in
 * history, and sends load errors to the error page. The chrome client drives the progress bar, and
 * downloads go to the activity's DownloadManager. After this setup, a URL in the launch intent is
 * loaded.
 */
package cn.jalmetia.qianqu.ui.fragments;

import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.jalmetia.qianqu.R;
import cn.jalmetia.qianqu.providers.BookmarksProviderWrapper;
import cn.jalmetia.qianqu.ui.activity.browser.BrowserHomeActivity;
import cn.jalmetia.qianqu.ui.components.CustomWebView;
import cn.jalmetia.qianqu.utils.Constants;

/**
 * Page 1 of BrowserHomeActivity: the web view. The current URL is kept as the web view's tag, and
 * every finished page is recorded as a visit.
 */
public class BrowserHomeFragment extends Fragment
{

	private CustomWebView webView;
	private ProgressBar mProgressBar;

	/**
	 * The arguments bundle is empty; the URL comes from the activity's intent instead.
	 */
	public static BrowserHomeFragment newInstance()
	{
		BrowserHomeFragment fragment = new BrowserHomeFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_browser_home, container, false);
		mProgressBar = (ProgressBar) view.findViewById(R.id.browser_progress);
		webView = new CustomWebView(getActivity());
		// gotoUrlPage calls toString() on the tag, so it is never left null.
		webView.setTag("");
		webView.setWebViewClient(new CustomWebView.CustomWebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// The error page keeps the failed address as the tag, so it can be edited.
				if (!Constants.Url.URL_ACCESS_ERROR.equals(url))
				{
					view.setTag(url);
				}
				// super still runs for the error page, so CustomWebViewClient's own handling is
				// kept.
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if (!Constants.Url.URL_ACCESS_ERROR.equals(url))
				{
					BookmarksProviderWrapper.updateHistory(getActivity().getContentResolver(),
							view.getTitle(), url);
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl)
			{
				// The base handler is not called; loading the error page then passes through
				// onPageStarted and onPageFinished, which both skip it.
				view.loadUrl(Constants.Url.URL_ACCESS_ERROR);
			}
		});
		webView.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onProgressChanged(WebView view, int newProgress)
			{
				// newProgress runs from 0 to 100.
				mProgressBar.setProgress(newProgress);
			}
		});
		webView.setDownloadListener(new DownloadListener()
		{
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition,
					String mimetype, long contentLength)
			{
				DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
				request.setMimeType(mimetype);
				// The file name is guessed from the URL, the Content-Disposition header and the
				// MIME type.
				request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
				((BrowserHomeActivity) getActivity()).getDownloadManager().enqueue(request);
				Toast.makeText(getActivity(), "开始下载", Toast.LENGTH_SHORT).show();
			}
		});
		((FrameLayout) view.findViewById(R.id.browser_webview_container)).addView(webView);
		((BrowserHomeActivity) getActivity()).setWebView(webView);
		// Runs last, once webView exists, because processExtraData uses it.
		processExtraData(getActivity().getIntent());
		return view;
	}

	/**
	 * Loads the intent's "content" URL, if it has one.
	 */
	public void processExtraData(Intent intent)
	{
		// Without the extra, both the tag and the page stay as they are.
		String url = intent.getStringExtra(Constants.Url.EXTRA_ID_URL);
		if (url != null)
		{
			// The tag is set before loading, so it holds the address even before onPageStarted
			// runs.
			webView.setTag(url);
			webView.loadUrl(url);
		}
	}

	public ProgressBar getmProgressBar()
	{
		return mProgressBar;
	}
}
