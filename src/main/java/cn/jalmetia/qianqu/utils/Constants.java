/*
 * Gathers app-wide constants: server URLs, the preference file name and keys, search URL
 * templates, intent extra keys, and int codes and enums for screens, login flows, errors and
 * request results. Several fields are non-final statics that any code can reassign at runtime,
 * notably QIANQU_APPTYPE (set by ApptypeUtils.initAppType), DEBUG, the user agent, the old package
 * name and the engine search URLs. The int code groups are kept in separate ranges (0–8,
 * 1000–1009, 2000–2002), so codes from different groups do not collide.
 */
package cn.jalmetia.qianqu.utils;

import android.annotation.SuppressLint;

@SuppressLint("ParserError")
public class Constants {

	/**
	 * API_URL repeats the host and port instead of deriving them from SERVICE_URL, so a host
	 * change must edit both lines.
	 */
	public static final String API_URL = "http://api.service.example:8081/app/api/android/2/";
	public static final String SERVICE_URL = "http://api.service.example:8081";
	/**
	 * IMG_PREFIX is exactly SERVICE_URL, so it follows any change to that line.
	 */
	public static final String IMG_PREFIX = SERVICE_URL;

	public static final String TAG = "Qianqu";
	/**
	 * This is the name of the SharedPreferences file opened by PrefHelper.getPreference for
	 * app-wide values.
	 */
	public static final String PREF_NAME = "QIANQU_PREF";

	public static String OlD_PACKAGE_NAME = "cn.jalmetia.mbrowser";
	/**
	 * Defaults to true, so code that runs before ApptypeUtils.initAppType behaves as the QIANQU
	 * variant.
	 */
	public static boolean QIANQU_APPTYPE = true;

	public static final String ADD_HOME = "add_home";
	public static final class MenuCallback {

	}

	public static final String ADD_BOOKMARK = "add";
	public static final String EDIT_BOOKMARK = "edit";
	public static final String INTENT_EDIT_FLAG = "INTENT_EDIT_FLAG";
	public static final String EXTRA_ID_BOOKMARK_ID = "EXTRA_ID_BOOKMARK_ID";
	public static final String EXTRA_ID_BOOKMARK_TITLE = "EXTRA_ID_BOOKMARK_TITLE";
	public static final String EXTRA_ID_BOOKMARK_URL = "EXTRA_ID_BOOKMARK_URL";

	public static boolean DEBUG = true; // 调试开关
	/**
	 * Built once at class load from concatenated pieces; spaces appear only where " " is appended,
	 * so edit the pieces with care.
	 */
	public static String USER_AGENT_DEFAULT = "Mozilla/5.0"+" "+"(Linux;"+" "+"U;"+"Android 2.3.5"+";"+"zh-cn;"+"P331Build/GRJ22)"+" "+"AppleWebKit/533.1"+" "+"(KHTML,"+"like"+" "+"Gecko)"+" "+"Version/4.0"+" "+"Mobile Safari/533.1";

	public static final class Pref {
		/**
		 * Read by PrefHelper.getFirstUse with a default of true, and set to false by setFirstUse.
		 */
		public static final String Is_FIRST_USE = "first";  //是否第一次使用
		public static final String NEW_MSG_COUNT = "new_msg_count";
		public static final String NEW_TIMELINE_COUNT = "new_timeline_count";
		/**
		 * Written with the same total as NEW_TIMELINE_COUNT, but resetNewTlCount does not clear
		 * it, so it keeps the last total.
		 */
		public static final String NEW_TIMELINE_COUNT_CONSTANTS = "new_timeline_count_constants";
		public static final String TOKEN = "token";
		public static final String DEVICE_ID = "device_id";
		public static final String IS_UPDATE = "is_update";
		public static final String NIGHT_MODE = "night_mode";
		/**
		 * Stores a boolean flag despite the Count in its name; PrefHelper only ever writes true to
		 * it.
		 */
		public static final String TianYi_Count = "tianyi" ;
		/**
		 * Consumed by PrefHelper.shouldDisplayHomeCover, which clears it on its first read.
		 */
		public static final String SHOW_HOME_COVER = "show_home_cover";
		public static final String PREFERENCES_BROWSER_NIGHT_MODE = "NightMode";
		public static final String PREFERENCES_SHOW_FULL_SCREEN = "GeneralFullScreen";
		public static final String PREFERENCES_BOOKMARKS_SORT_MODE = "BookmarksSortMode";
	}

	public static final class Url {
		/**
		 * The %s templates are filled with String.format, while the {0}/{1} templates use
		 * MessageFormat-style placeholders, so each needs the matching formatter.
		 */
		public static final String URL_SEARCH_JALMETIA = "http://search.partner.example/nonstop?k=%s";
		public static final String EMPTY_SEARCH_BAIDU = "http://wap.baidu.com/ssid=0/from=0/bd_page_type=1/uid=7EFC22EF467DBFD99DB4F5BD1B874775/s?uc_param_str=upssntdnvelami&sa=ib&st_1&word=%s";
		public static final String BROWSER_SEARCH_ENGINE_URL = "http://search.partner.example/ais.action?from={0}&k={1}";
		/**
		 * Points into the APK's assets folder, so it loads the bundled error page without network
		 * access.
		 */
		public static final String URL_ACCESS_ERROR = "file:///android_asset/404.html";
		public static final String WEBSITE_SINA_REQUEST_CODE = "5832_7001";
		public static final String NAV_URL = "http://www.portal.example/nav/index.html";
		/**
		 * The engine URLs are non-final, so code can repoint a search engine at runtime.
		 */
		public static String BAIDU_SEARCH_URL = "http://wap.baidu.com/s?word={0}";
		public static String SOSO_SEARCH_URL = "http://wap.soso.com/s.q?sid=AUo5sQlexegDTaCl6enllaNW&g_ut=2&st=input&type=web&key={0}";
		public static String SOGOU_SEARCH_URL = "http://wap.sogou.com/web/searchList.jsp?keyword={0}";
		public static String YOUDAO_SEARCH_URL = "http://www.youdao.com/m/search?q={0}";
		public static String BING_SEARCH_URL = "http://m.cn.bing.com/search/search.aspx?A=webresults&D=Web&SCO=0&Q={0}";
		/**
		 * Intent extra key under which ApptypeUtils.gotoGuide passes NAV_URL to the browser home
		 * screen.
		 */
		public static final String EXTRA_ID_URL = "content";
	}

	/**
	 * For all enums here, ordinal() follows declaration order, so reordering or inserting values
	 * changes any ordinals that were stored or compared.
	 */
	public enum PLATFORM {
		SINA, TENCENT
	}

	public enum LoginStatus {
		UNLOGIN,
		LOGIN_ANONYMOUS,
		LOGIN
	}

	public enum DiscoverType {
		USER_RECOMMAND,
		USER_FAVORITE,
	}

	public enum Friend {
		LOCAL,
		SINA,
		TENCENT,
		TONGHAO,
		BEFORE_FIND
	}

	public enum RecommendCommentsType {
		SYS_RECOMMEND,
		WEIBO_RECOMMEND
	}

	public enum UserMsgType {
		TIMELINE,
		MSG
	}

	public enum EMPTY_TYPE {
		DISCOVERY,
		TIMELINE_NO_ATTION,
		TIMELINE_NO_DATE,
		RECOMMAND,
		FAVORITE,
		MESSAGE,
		SEARCH,
		TAG,
	}

	public enum LoginDialogMsgType {
		LOGIN_FROM_TAB_ME,
		LOGIN_FROM_TAB_TIMELINE,
		LOGIN_FROM_SUBSCRIBE_BTN,
		UNBIND_SINA,UNBIND_TENCENT,
		LOGOUT,
		LOGIN_FROM_DISCOVER_DETAIL_SHARE,
		BIND_SINA,
		BIND_TENCENT,
		LOGIN_FROM_DISCOVER_DETAIL_RECOMMAND,
		UNINSTALL_OLD_APP
	}

	public enum UserListRequestType {
		FANS,
		ATTENTION,
		FIND_FRIENDS_SINA,
		FIND_FRIENDS_TENCENT,
		FIND_FRIENDS_TONGHAO,
		FIND_FRIENDS_BY_KEY,
		FIND_USER_FOLLOWERS,
		FIND_USER_FOLLOWINGS,
		FIND_TAG_FOLLOWINGS,
	}

	public static final class EmptyCode {
		public static final int EMPTY_FANS = 0;
		public static final int EMPTY_WATCH = 1;
		public static final int EMPTY_LIKE = 2;
		public static final int EMPTY_INTEREST = 3;
	}

	public enum ShareType {
		SINA, TENCENT, OTHER
	}

	public enum PREFRENCE_ACTIVITY_TYPE {
		ACCOUNT,
		COOKIES,
		HELP,
		ABOUT,
		READ_TYPE
	}

	public static final class RecommandType {
		public final static int HENBANG = 1;
		public final static int XIANGYANG = 2;
		public final static int GAOXIAO = 3;
		public final static int WUYU = 4;
		public final static int XIHUAN = 5;
	}

	/**
	 * Result codes 2000–2002 are kept apart from the 1000–1009 request codes below.
	 */
	public static final class ResponseCode {
		public static final int LOGIN_SUCCESS = 2000;
		public static final int BIND_SUCCESS = 2001;
		public static final int RECOMMEND_SUCCESS = 2002;
	}

	public static final class AlertType {
		public static final int DEL_MSG = 0;
		public static final int INVITE = 1;
		public static final int QUIT = 2;
		public static final int LOGIN = 3;
		public static final int UNBIND = 4;
		public static final int CLEAN = 5;
		public static final int UPDATE = 6;
		public static final int BIND = 7;
		public static final int UNINSTALL_OLD_APP = 8;
	}

	/**
	 * Values 1000–1009 stay distinct from the picture request codes 0–2 and the alert types 0–8.
	 */
	public static final class RequestCode {
		public static final int LOGIN_FROM_TAB_ME = 1000;
		public static final int LOGIN_FROM_TAB_TIMELINE = 1001;
		public static final int LOGIN_FROM_SUBSCRIBE_TITLE = 1002;
		public static final int LOGIN_FROM_SUBSCRIBE_BTN = 1003;
		public static final int BiND_SINA = 1004;
		public static final int BIND_TENCENT = 1005;
		public static final int LOGIN_FROM_DISCOVER_DETAIL = 1006;
		public static final int BIND_FROM_DISCOVER_DETAIL = 1007;
		public static final int EDIT_USER_INFO = 1008;
		public static final int RECOMMEND = 1009;
	}

	public enum Error {
		COMMON_ERROR,
		EMPTY_DATA,
		SELF_FOLLOW,
		FOLLOW_FAILED,
		UNFOLLOW_FAILED,
		WEIBO_ERROR,
		ALREADY_BIND
	}

	/**
	 * Picture request codes run 0–2, from picking through capturing to zooming.
	 */
	public static final int REQUEST_CODE_PICK_PIC = 0;
	public static final int REQUEST_CODE_CAPTURE_PIC = 1;
	public static final int REQUEST_CODE_ZOOM_PIC = 2;

	/**
	 * ApptypeUtils.initAppType maps QIANQU to QIANQU_APPTYPE true and BROWSER to false.
	 */
	public enum APP_TYPE {
		QIANQU,
		BROWSER
	}
}
