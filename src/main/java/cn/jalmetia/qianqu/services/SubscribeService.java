/*
 * Keeps the custom navigation subscription table in step through the content resolver: subscribing
 * inserts a row placed after the highest index in use, and unsubscribing deletes rows by code. The
 * Nav overloads turn a Nav into ContentValues and hand off to the ContentValues versions. The
 * remaining helpers copy the six columns _id, code, name, type, icon and url among cursors, maps
 * and ContentValues; cursorToMap also copies status and index_num, and valuesToMap also copies
 * status.
 */
package cn.jalmetia.qianqu.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.models.Nav;
import cn.jalmetia.qianqu.models.TableCustomNav;

import java.util.HashMap;

public class SubscribeService {

	public static void unSubscribe(Context context, ContentValues value) {
		// Only the code key of value is used, and every row with that code is deleted.
		context.getContentResolver().delete(TableCustomNav.CONTENT_URI,
				"code = ?", new String[] { value.getAsString("code") });
	}

	public static Uri subscribe(Context context, ContentValues value) {
		// The new row goes after the current highest index: with rows at 1, 2 and 3 it gets 4.
		value.put("index_num", getMaxIndexNumber(context) + 1);
		// The passed ContentValues is changed in place; _id is dropped so the provider assigns its
		// own id.
		value.remove("_id");
		value.put("status", 1);
		return context.getContentResolver().insert(
				TableCustomNav.CONTENT_URI, value);

	}

	public static void unSubscribe(Context context, Nav module) {
		unSubscribe(context, module2Value(module));
	}

	public static Uri subscribe(Context context, Nav module) {
		return subscribe(context, module2Value(module));
	}

	public static ContentValues module2Value(Nav module) {
		ContentValues moduleValue = new ContentValues();
		moduleValue.put("_id", module.getId());
		moduleValue.put("code", module.getCode());
		moduleValue.put("name", module.getName());
		moduleValue.put("type", module.getType());
		moduleValue.put("icon", module.getIcon());
		moduleValue.put("url", module.getUrl());
		return moduleValue;
	}

	// 获取当前订阅列表中最大的索引
	public static int getMaxIndexNumber(Context context) {
		int maxIndex = 0;
		// Rows at Integer.MAX_VALUE are left out of the maximum; if they counted, subscribe would
		// compute MAX_VALUE + 1, which wraps to Integer.MIN_VALUE.
		Cursor moduleCursor = context.getContentResolver().query(
				TableCustomNav.CONTENT_URI, new String[] { "max(index_num)" },
				"index_num!= ?", new String[] { String.valueOf(Integer.MAX_VALUE) },
				null);
		// The aggregate query gives at most one row; with no row maxIndex stays 0, so the first
		// subscription gets index 1.
		if (moduleCursor.moveToLast()) {
			maxIndex = moduleCursor.getInt(0);
		}
		moduleCursor.close();
		return maxIndex;
	}

	public static ContentValues cursorToValues(Cursor cursor) {
		ContentValues values = new ContentValues();
		// Reads the row the cursor is on, so the caller must position the cursor first; every
		// column is read as a string.
		values.put("_id",
				cursor.getString(cursor
						.getColumnIndex("_id")));
		values.put("code",
				cursor.getString(cursor
						.getColumnIndex("code")));
		values.put("name",
				cursor.getString(cursor
						.getColumnIndex("name")));
		values.put("type",
				cursor.getString(cursor
						.getColumnIndex("type")));
		values.put("icon",
				cursor.getString(cursor
						.getColumnIndex("icon")));
		values.put("url",
				cursor.getString(cursor
						.getColumnIndex("url")));
		return values;
	}

	public static ContentValues mapToValues(HashMap<String, String> map) {
		ContentValues values = new ContentValues();
		// A key missing from the map is stored as a null value.
		values.put("_id", map.get("_id"));
		values.put("code", map.get("code"));
		values.put("name", map.get("name"));
		values.put("type", map.get("type"));
		values.put("icon", map.get("icon"));
		values.put("url", map.get("url"));
		return values;
	}

	public static HashMap<String, String> cursorToMap(Cursor cursor) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_id",
				cursor.getString(cursor
						.getColumnIndex("_id")));
		map.put("code",
				cursor.getString(cursor
						.getColumnIndex("code")));
		map.put("name",
				cursor.getString(cursor
						.getColumnIndex("name")));
		map.put("type",
				cursor.getString(cursor
						.getColumnIndex("type")));
		map.put("icon",
				cursor.getString(cursor
						.getColumnIndex("icon")));
		map.put("url",
				cursor.getString(cursor
						.getColumnIndex("url")));
		map.put("status",
				cursor.getString(cursor
						.getColumnIndex("status")));
		map.put("index_num",
				cursor.getString(cursor
						.getColumnIndex("index_num")));
		return map;
	}

	/**
	 * index_num is not copied, and a key missing from values maps to null.
	 */
	public static HashMap<String, String> valuesToMap(ContentValues values) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("_id",
				values.getAsString("_id"));
		map.put("code",
				values.getAsString("code"));
		map.put("name",
				values.getAsString("name"));
		map.put("type",
				values.getAsString("type"));
		map.put("icon",
				values.getAsString("icon"));
		map.put("url",
				values.getAsString("url"));
		map.put("status",
				values.getAsString("status"));
		return map;
	}

}
