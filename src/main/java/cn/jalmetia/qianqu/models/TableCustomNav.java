/*
 * Content URI of custom_navs, plus a reader that turns a cursor row into a CustomNav.
 */
package cn.jalmetia.qianqu.models;

import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

/**
 * 首页自定义导航表custom_navs
 */
public class TableCustomNav {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "custom_navs");

	/**
	 * 读取游标当前行
	 */
	public static CustomNav fromCursor(Cursor cursor) {
		// Reads the row the cursor already points at and does not move it; name comes before code
		// to match CustomNav's constructor.
		return new CustomNav(cursor.getInt(cursor.getColumnIndex("_id")),
				cursor.getString(cursor.getColumnIndex("name")),
				cursor.getString(cursor.getColumnIndex("code")),
				cursor.getString(cursor.getColumnIndex("type")),
				cursor.getString(cursor.getColumnIndex("icon")),
				cursor.getString(cursor.getColumnIndex("url")));
	}
}
