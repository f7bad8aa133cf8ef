/*
 * Lazily creates one shared helper that holds the application context, so the Activity passed
 * first is not retained. Each startService call becomes an explicit Intent for UserService
 * carrying the given action and extras.
 */
package cn.jalmetia.qianqu.services;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts UserService for an action (cn.jalmetia.qianqu.action.*) with the caller's extras.
 */
public class ServiceHelper {

	private static ServiceHelper instance;

	private Context context;

	private ServiceHelper(Context context) {
		this.context = context.getApplicationContext();
	}

	/**
	 * Being synchronized makes concurrent first calls create only one instance; later contexts are
	 * ignored.
	 */
	public static synchronized ServiceHelper getInstance(Context context) {
		if (instance == null) {
			instance = new ServiceHelper(context);
		}
		return instance;
	}

	public void startService(String action, Bundle extras) {
		Intent intent = new Intent(context, UserService.class);
		intent.setAction(action);
		intent.putExtras(extras);
		context.startService(intent);
	}
}
