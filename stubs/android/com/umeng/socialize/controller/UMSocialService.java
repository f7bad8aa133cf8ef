/*
 * Stand-in for com.umeng.socialize.controller.UMSocialService (the Umeng social SDK's sign-in and
 * sharing service; served by no registry): a plain stand-in, not a rebuild. The accounts it may
 * sign in are read from stubs/social-accounts.properties (relative to the working directory, the
 * project root, UTF-8): per platform name, keys uid, access_token, access_token_secret, openid, and
 * friends (the account's friends' names, comma-separated). Every callback arrives on the main
 * thread: onStart, then the result.
 */
package com.umeng.socialize.controller;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

public class UMSocialService {

	private static final String ACCOUNTS_FILE = "stubs/social-accounts.properties";
	private static final String[] KEYS = { "uid", "access_token", "access_token_secret", "openid" };

	private SocializeConfig config = new SocializeConfig();

	public SocializeConfig getConfig() {
		return config;
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		final Map<String, Object> account = account(load(), platform);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				if (account == null) {
					listener.onError(new SocializeException("no account for " + platform), platform);
				} else {
					Bundle value = new Bundle();
					value.putString("uid", (String) account.get("uid"));
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		final Map<String, Object> account = account(load(), platform);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(account == null ? -101 : 200, account);
			}
		});
	}

	public void postShare(Context context, final SHARE_MEDIA platform, UMShareMsg msg, final SocializeListeners.SnsPostListener listener) {
		final Map<String, Object> account = account(load(), platform);
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, account == null ? -101 : 200, new SocializeEntity());
			}
		});
	}

	public void getFriends(Context context, final SocializeListeners.FetchFriendsListener listener, SHARE_MEDIA platform) {
		Properties accounts = load();
		final List<UMFriend> friends = account(accounts, platform) == null ? null : new ArrayList<UMFriend>();
		if (friends != null) {
			for (String name : accounts.getProperty(platform.name() + ".friends", "").split(",")) {
				if (name.trim().length() > 0) {
					friends.add(new UMFriend(name.trim()));
				}
			}
		}
		post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(friends == null ? -101 : 200, friends);
			}
		});
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/** The platform's account from the accounts file, or null when it has none. */
	private static Map<String, Object> account(Properties accounts, SHARE_MEDIA platform) {
		if (platform == null || accounts.getProperty(platform.name() + ".uid", "").length() == 0) {
			return null;
		}
		Map<String, Object> account = new HashMap<String, Object>();
		for (String key : KEYS) {
			account.put(key, accounts.getProperty(platform.name() + "." + key));
		}
		return account;
	}

	/** The accounts file, empty when it can't be read. */
	private static Properties load() {
		Properties accounts = new Properties();
		try {
			InputStream in = new FileInputStream(ACCOUNTS_FILE);
			try {
				accounts.load(new InputStreamReader(in, "UTF-8"));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			accounts.clear();
		}
		return accounts;
	}
}
