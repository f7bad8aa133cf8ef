/*
 * User profile, parsed from the server with field names matching UserMixin, or read back from the
 * local users table by findUserByToken. It is Serializable and holds nested binds and tags. Most
 * fields have getters only; setters exist for id, nick, timelineCount and followed.
 */
package cn.jalmetia.qianqu.models;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;

import java.io.Serializable;
import java.util.List;

public class User implements Serializable {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "users");

	private int id;
	private String nick;
	/**
	 * token is also the lookup key of findUserByToken and the key column of the UserBind and
	 * UrlHistory queries.
	 */
	private String token;
	private String avatar;
	private int type;
	private String description;
	private String verified_reason;
	private int followersCount;
	private int followingsCount;
	private int noticesCount;
	private int forwardCount;
	private int likeCount;
	private int favoritesCount;
	private int tagsCount;
	private int timelineCount;
	private boolean followed;
	private List<UserBind> userBinds;
	private List<Tag> tags;

	public User() {
	}

	/**
	 * 根据token查找本地用户，没有则返回null
	 */
	public static User findUserByToken(Context context, String token) {
		User user = null;
		// Matches on the token column; only the first row is used.
		Cursor cursor = context.getContentResolver().query(CONTENT_URI, null, "token=?", new String[] { token }, null);
		if (cursor.moveToFirst()) {
			user = new User();
			user.id = cursor.getInt(cursor.getColumnIndex("_id"));
			user.nick = cursor.getString(cursor.getColumnIndex("nick"));
			user.token = cursor.getString(cursor.getColumnIndex("token"));
			user.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
			user.type = cursor.getInt(cursor.getColumnIndex("type"));
			user.description = cursor.getString(cursor.getColumnIndex("description"));
			// Columns are snake_case; for example, timelines_count fills timelineCount.
			user.followersCount = cursor.getInt(cursor.getColumnIndex("followers_count"));
			user.followingsCount = cursor.getInt(cursor.getColumnIndex("followings_count"));
			user.noticesCount = cursor.getInt(cursor.getColumnIndex("notices_count"));
			user.forwardCount = cursor.getInt(cursor.getColumnIndex("forward_count"));
			user.likeCount = cursor.getInt(cursor.getColumnIndex("like_count"));
			user.favoritesCount = cursor.getInt(cursor.getColumnIndex("favorites_count"));
			user.tagsCount = cursor.getInt(cursor.getColumnIndex("tags_count"));
			// verified_reason, followed, userBinds and tags are not read from the row, so they
			// stay null or false on a user loaded locally.
			user.timelineCount = cursor.getInt(cursor.getColumnIndex("timelines_count"));
		}
		// The cursor is closed whether or not a row was found, and null is returned when there is
		// no match.
		cursor.close();
		return user;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getToken() {
		return token;
	}

	public String getAvatar() {
		return avatar;
	}

	public int getType() {
		return type;
	}

	public String getDescription() {
		return description;
	}

	public String getVerified_reason() {
		return verified_reason;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public int getFollowingsCount() {
		return followingsCount;
	}

	public int getNoticesCount() {
		return noticesCount;
	}

	public int getForwardCount() {
		return forwardCount;
	}

	public int getLikeCount() {
		return likeCount;
	}

	public int getFavoritesCount() {
		return favoritesCount;
	}

	public int getTagsCount() {
		return tagsCount;
	}

	public int getTimelineCount() {
		return timelineCount;
	}

	public void setTimelineCount(int timelineCount) {
		this.timelineCount = timelineCount;
	}

	public boolean isFollowed() {
		return followed;
	}

	public void setFollowed(boolean followed) {
		this.followed = followed;
	}

	public List<UserBind> getUserBinds() {
		return userBinds;
	}

	public List<Tag> getTags() {
		return tags;
	}
}
