/*
 * Content URI only: search_suggestion_cache appended to MyDbHelper.BASE_CONTENT_URI.
 */
package cn.jalmetia.qianqu.models;

import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

/**
 * 搜索建议缓存表search_suggestion_cache
 */
public class SearchSuggestionCache {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "search_suggestion_cache");
}
