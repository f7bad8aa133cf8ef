/*
 * Captures the system brightness and automatic-mode state into static fields, lets an activity
 * force its own brightness, and later puts the captured state back. initScreenManager should run
 * first, because setBrightness and restoreScreenBrightAndMode act on the captured screenMode and
 * screenBrightness. setBrightness changes both the window and the system setting, turning
 * automatic mode off. Writes to system settings need write permission, and a failed write is only
 * logged.
 */
package cn.jalmetia.qianqu.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class ScreenModeController {
	/**
	 * Holds a value on the system's 0–255 brightness scale; being static, it is shared by every
	 * activity.
	 */
	public static int screenBrightness;
	public static boolean screenMode;
	/**
	 * BRIGHTNESS_OVERRIDE_NONE makes the window follow the system brightness again.
	 */
	public static float defaultBrightness = android.view.WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE; //系统默认亮度

	public static boolean isAutoBrightness(ContentResolver aContentResolver) {

		try {
			// If the setting is missing, screenMode keeps its previous value.
			screenMode = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
		}
		catch (Settings.SettingNotFoundException e) {
			e.printStackTrace();
		}
		return screenMode;
	}

	public static int getScreenBrightness(ContentResolver aContentResolver) {
		// 255 is what remains if the setting cannot be read, since the catch block keeps the
		// preset value.
		screenBrightness = 255;
		try {
			screenBrightness = Settings.System.getInt(aContentResolver, Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {

		}
		System.out.println("GET screenBrightness" + screenBrightness);
		return screenBrightness;

	}

	private static void setScreenMode(ContentResolver aContentResolver, int value) {
		try {
			Settings.System.putInt(aContentResolver,Settings.System.SCREEN_BRIGHTNESS_MODE,
					value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setBrightness(Activity aActivity, int brightness) {

		// Automatic mode would override a manual value, so it is switched off first whenever it
		// was on at capture time.
		if (screenMode) {
			setScreenMode(aActivity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
		}

		android.view.WindowManager.LayoutParams lp = aActivity.getWindow().getAttributes();
		// Maps 0–255 onto the window's 0–1 range, e.g. 128 × (1/255) ≈ 0.502.
		lp.screenBrightness = brightness * (1f / 255f);

		aActivity.getWindow().setAttributes(lp);
		saveBrightness(aActivity.getContentResolver(), brightness);
	}

	public static void saveBrightness(ContentResolver resolver, int brightness) {
		Uri uri = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		// Without the right to write system settings this fails; as with the mode, it is only logged.
		try {
			Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS, brightness);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Notifies observers of the brightness setting even when the write failed.
		resolver.notifyChange(uri, null);
	}

	public static void restoreScreenBrightAndMode(Context context) {
		// A captured 0 is replaced by 50 so that restoring does not leave a dark screen.
		screenBrightness = screenBrightness == 0 ? 50 : screenBrightness;
		if (screenMode) {
			setScreenMode(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
			// setBrightness also wrote the system value, so the captured one is put back.
			saveBrightness(context.getContentResolver(), screenBrightness);
			android.view.WindowManager.LayoutParams lp = ((Activity)context).getWindow().getAttributes();
			lp.screenBrightness = defaultBrightness;
			((Activity)context).getWindow().setAttributes(lp);
		}
		else {
			// In manual mode the captured value is written back through setBrightness; with
			// screenMode false, that call leaves the mode alone.
			setBrightness((Activity)context,screenBrightness);
		}
	}

	public static void initScreenManager(ContentResolver aContentResolver, Context context) {
		getScreenBrightness(aContentResolver);
		isAutoBrightness(aContentResolver);
		// Each initialisation also resets the stored night-mode preference to off.
		PrefHelper.setNightMode(context, false);
	}
}
