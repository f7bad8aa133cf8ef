/*
 * Content URI only, built by appending nav_categories to MyDbHelper.BASE_CONTENT_URI.
 */
package cn.jalmetia.qianqu.models;

import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

/**
 * 网址分类表nav_categories
 */
public class TableCategory {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "nav_categories");
}
