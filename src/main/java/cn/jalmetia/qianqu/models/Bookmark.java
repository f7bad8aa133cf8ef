/*
 * Holds only a content URI: the bookmarks path appended to MyDbHelper.BASE_CONTENT_URI.
 */
package cn.jalmetia.qianqu.models;

import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

/**
 * 书签和访问历史表bookmarks
 */
public class Bookmark {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "bookmarks");
}
