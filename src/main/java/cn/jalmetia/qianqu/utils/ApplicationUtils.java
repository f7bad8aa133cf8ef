package cn.jalmetia.qianqu.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;

public class ApplicationUtils {

	/**
	 * The application context, set by QianquApplication.onCreate, for the preference reads that
	 * have no Context of their own.
	 */
	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context.getApplicationContext();
	}

	/**
	 * Reads a boolean from the default shared preferences; an unset key reads as true.
	 */
	public static boolean getSharedPreference(String key) {
		return PreferenceManager.getDefaultSharedPreferences(sContext).getBoolean(key, true);
	}

	public static void setSharedPreference(Context context, String key, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	public static int getApplicationVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			Lg.e(e);
			return -1;
		}
	}

	public static String getApplicationVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			Lg.e(e);
			return "";
		}
	}

	/**
	 * Opens the system chooser to send the text to another app.
	 */
	public static void shareApp(Context context, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		context.startActivity(Intent.createChooser(intent, "分享"));
	}

	public static void sharePage(Activity activity, String title, String url) {
		shareApp(activity, title, url);
	}

	/**
	 * Favicon edge in pixels for the bookmark and history rows: 16dp.
	 */
	public static int getFaviconSizeForBookmarks(Context context) {
		return (int) (16 * context.getResources().getDisplayMetrics().density);
	}
}
