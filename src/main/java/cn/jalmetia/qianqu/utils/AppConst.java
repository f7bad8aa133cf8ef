/*
 * Holds the string constants the app uses as Intent action names for service requests, broadcasts
 * and browser screens, plus two provider name strings; the class itself has no behaviour.
 */
package cn.jalmetia.qianqu.utils;

import android.annotation.SuppressLint;

/**
 * Suppresses only the lint ParserError check for this class and has no effect at runtime.
 */
@SuppressLint("ParserError")
public class AppConst {

	/**
	 * SERVICE_ and BROADCAST_ entries for sign-in, get, bind and unsubscribe use identical strings,
	 * so a receiver or filter registered for one also matches the other. Keep the remaining
	 * ACTION_ strings unique.
	 */
	public static final class Action {
		public static final String SERVICE_USER_SIGN_IN = "cn.jalmetia.qianqu.action.user_sign_in";
		public static final String SERVICE_USER_GET = "cn.jalmetia.qianqu.action.user_get";
		public static final String SERVICE_USER_BIND = "cn.jalmetia.qianqu.action.user_bind";
		/**
		 * Unlike sign-in, get, bind and unsubscribe, subscribe has no BROADCAST_ twin here, so
		 * this string matches only its own receivers.
		 */
		public static final String SERVICE_USER_SUBSCRIBE = "cn.jalmetia.qianqu.action.user_subscribe";
		public static final String SERVICE_USER_UNSUBSCRIBE = "cn.jalmetia.qianqu.action.user_unsubscribe";
		public static final String SERVICE_USER_SYNC_TAG = "cn.jalmetia.qianqu.action.user_sync_tag";
		public static final String SERVICE_USER_UPDATE_TIMELINE_COUNT = "cn.jalmetia.qianqu.action.user_update_timeline_count";

		public static final String BROADCAST_USER_SIGN_IN = "cn.jalmetia.qianqu.action.user_sign_in";
		public static final String BROADCAST_USER_GET = "cn.jalmetia.qianqu.action.user_get";
		public static final String BROADCAST_USER_BIND = "cn.jalmetia.qianqu.action.user_bind";
		public static final String BROADCAST_USER_UNSUBSCRIBE = "cn.jalmetia.qianqu.action.user_unsubscribe";
		public static final String BROADCAST_USER_LOGOUT = "cn.jalmetia.qianqu.action.user_logout";
		public static final String BROADCAST_USER_ALREADY_BIND = "cn.jalmetia.qianqu.action.user_already_bind";
		public static final String BROADCAST_USER_LOGIN_FAIL = "cn.jalmetia.qianqu.action.user_login_fail";
		public static final String BROADCAST_LIST_UPDATE_STATUS = "cn.jalmetia.qianqu.action.userList_update_status";
		public static final String BROADCAST_FULL_SCREEN = "cn.jalmetia.qianqu.action.fullScreenReceiver";
		public static final String BROADCAST_RECOMMEND_FINISH = "cn.jalmetia.qianqu.action.RecommendUserListActivity.finish";
		/**
		 * Action matching is exact and case-sensitive, so senders and filters must use this
		 * constant, with its upper-case EXIT_APP, rather than a retyped string.
		 */
		public static final String BROADCAST_ACTION_EXIT_APP = "cn.jalmetia.qianqu.action.EXIT_APP";

		/**
		 * These values only look like activity class paths; to the system they are plain action
		 * strings, and renaming a class does not change them.
		 */
		public static final String ACTION_WEB_URL_SEARCH = "cn.jalmetia.qianqu.action.ui.activity.browser.UrlSearchActivity";
		public static final String ACTION_BROWSER_SEARCH = "cn.jalmetia.qianqu.action.ui.activity.browser.SearchActivity";
		public static final String ACTION_BROWSER_HOME = "cn.jalmetia.qianqu.action.ui.activity.browser.BrowserHomeActivity";
	}

	/**
	 * PROVIDER and SEARCH_PROVIDER differ, so each resolves to its own provider entry.
	 */
	public static final String PROVIDER = "cn.jalmetia.qianqu.provider.QianquProvider";
	public static final String SEARCH_PROVIDER = "cn.jalmetia.qianqu.provider.suggestion.provider";
}
