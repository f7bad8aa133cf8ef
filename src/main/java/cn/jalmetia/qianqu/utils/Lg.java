package cn.jalmetia.qianqu.utils;

import android.util.Log;

/**
 * Logging under Constants.TAG. Info and debug lines are written only while Constants.DEBUG is on;
 * errors always.
 */
public class Lg {

	public static void i(String msg) {
		if (Constants.DEBUG)
			Log.i(Constants.TAG, msg);
	}

	public static void d(String msg) {
		if (Constants.DEBUG)
			Log.d(Constants.TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (Constants.DEBUG)
			Log.d(tag, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void e(Throwable e) {
		Log.e(Constants.TAG, e.getMessage(), e);
	}

	public static void e(Throwable e, String msg) {
		Log.e(Constants.TAG, msg, e);
	}
}
