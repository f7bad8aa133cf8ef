/*
 * Publishes the app's SQLite tables (navs, categories, saved navs, searches, users, device
 * bindings, tags, bookmarks, suggestion cache and URL history) through content URIs. A static
 * UriMatcher turns each path into an int code. query hands that code to buildExpandedSelection,
 * which picks the table or join and any row filter. insert, delete and update each switch on the
 * code themselves to pick a table and build the where clause, then notify observers of the URI
 * and, for some tables, of related URIs. Two query codes skip the builder and assemble an
 * in-memory MatrixCursor instead, and applyBatch runs the standard per-operation dispatch inside
 * one database transaction.
 */
package cn.jalmetia.qianqu.providers;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import cn.jalmetia.qianqu.db.MyDbHelper;
import cn.jalmetia.qianqu.models.Bookmark;
import cn.jalmetia.qianqu.models.Search;
import cn.jalmetia.qianqu.models.SearchSuggestionCache;
import cn.jalmetia.qianqu.models.TableCategory;
import cn.jalmetia.qianqu.models.TableCustomNav;
import cn.jalmetia.qianqu.models.TableNav;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.UrlHistory;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;
import cn.jalmetia.qianqu.models.UserTag;

import java.util.ArrayList;

/**
 * 网址ContentProvider
 */
public class QianquProvider extends ContentProvider {
	/**
	 * URI定义
	 */
	private static final int NAV = 100;
	/**
	 * Each collection code is paired with its single-row form at base plus one (for example 800
	 * and 801). The numbers only need to be distinct, because they are compared only against
	 * results of uriMatcher.match in this class.
	 */
	private static final int NAV_ID = 101;
	private static final int NAV_CATEGORY = 200;
	private static final int NAV_CATEGORY_ID = 201;
	private static final int CUSTOM_NAV = 300;
	private static final int CUSTOM_NAV_ID = 301;
	private static final int NAV_WITH_CUSTOM = 302;

	private static final int SEARCH = 400;
	private static final int SEARCH_ID = 401;

	private static final int USER = 500;
	private static final int USER_ID = 501;
	private static final int USER_BIND = 600;
	private static final int USER_BIND_ID = 601;
	private static final int USER_BIND_UUID = 603;
	private static final int USER_TAG = 700;
	private static final int USER_TAG_ID = 701;

	private static final int BOOKMARK = 800;
	private static final int BOOKMARK_ID = 801;

	private static final int SEARCH_SUGGESTION_CACHE = 900;
	private static final int SEARCH_SUGGESTION_CACHE_ID = 901;

	private static final int URL_HISTORY = 3000;
	private static final int URL_HISTORY_ID = 3001;

	private static final int TAG = 2000;
	private static final int TAG_ID = 2001;
	private static final int TAG_BY_USER = 2002;
	private static final int USER_TAG_LOCAL = 702;
	private static final int SEARCH_SUGGESTION = 1000;

	// 构建URI matcher
	private static final UriMatcher uriMatcher = buildMatcher();

	/**
	 * UriMatcher tries a node's children in the order they were added and stops at the first one
	 * that fits. A fixed path such as "with_custom_flag" must therefore be registered before the
	 * "*" sibling that would also accept it.
	 */
	private static UriMatcher buildMatcher() {
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		final String authority = "cn.jalmetia.qianqu.provider.QianquProvider";

		matcher.addURI(authority, "navs", NAV);
		matcher.addURI(authority, "navs/with_custom_flag", NAV_WITH_CUSTOM);
		matcher.addURI(authority, "navs/*", NAV_ID);

		matcher.addURI(authority, "nav_categories", NAV_CATEGORY);
		matcher.addURI(authority, "nav_categories/*", NAV_CATEGORY_ID);

		matcher.addURI(authority, "custom_navs", CUSTOM_NAV);
		matcher.addURI(authority, "custom_navs/*", CUSTOM_NAV_ID);

		matcher.addURI(authority, "searchs", SEARCH);
		matcher.addURI(authority, "searchs/*", SEARCH_ID);

		matcher.addURI(authority, "users", USER);
		matcher.addURI(authority, "users/uuid/*", USER_BIND_UUID);// 根据设备获取用户信息URI
		matcher.addURI(authority, "users/*", USER_ID);

		matcher.addURI(authority, "user_binds", USER_BIND);
		matcher.addURI(authority, "user_binds/*", USER_BIND_ID);

		matcher.addURI(authority, "user_tags", USER_TAG);
		matcher.addURI(authority, "user_tags/*", USER_TAG_ID);
		matcher.addURI(authority, "user_tags_local", USER_TAG_LOCAL);

		matcher.addURI(authority, "bookmarks", BOOKMARK);
		matcher.addURI(authority, "bookmarks/*", BOOKMARK_ID);

		matcher.addURI(authority, "search_suggestion_cache",
				SEARCH_SUGGESTION_CACHE);
		matcher.addURI(authority, "search_suggestion_cache/*",
				SEARCH_SUGGESTION_CACHE_ID);

		matcher.addURI(authority, "search_suggestion", SEARCH_SUGGESTION);

		matcher.addURI(authority, "default_tags", TAG);
		matcher.addURI(authority, "default_tags/user/*", TAG_BY_USER);
		matcher.addURI(authority, "default_tags/*", TAG_ID);

		matcher.addURI(authority, "url_histories", URL_HISTORY);
		matcher.addURI(authority, "url_histories/*", URL_HISTORY_ID);

		return matcher;
	}

	// 网址数据库Helper
	private MyDbHelper myDbHelper;

	/**
	 * Only builds the helper; each later operation calls openRead or openWrite on it before
	 * touching the database. Returning true tells the platform the provider loaded.
	 */
	@Override
	public boolean onCreate() {
		myDbHelper = new MyDbHelper(getContext());
		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Collection codes return a vnd.android.cursor.dir type and single-row codes return an
		// item type. USER_BIND_UUID reports the users item type because its query returns user
		// rows. SEARCH_SUGGESTION and USER_TAG_LOCAL have no case here, so asking their type
		// throws.
		switch (uriMatcher.match(uri)) {
		case NAV:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.nav";
		case NAV_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.nav";
		case NAV_WITH_CUSTOM:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.nav";
		case NAV_CATEGORY:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.nav_categories";
		case NAV_CATEGORY_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.nav_categories";
		case CUSTOM_NAV:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.custom_navs";
		case CUSTOM_NAV_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.custom_navs";
		case SEARCH:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.searchs";
		case SEARCH_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.searchs";
		case USER:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.users";
		case USER_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.users";
		case USER_BIND_UUID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.users";
		case USER_BIND:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.user_binds";
		case USER_BIND_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.user_binds";
		case USER_TAG:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.user_tags";
		case USER_TAG_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.user_tags";
		case BOOKMARK:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.bookmarks";
		case BOOKMARK_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.bookmarks";
		case SEARCH_SUGGESTION_CACHE:
			return "vnd.android.cursor.dir/vnd.mchinacontentprovider.search_suggestion_cache";
		case SEARCH_SUGGESTION_CACHE_ID:
			return "vnd.android.cursor.item/vnd.mchinacontentprovider.search_suggestion_cache";
		case TAG:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.default_tags";
		case TAG_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.default_tags";
		case TAG_BY_USER:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.default_tags";
		case URL_HISTORY:
			return "vnd.android.cursor.dir/vnd.qianqucontentprovider.urlhistories";
		case URL_HISTORY_ID:
			return "vnd.android.cursor.item/vnd.qianqucontentprovider.urlhistories";
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	// 获取Uri中的ID
	public String getId(Uri uri) {
		// Returns the second path segment: "navs/42" splits into ["navs", "42"] and gives "42".
		// For three-segment paths such as "users/uuid/abc" this would give "uuid", which is why
		// those cases read the last segment instead.
		return uri.getPathSegments().get(1);
	}

	// 构建uri
	public static Uri buildUri(Uri mUri, String id) {
		// Appends the id as one more path segment, so the URI returned by insert ends in the new
		// row id.
		return mUri.buildUpon().appendPath(id).build();
	}

	// 通用查询相关处理
	private SQLiteQueryBuilder buildExpandedSelection(Uri uri, int match) {
		// For single-row codes, appendWhere adds an _id filter with the id quoted by
		// sqlEscapeString. SQLiteQueryBuilder then ANDs it with the caller's selection, so
		// "bookmarks/5" plus "title=?" reads only row 5, and only if the title also matches.
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		switch (match) {
		case NAV: {
			builder.setTables("navs");
			break;
		}
		case NAV_ID: {
			String _id = getId(uri);
			builder.setTables("navs");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}
		case NAV_WITH_CUSTOM: {
			// A left join keeps every nav row even when custom_navs has no row with the same code.
			// The custom_navs columns come back null for those rows, which separates saved navs
			// from the rest.
			builder.setTables("navs left join custom_navs on navs.code=custom_navs.code");
			break;
		}
		case NAV_CATEGORY: {
			builder.setTables("nav_categories");
			break;
		}
		case NAV_CATEGORY_ID: {
			String _id = getId(uri);
			builder.setTables("nav_categories");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}
		case CUSTOM_NAV: {
			builder.setTables("custom_navs");
			break;
		}
		case CUSTOM_NAV_ID: {
			String _id = getId(uri);
			builder.setTables("custom_navs");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}
		case SEARCH: {
			builder.setTables("searchs");
			break;
		}
		case SEARCH_ID: {
			String _id = getId(uri);
			builder.setTables("searchs");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}
		case USER: {
			builder.setTables("users");
			break;
		}
		case USER_ID: {
			String _id = getId(uri);
			builder.setTables("users");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}
		case USER_BIND_UUID: {
			// The uid is read from the last segment because segment 1 is the fixed text "uuid":
			// "users/uuid/abc" gives ["users", "uuid", "abc"] and the uid "abc".
			String uid = uri.getPathSegments().get(
					uri.getPathSegments().size() - 1);
			// The inner join returns only users whose token appears in a user_binds row for that
			// uid, so an unknown uid yields an empty cursor.
			builder.setTables("users inner join user_binds on users.token=user_binds.token");
			builder.appendWhere("user_binds.uid="
					+ DatabaseUtils.sqlEscapeString(uid) + " ");
			break;
		}
		case USER_BIND: {
			builder.setTables("user_binds");
			break;
		}
		case USER_BIND_ID: {
			String _id = getId(uri);
			builder.setTables("user_binds");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}
		case USER_TAG: {
			builder.setTables("user_tags");
			break;
		}
		case USER_TAG_ID: {
			String _id = getId(uri);
			builder.setTables("user_tags");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}
		case BOOKMARK: {
			builder.setTables("bookmarks");
			break;
		}
		case BOOKMARK_ID: {
			String _id = getId(uri);
			builder.setTables("bookmarks");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;

		}
		case SEARCH_SUGGESTION_CACHE: {
			builder.setTables("search_suggestion_cache");
			break;

		}
		case SEARCH_SUGGESTION_CACHE_ID: {
			String _id = getId(uri);
			builder.setTables("search_suggestion_cache");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;

		}

		case TAG: {
			builder.setTables("default_tags");
			break;
		}
		case TAG_ID: {
			String _id = getId(uri);
			builder.setTables("default_tags");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(_id));
			break;
		}

		case TAG_BY_USER: {
			// The token is the last segment: "default_tags/user/t1" gives "t1".
			String token = uri.getPathSegments().get(
					uri.getPathSegments().size() - 1);
			String where = "";
			// An empty segment and the literal text "null" are both treated as having no token,
			// and match user_tags rows whose token is null.
			if (!TextUtils.isEmpty(token) && !"null".equals(token)) {
				where = "user_tags.token=" + DatabaseUtils.sqlEscapeString(token);
			} else {
				where = "user_tags.token is null";
			}

			// The token test sits in the ON clause, not in a WHERE. Every default tag is therefore
			// still returned, with user_tags columns filled only where that token has the tag.
			// Filtering in WHERE would drop the tags the user lacks.
			builder.setTables("default_tags"
					+ " left join "
					+ "user_tags"
					+ " on "
					+ "default_tags"
					+ "."
					+ "tag_id"
					+ "="
					+ "user_tags"
					+ "."
					+ "tag_id"
					+ " and " + where);
			break;
		}
		case URL_HISTORY: {
			builder.setTables("url_histories");
			break;
		}
		case URL_HISTORY_ID: {
			String id = getId(uri);
			builder.setTables("url_histories");
			builder.appendWhere("_id=" + DatabaseUtils.sqlEscapeString(id));
			break;
		}

		default: {
			// Any code without a case ends here. query catches SEARCH_SUGGESTION and
			// USER_TAG_LOCAL before calling, so they never arrive.
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}
		return builder;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final int match = uriMatcher.match(uri);
		// The -1 is never returned as an id: insertOrThrow throws on failure instead of returning
		// -1, so a URI is only built from a real row id.
		long id = -1;
		Uri new_uri = null;
		// The helper is opened for writing before the switch, so this call also runs for URIs that
		// end in the default branch.
		myDbHelper.openWrite();
		switch (match) {
		case NAV:
			// 添加网址
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"navs", null,
					values);
			// Observers of the collection URI are told so cursors registered on it by query can
			// reload.
			getContext().getContentResolver().notifyChange(uri, null);
			new_uri = buildUri(TableNav.CONTENT_URI,
					String.valueOf(id));
			break;
		case NAV_CATEGORY:
			// 添加分类
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"nav_categories",
					null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			new_uri = buildUri(
					TableCategory.CONTENT_URI,
					String.valueOf(id));
			break;
		case CUSTOM_NAV:
			// 收藏网址
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"custom_navs",
					null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// Changing saved navs alters what the navs left join returns, so observers of
			// TableNav.CONTENT_URI are notified as well.
			getContext().getContentResolver().notifyChange(
					TableNav.CONTENT_URI, null);
			new_uri = buildUri(
					TableCustomNav.CONTENT_URI,
					String.valueOf(id));
			break;

		case SEARCH:
			// 搜索
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"searchs",
					null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			new_uri = buildUri(Search.CONTENT_URI,
					String.valueOf(id));
			break;
		case USER:
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"users", null,
					values);
			getContext().getContentResolver().notifyChange(uri, null);
			new_uri = buildUri(User.CONTENT_URI,
					String.valueOf(id));
			break;
		case USER_BIND:
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"user_binds",
					null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			new_uri = buildUri(UserBind.CONTENT_URI,
					String.valueOf(id));
			break;
		case USER_TAG:
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"user_tags",
					null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// The TAG_BY_USER join and wrapperUserTags both read user_tags, so a new user tag also
			// notifies the default-tag URI and UserTag.WRAPPER_CONTENT_URI.
			getContext().getContentResolver().notifyChange(
					Tag.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(
					UserTag.WRAPPER_CONTENT_URI,
					null);
			new_uri = buildUri(UserTag.CONTENT_URI,
					String.valueOf(id));
			break;
		case BOOKMARK:
			// 收藏网址
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"bookmarks", null,
					values);
			getContext().getContentResolver().notifyChange(uri, null);
			new_uri = buildUri(Bookmark.CONTENT_URI,
					String.valueOf(id));
			break;
		case SEARCH_SUGGESTION_CACHE:
			// 搜索建议
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"search_suggestion_cache",
					null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			// wrapperSearchSuggestion reads this table, so the Search wrapper URI is notified to
			// refresh open suggestion cursors.
			getContext().getContentResolver().notifyChange(
					Search.WRAPPER_CONTENT_URI,
					null);
			new_uri = buildUri(
					SearchSuggestionCache.CONTENT_URI,
					String.valueOf(id));
			break;
		case URL_HISTORY:
			id = myDbHelper.getWritableDatabase().insertOrThrow(
					"url_histories",
					null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			new_uri = buildUri(UrlHistory.CONTENT_URI,
					String.valueOf(id));
			break;
		// Only collection URIs accept inserts here. Row URIs, default_tags and the two wrapper
		// paths all throw.
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
		return new_uri;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A row URI gets its own id condition ANDed in front of the caller's selection. For
		// "bookmarks/5" with "title=?" this gives "_id = '5' AND title=?", and selectionArgs still
		// bind only the caller's placeholders.
		int count = 0;
		String curSelection = selection;
		// Every non-default case assigns a real table name, so the empty string never reaches the
		// database.
		String table = "";
		final int match = uriMatcher.match(uri);
		switch (match) {
		// Collection codes pass the selection through unchanged. A null selection therefore
		// deletes every row of the table, as SQLiteDatabase.delete does with a null where clause.
		case NAV:
			table = "navs";
			break;
		case NAV_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "navs";
			break;
		case NAV_CATEGORY:
			table = "nav_categories";
			break;
		case NAV_CATEGORY_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "nav_categories";
			break;
		case CUSTOM_NAV:
			table = "custom_navs";
			break;
		case CUSTOM_NAV_ID:
			// For custom_navs the trailing segment is matched against the code column. query and
			// update read the same segment as _id.
			curSelection = "code = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "custom_navs";
			break;
		case SEARCH:
			table = "searchs";
			break;
		case SEARCH_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "searchs";
			break;
		case USER:
			table = "users";
			break;
		case USER_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "users";
			break;
		case USER_BIND:
			table = "user_binds";
			break;
		case USER_BIND_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "user_binds";
			break;
		case USER_TAG:
			table = "user_tags";
			break;
		case USER_TAG_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "user_tags";
			break;
		case BOOKMARK:
			table = "bookmarks";
			break;
		case BOOKMARK_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "bookmarks";
			break;
		case SEARCH_SUGGESTION_CACHE:
			table = "search_suggestion_cache";
			break;
		case SEARCH_SUGGESTION_CACHE_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "search_suggestion_cache";
			break;
		case URL_HISTORY:
			table = "url_histories";
			break;
		case URL_HISTORY_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "url_histories";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		// The database is opened only after the switch, so an unknown URI throws before anything
		// is opened.
		myDbHelper.openWrite();
		count = myDbHelper.getWritableDatabase().delete(table, curSelection,
				selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		// The follow-up notifications mirror insert: the suggestion cache refreshes the Search
		// wrapper, user tags refresh both tag URIs, and saved navs refresh the nav URI.
		if (uriMatcher.match(uri) == SEARCH_SUGGESTION_CACHE
				|| uriMatcher.match(uri) == SEARCH_SUGGESTION_CACHE_ID) {
			getContext().getContentResolver().notifyChange(
					Search.WRAPPER_CONTENT_URI,
					null);
		} else if (uriMatcher.match(uri) == USER_TAG
				|| uriMatcher.match(uri) == USER_TAG_ID) {
			getContext().getContentResolver().notifyChange(
					Tag.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(
					UserTag.WRAPPER_CONTENT_URI,
					null);
		} else if (uriMatcher.match(uri) == CUSTOM_NAV
				|| uriMatcher.match(uri) == CUSTOM_NAV_ID) {
			getContext().getContentResolver().notifyChange(
					TableNav.CONTENT_URI, null);
		}
		return count;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		// The helper is opened for reading before dispatch, including for the two wrapper paths,
		// which read from the same database.
		myDbHelper.openRead();
		final int match = uriMatcher.match(uri);
		// These two codes have no table of their own in the builder; their rows are assembled in
		// memory by the wrapper methods.
		if (match == SEARCH_SUGGESTION) {
			cursor = wrapperSearchSuggestion(uri, projection, selection,
					selectionArgs, sortOrder);
		} else if (match == USER_TAG_LOCAL) {
			cursor = wrapperUserTags(uri, projection, selection, selectionArgs,
					sortOrder);
		} else {
			SQLiteQueryBuilder builder = buildExpandedSelection(uri, match);
			// No GROUP BY or HAVING is used. The caller's projection, selection and sort go
			// straight to the builder, on top of any _id or uid filter it already holds.
			cursor = builder.query(myDbHelper.getReadableDatabase(),
					projection, selection, selectionArgs, null, null, sortOrder);
			// Registering the URI lets this cursor learn of later notifyChange calls on the same
			// URI from insert, update or delete.
			cursor.setNotificationUri(getContext().getContentResolver(), uri);
		}
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// The selection is composed as in delete. One difference: "custom_navs/<x>" here filters
		// on _id, not on code.
		int count = 0;
		String table = "";
		String curSelection = selection;
		int match = uriMatcher.match(uri);
		switch (match) {
		case NAV:
			table = "navs";
			break;
		case NAV_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "navs";
			break;
		case NAV_CATEGORY:
			table = "nav_categories";
			break;
		case NAV_CATEGORY_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "nav_categories";
			break;
		case CUSTOM_NAV:
			table = "custom_navs";
			break;
		case CUSTOM_NAV_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "custom_navs";
			break;
		case SEARCH:
			table = "searchs";
			break;
		case SEARCH_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "searchs";
			break;
		case USER:
			table = "users";
			break;
		case USER_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "users";
			break;
		case USER_BIND:
			table = "user_binds";
			break;
		case USER_BIND_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "user_binds";
			break;
		case USER_TAG:
			table = "user_tags";
			break;
		case USER_TAG_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "user_tags";
			break;
		case BOOKMARK:
			table = "bookmarks";
			break;
		case BOOKMARK_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "bookmarks";
			break;
		case SEARCH_SUGGESTION_CACHE:
			table = "search_suggestion_cache";
			break;
		case SEARCH_SUGGESTION_CACHE_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "search_suggestion_cache";
			break;
		case URL_HISTORY:
			table = "url_histories";
			break;
		case URL_HISTORY_ID:
			curSelection = "_id = " + DatabaseUtils.sqlEscapeString(getId(uri));
			if (selection != null) {
				curSelection = curSelection + " AND " + selection;
			}
			table = "url_histories";
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);

		}
		// As in delete, the database opens only after the URI has been resolved to a table.
		myDbHelper.openWrite();
		count = myDbHelper.getWritableDatabase().update(table, values,
				curSelection, selectionArgs);
		getContext().getContentResolver().notifyChange(uri, null);
		// Only user_tags changes notify extra URIs here, because the TAG_BY_USER join and
		// wrapperUserTags depend on that table.
		if (uriMatcher.match(uri) == USER_TAG
				|| uriMatcher.match(uri) == USER_TAG_ID) {
			getContext().getContentResolver().notifyChange(
					Tag.CONTENT_URI, null);
			getContext().getContentResolver().notifyChange(
					UserTag.WRAPPER_CONTENT_URI,
					null);

		}

		return count;
	}

	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// super.applyBatch sends each operation back through this provider's insert, update or
		// delete. Each of those calls openWrite and getWritableDatabase again while this
		// transaction is open.
		ContentProviderResult[] contentProviderResult = null;
		myDbHelper.openWrite();
		myDbHelper.getWritableDatabase().beginTransaction();
		try {
			// If any operation throws, setTransactionSuccessful is skipped and endTransaction
			// rolls back every change in the batch. The exception then propagates instead of a
			// result array.
			contentProviderResult = super.applyBatch(operations);
			myDbHelper.getWritableDatabase().setTransactionSuccessful();
		} finally {
			myDbHelper.getWritableDatabase().endTransaction();
		}
		return contentProviderResult;

	}

	/**
	 * 搜索建议处理
	 */
	private Cursor wrapperSearchSuggestion(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Builds a two-column cursor with _id numbered from 1. Past searches come first and cached
		// suggestions after, ten rows at most.
		String[] temp_projection = { "_id", "keyword" };
		MatrixCursor cursor = new MatrixCursor(temp_projection);
		int _id = 1;
		Cursor cursor_tmp = null;
		int index = -1;
		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			String where = "search like ?";
			builder.setTables("searchs");
			// The caller must supply selectionArgs with at least one element; a null or empty
			// array fails here. The text is wrapped as "%abc%" so any stored search containing it
			// matches, newest first by date.
			cursor_tmp = builder.query(myDbHelper.getReadableDatabase(), null,
					where, new String[] { "%" + selectionArgs[0] + "%" }, null,
					null, "date desc");
			index = cursor_tmp
					.getColumnIndex("search");
			// The count is checked before each add, so rows are added while the count is 0 to 4,
			// which caps past searches at five.
			while (cursor_tmp.moveToNext() && cursor.getCount() <= 4) {
				String[] values = new String[2];
				values[0] = String.valueOf(_id);
				values[1] = cursor_tmp.getString(index);
				cursor.addRow(values);
				_id = _id + 1;
			}
			cursor_tmp.close();
		}

		{
			SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
			builder.setTables("search_suggestion_cache");
			cursor_tmp = builder.query(myDbHelper.getReadableDatabase(), null,
					"keyword = ?", selectionArgs, null, null, null);
			index = cursor_tmp
					.getColumnIndex("content");
			// The same check with 9 caps the total at ten rows. If two past searches matched, up
			// to eight cached suggestions follow, numbered from 3.
			while (cursor_tmp.moveToNext() && cursor.getCount() <= 9) {
				String[] values = new String[2];
				values[0] = String.valueOf(_id);
				values[1] = cursor_tmp.getString(index);
				cursor.addRow(values);
				_id = _id + 1;
			}
			cursor_tmp.close();
		}
		// Observers are tied to the suggestion URI, so the notifications insert and delete send
		// for the cache reach this cursor.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;

	}

	private Cursor wrapperUserTags(Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		// Builds a four-column cursor from user_tags ordered by index_num. The caller's selection
		// and args filter only the real rows.
		String[] temp_projection = { "_id", "tag_id", "tag_name", "index_num" };
		MatrixCursor cursor = new MatrixCursor(temp_projection);
		SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
		builder.setTables("user_tags");
		Cursor cursor_tmp = builder.query(myDbHelper.getReadableDatabase(),
				null, selection, selectionArgs, null, null, "index_num asc");
		int index_id = cursor_tmp
				.getColumnIndex("_id");
		int index_tag_id = cursor_tmp
				.getColumnIndex("tag_id");
		int index_tag_name = cursor_tmp
				.getColumnIndex("tag_name");
		int index_index_num = cursor_tmp
				.getColumnIndex("index_num");
		// 首行固定为“我的兴趣”
		{
			// A fixed first row with _id, tag_id and index_num all 0 is always added, whatever the
			// selection matches. An empty user_tags table therefore still yields one row.
			String[] values = new String[4];
			values[0] = String.valueOf(0);
			values[1] = String.valueOf(0);
			values[2] = "我的兴趣";
			values[3] = String.valueOf(0);
			cursor.addRow(values);
		}
		while (cursor_tmp.moveToNext()) {
			String[] values = new String[4];
			// Numeric columns are read as ints and then stored as strings, because each row is
			// added to the MatrixCursor as a String array.
			values[0] = String.valueOf(cursor_tmp.getInt(index_id));
			values[1] = String.valueOf(cursor_tmp.getInt(index_tag_id));
			values[2] = cursor_tmp.getString(index_tag_name);
			values[3] = String.valueOf(cursor_tmp.getInt(index_index_num));
			cursor.addRow(values);
		}
		cursor_tmp.close();

		// The notification URI is set after all rows are added, so a later change to user_tags
		// signalled on this URI prompts the caller to query again.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

}
