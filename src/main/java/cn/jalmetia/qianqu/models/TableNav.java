/*
 * Content URI only: the navs path on MyDbHelper.BASE_CONTENT_URI.
 */
package cn.jalmetia.qianqu.models;

import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

/**
 * 网址导航表navs
 */
public class TableNav {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "navs");
}
