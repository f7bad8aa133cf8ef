/*
 * Content URIs only: the searchs table and the search_suggestion path, both appended to
 * MyDbHelper.BASE_CONTENT_URI.
 */
package cn.jalmetia.qianqu.models;

import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

/**
 * 搜索记录表searchs；WRAPPER_CONTENT_URI为搜索建议(搜索记录加建议缓存)
 */
public class Search {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "searchs");
	public static final Uri WRAPPER_CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "search_suggestion");
}
