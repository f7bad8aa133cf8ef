/*
 * Link between a user's token and an account on an outside platform, read from the user_binds
 * table; Serializable.
 */
package cn.jalmetia.qianqu.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

import java.io.Serializable;

public class UserBind implements Serializable {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "user_binds");

	private int id;
	private String token;
	private String source;
	private String uid;
	private String accessToken;
	private String accessTokenSecret;

	/**
	 * 查找用户在某平台(SINA/TENCENT)的绑定，没有则返回null
	 */
	public static UserBind findUserBindByTokenAndSource(Context context, String token, String source) {
		UserBind userBind = null;
		// Matches on both token and source. Only the first row is read, and null is returned when
		// no row matches.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "token=? and source=?", new String[] { token, source }, null);
		if (cursor.moveToFirst()) {
			userBind = new UserBind();
			userBind.id = cursor.getInt(cursor.getColumnIndex("_id"));
			userBind.token = cursor.getString(cursor.getColumnIndex("token"));
			userBind.source = cursor.getString(cursor.getColumnIndex("source"));
			userBind.uid = cursor.getString(cursor.getColumnIndex("uid"));
			userBind.accessToken = cursor.getString(cursor.getColumnIndex("access_token"));
			// Both access_token and access_token_secret are copied as stored, with no conversion.
			userBind.accessTokenSecret = cursor.getString(cursor.getColumnIndex("access_token_secret"));
		}
		cursor.close();
		return userBind;
	}

	public int getId() {
		return id;
	}

	public String getToken() {
		return token;
	}

	/**
	 * setToken is the only setter; every other field is fixed once the bind is loaded.
	 */
	public void setToken(String token) {
		this.token = token;
	}

	public String getSource() {
		return source;
	}

	public String getUid() {
		return uid;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getAccessTokenSecret() {
		return accessTokenSecret;
	}
}
