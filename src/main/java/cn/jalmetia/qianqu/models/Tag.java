/*
 * Interest tag, parsed from the server with field names matching TagMixin, or loaded from the
 * local default_tags catalog by getPopulars; Serializable.
 */
package cn.jalmetia.qianqu.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 兴趣标签，本地目录在default_tags表
 */
public class Tag implements Serializable {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "default_tags");

	private int tagId;
	private String name;
	private boolean recommand;
	private boolean subscribe;

	/**
	 * 热门标签(popular=1)
	 */
	public static ArrayList<Tag> getPopulars(Context context) {
		ArrayList<Tag> tags = new ArrayList<Tag>();
		// Rows with popular=1 in _id order; the cursor is closed after the loop.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "popular=?", new String[] { "1" }, "_id asc");
		while (cursor.moveToNext()) {
			Tag tag = new Tag();
			// The local column tag_id, not _id, becomes tagId.
			tag.tagId = cursor.getInt(cursor.getColumnIndex("tag_id"));
			tag.name = cursor.getString(cursor.getColumnIndex("name"));
			// recommand is stored as an integer: 1 gives true and any other value gives false.
			// subscribe is not read here and stays false.
			tag.recommand = cursor.getInt(cursor.getColumnIndex("recommand")) == 1;
			tags.add(tag);
		}
		cursor.close();
		return tags;
	}

	public int getTagId() {
		return tagId;
	}

	public void setTagId(int tagId) {
		this.tagId = tagId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isRecommand() {
		return recommand;
	}

	public boolean isSubscribe() {
		return subscribe;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}
}
