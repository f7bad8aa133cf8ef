/*
 * Builds a DownloadManager request for the given URL and enqueues it with the manager passed to
 * the constructor; the context only supplies the app's label, used as the download's title.
 */
package cn.jalmetia.qianqu.utils;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

/**
 * Downloads the new version's APK through the system DownloadManager.
 */
public class UpateDownloadManager {

	private Context context;

	private DownloadManager downloadManager;

	public UpateDownloadManager(Context context, DownloadManager downloadManager) {
		this.context = context;
		this.downloadManager = downloadManager;
	}

	public void update(String url) {
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
		request.setMimeType("application/vnd.android.package-archive");
		request.setTitle(context.getPackageManager().getApplicationLabel(context.getApplicationInfo()));
		// The system notification stays up while the download runs and after it completes; update
		// returns at once without the download id.
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		downloadManager.enqueue(request);
	}
}
