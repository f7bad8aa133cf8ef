/*
 * Application subclass that holds process-wide login state and shared services. onCreate records
 * the context, picks the app type from the package name, reads a stored token and builds the API
 * client with or without it, then sets up the image loader. logout clears the token in this
 * object, on the client and in preferences, and then sends a local logout broadcast. isLogin
 * depends only on whether the token field is non-null.
 */
package cn.jalmetia.qianqu;

import android.app.Application;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.jalmetia.qianqu.api.operations.QianquApi;
import cn.jalmetia.qianqu.api.templates.QianquTemplates;
import cn.jalmetia.qianqu.utils.ApplicationUtils;
import cn.jalmetia.qianqu.utils.Constants;
import cn.jalmetia.qianqu.utils.PrefHelper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class QianquApplication extends Application {

	private QianquApi api;
	private String token;
	private Constants.APP_TYPE appType;
	LocalBroadcastManager mLocalBroadcastManager;

	public Constants.APP_TYPE getAppType() {
		return appType;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public QianquApi getApi() {
		return api;
	}

	/**
	 * An empty string counts as logged in; only null means logged out.
	 */
	public boolean isLogin() {
		return (token != null);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ApplicationUtils.setContext(this);
		mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
		// The app type is set before anything that might read it. For a package name that matches
		// neither branch, appType stays null.
		initAppType();
		token = PrefHelper.getToken(this);
		if (isLogin()) {
			api = new QianquTemplates(token);
		} else {
			api = new QianquTemplates();
		}
		// 创建ImageLoader配置参数
		ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(getApplicationContext()).threadPoolSize(5)
						.threadPriority(Thread.MAX_PRIORITY).memoryCacheSize(15 * 1000 * 1000).discCacheSize(50 * 1000 * 1000).denyCacheImageMultipleSizesInMemory()
						.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(configuration);
	}

	/**
	 * The broadcast goes out last, so receivers see the token already cleared in memory, on the
	 * client and in preferences.
	 */
	public void logout() {
		token = null;
		api.setToken(null);
		PrefHelper.removeToken(this);
		Intent it = new Intent();
		it.setAction("cn.jalmetia.qianqu.action.user_logout");
		mLocalBroadcastManager.sendBroadcast(it);
	}

	public void initAppType() {
		String pkgName = getPackageName();
		if (pkgName.equals("cn.jalmetia.qianqu"))
			appType = Constants.APP_TYPE.QIANQU;
		else if (pkgName.equals("cn.jalmetia.mbrowser"))
			appType = Constants.APP_TYPE.BROWSER;
	}
}
