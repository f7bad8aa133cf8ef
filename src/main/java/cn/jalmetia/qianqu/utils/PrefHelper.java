/*
 * Reads and writes SharedPreferences in two scopes. The shared file named by Constants.PREF_NAME
 * holds app-wide values such as the token, device id, night mode, first-use and home-cover flags.
 * A per-user file whose name is the token string holds the message and timeline counters and the
 * update flag, so each token keeps its own counters, and a token never seen before starts from the
 * defaults. Every setter writes with commit(), synchronously, and ignores its boolean result.
 * getMetaDataValue is separate from both scopes and reads a manifest meta-data entry.
 */
package cn.jalmetia.qianqu.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class PrefHelper {

	public void getCurrentUser(){}


	public static SharedPreferences getPreference(Context context) {
		return context.getSharedPreferences(Constants.PREF_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The token itself is used as the preference file name, so the same token always reopens the
	 * same per-user values.
	 */
	public static SharedPreferences getUserPreference(Context context,String token) {
		return context.getSharedPreferences(token, Context.MODE_PRIVATE);
	}

	public static String getToken(Context context) {
		return getPreference(context).getString(Constants.Pref.TOKEN, null);
	}

	public static void setToken(Context context, String token) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putString(Constants.Pref.TOKEN, token);
		editor.commit();
	}

	public static void removeToken(Context context) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.remove(Constants.Pref.TOKEN);
		editor.commit();
	}

	/**
	 * No setter for DEVICE_ID exists in this class; this returns null until some other code stores
	 * it.
	 */
	public static String getDeviceId(Context context) {
		return getPreference(context).getString(Constants.Pref.DEVICE_ID, null);
	}

	public static boolean getNightMode(Context context) {
		return getPreference(context).getBoolean(Constants.Pref.NIGHT_MODE, false);
	}

	public static void setNightMode(Context context,boolean mode) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean(Constants.Pref.NIGHT_MODE, mode);
		editor.commit();
	}

	public static boolean getTianYiCount(Context context) {
		return getPreference(context).getBoolean(Constants.Pref.TianYi_Count, false);
	}

	/**
	 * Always writes true; nothing in this class sets it back to false.
	 */
	public static void setTianYiCount(Context context) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean(Constants.Pref.TianYi_Count, true);
		editor.commit();
	}

	public static boolean getFirstUse(Context context) {
		return getPreference(context).getBoolean(Constants.Pref.Is_FIRST_USE, true);
	}

	public static void setFirstUse(Context context) {
		SharedPreferences.Editor editor = getPreference(context).edit();
		editor.putBoolean(Constants.Pref.Is_FIRST_USE, false);
		editor.commit();
	}

	public static void setFristUpdate(Context context, String token) {
		SharedPreferences.Editor editor = getUserPreference(context,token).edit();
		editor.putBoolean(Constants.Pref.IS_UPDATE, false);
		editor.commit();
	}

	/**
	 * Returns true until setFristUpdate has been called with the same token.
	 */
	public static Boolean getFristUpdate(Context context, String token) {
		return getUserPreference(context,token).getBoolean(Constants.Pref.IS_UPDATE, true);
	}

	/**
	 * Accumulates rather than replaces, e.g. a stored 3 plus a newCount of 2 stores 5. The read
	 * and the write are separate steps, so concurrent callers can lose an increment, and the int
	 * sum wraps on overflow.
	 */
	public static void setNewMsgCount(Context context, String token, int newCount) {
		int oldCount = getUserPreference(context,token).getInt(Constants.Pref.NEW_MSG_COUNT, 0);
		int m = oldCount + newCount;
		SharedPreferences.Editor editor = getUserPreference(context,token).edit();
		editor.putInt(Constants.Pref.NEW_MSG_COUNT, m);
		editor.commit();
	}

	public static int getNewMsgCount(Context context, String token) {
		return getUserPreference(context,token).getInt(Constants.Pref.NEW_MSG_COUNT, 0);
	}

	public static void resetNewMsgCount(Context context, String token) {
		SharedPreferences.Editor editor = getUserPreference(context,token).edit();
		editor.remove(Constants.Pref.NEW_MSG_COUNT);
		editor.commit();
	}

	public static void setNewTlCount(Context context, String token, int newCount) {

		int oldCount = getUserPreference(context,token).getInt(Constants.Pref.NEW_TIMELINE_COUNT, 0);
		int m = oldCount + newCount;
		SharedPreferences.Editor editor = getUserPreference(context,token).edit();
		editor.putInt(Constants.Pref.NEW_TIMELINE_COUNT, m);
		// Both keys get the same total. For example, after totals of 5 and then a reset,
		// getNewTlCount gives 0 while getNewTlCountConstants still gives 5; a later
		// setNewTlCount(ctx, t, 2) writes 2 to both.
		editor.putInt(Constants.Pref.NEW_TIMELINE_COUNT_CONSTANTS, m);

		editor.commit();
	}

	public static int getNewTlCount(Context context, String token) {
		return getUserPreference(context,token).getInt(Constants.Pref.NEW_TIMELINE_COUNT, 0);
	}

	public static int getNewTlCountConstants(Context context, String token) {
		return getUserPreference(context,token).getInt(Constants.Pref.NEW_TIMELINE_COUNT_CONSTANTS, 0);
	}

	public static void resetNewTlCount(Context context, String token) {
		SharedPreferences.Editor editor = getUserPreference(context,token).edit();
		editor.remove(Constants.Pref.NEW_TIMELINE_COUNT);
		editor.commit();
	}

	/**
	 * Read-and-clear: the first call returns true and stores false, so every later call returns
	 * false.
	 */
	public static boolean shouldDisplayHomeCover(Context context) {
		boolean show = getPreference(context).getBoolean(Constants.Pref.SHOW_HOME_COVER, true);
		if (show) {
			SharedPreferences.Editor editor = getPreference(context).edit();
			editor.putBoolean(Constants.Pref.SHOW_HOME_COVER, false);
			editor.commit();
		}
		return show;
	}

	public static String getMetaDataValue(final String name, Context context) {
		Object value = null;
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			// A manifest without a meta-data block leaves value null, which then takes the
			// undefined-name exception below.
			if (applicationInfo != null && applicationInfo.metaData != null) {
				value = applicationInfo.metaData.get(name);
			}
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not read the name in the manifest file.", e);
		}
		if (value == null) {
			throw new RuntimeException("The name '" + name + "' is not defined in the manifest file's meta data.");
		}
		// toString() lets non-string meta-data, such as an integer, come back as its text form.
		return value.toString();
	}

}
