/*
 * Reads and edits user_tags rows through the content resolver at CONTENT_URI. One query returns
 * the rows for the token stored in PrefHelper as UserTag objects built by fromCursor. Another
 * joins the tag ids of rows with a null token into a comma string. insertOrDelete adds or removes
 * one tag for a given token. Rows are ordered by index_num, which insertOrDelete sets to the row
 * count plus one, so a new tag sorts after the existing ones.
 */
package cn.jalmetia.qianqu.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;
import cn.jalmetia.qianqu.utils.PrefHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * user_tags表的一行：用户订阅的兴趣标签。token为空的行是未登录时设备上的标签
 */
public class UserTag implements Serializable {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "user_tags");
	public static final Uri WRAPPER_CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "user_tags_local");

	private int id;
	private int tagId;
	private String tagName;

	public UserTag() {
	}

	/**
	 * 当前登录用户的标签，按index_num排序
	 */
	public static List<UserTag> findLocalUserTagsByToken(Context context) {
		List<UserTag> tags = new ArrayList<UserTag>();
		// A null projection returns every column, which fromCursor needs for _id, tag_id and
		// tag_name.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "token=?",
				new String[] { PrefHelper.getToken(context) }, "index_num asc");
		while (cursor.moveToNext()) {
			tags.add(fromCursor(cursor));
		}
		cursor.close();
		return tags;
	}

	/**
	 * 设备上(未登录)的标签id，逗号分隔，如"3,7"
	 */
	public static String getLocalUserTagsStr(Context context) {
		StringBuilder tagIds = new StringBuilder();
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] { "tag_id" }, "token is null", null,
				"index_num asc");
		while (cursor.moveToNext()) {
			// A comma is put only between ids, so no rows gives an empty string and a single row
			// gives just "3".
			if (tagIds.length() > 0) {
				tagIds.append(",");
			}
			tagIds.append(cursor.getInt(0));
		}
		cursor.close();
		return tagIds.toString();
	}

	/**
	 * 订阅则添加到用户标签末尾，取消订阅则删除
	 */
	public static void insertOrDelete(Context context, String token, Tag tag) {
		// A null token cannot be bound as a selection argument, so it is matched with "is null"
		// and no arguments instead.
		String where = token == null ? "token is null" : "token=?";
		String[] args = token == null ? null : new String[] { token };
		if (tag.isSubscribe()) {
			Cursor cursor = context.getContentResolver().query(CONTENT_URI, new String[] { "tag_id" }, where, args, null);
			boolean exist = false;
			// The loop reads every row instead of stopping at a match; with rows 3 and 7 and tag
			// 7, exist becomes true and nothing is inserted.
			while (cursor.moveToNext()) {
				if (cursor.getInt(0) == tag.getTagId()) {
					exist = true;
				}
			}
			int count = cursor.getCount();
			cursor.close();
			if (!exist) {
				ContentValues values = new ContentValues();
				values.put("token", token);
				values.put("tag_id", tag.getTagId());
				values.put("tag_name", tag.getName());
				// With two existing rows for this token, the new row gets index_num 3.
				values.put("index_num", count + 1);
				context.getContentResolver().insert(CONTENT_URI, values);
			}
		} else {
			// The argument array follows the where clause: only tag_id when the token is null,
			// otherwise token then tag_id.
			String[] deleteArgs = token == null ? new String[] { String.valueOf(tag.getTagId()) }
					: new String[] { token, String.valueOf(tag.getTagId()) };
			context.getContentResolver().delete(CONTENT_URI, where + " and tag_id=?", deleteArgs);
		}
	}

	/**
	 * Columns are looked up by name, so the cursor must include _id, tag_id and tag_name.
	 */
	private static UserTag fromCursor(Cursor cursor) {
		UserTag userTag = new UserTag();
		userTag.id = cursor.getInt(cursor.getColumnIndex("_id"));
		userTag.tagId = cursor.getInt(cursor.getColumnIndex("tag_id"));
		userTag.tagName = cursor.getString(cursor.getColumnIndex("tag_name"));
		return userTag;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getTagName() {
		return tagName;
	}

	public void setTagName(String tagName) {
		this.tagName = tagName;
	}
}
