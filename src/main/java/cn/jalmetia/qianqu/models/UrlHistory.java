/*
 * Keeps per-user like and recommend flags for web pages in the url_histories table. getUrlHistory
 * looks up the row for a token and an encoded URL. insertOrUpdate encodes a Discover's URL the
 * same way and writes its id and non-null flags to the existing row or a new one. It then reads
 * the row back.
 */
package cn.jalmetia.qianqu.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.db.MyDbHelper;
import cn.jalmetia.qianqu.utils.Lg;
import cn.jalmetia.qianqu.utils.UrlUtils;

import java.net.URLEncoder;

/**
 * 网页的收藏/推荐状态，每个用户(token，未登录为空)每个网址一行。url存编码后的网址
 */
public class UrlHistory {

	public static final Uri CONTENT_URI = Uri.withAppendedPath(MyDbHelper.BASE_CONTENT_URI, "url_histories");

	private int id;
	private int discoverId;
	private boolean liked;
	private boolean recommanded;

	/**
	 * encodedUrl为URLEncoder.encode(UrlUtils.decodeURL(url))，没有记录返回null
	 */
	public static UrlHistory getUrlHistory(Context context, String token, String encodedUrl) {
		UrlHistory urlHistory = null;
		Cursor cursor;
		// A null token needs "token is null": an SQL comparison with NULL never matches, so
		// "token=?" would find no signed-out rows.
		if (token == null) {
			cursor = context.getContentResolver().query(CONTENT_URI, null, "token is null and url=?",
					new String[] { encodedUrl }, null);
		} else {
			cursor = context.getContentResolver().query(CONTENT_URI, null, "token=? and url=?",
					new String[] { token, encodedUrl }, null);
		}
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			urlHistory = new UrlHistory();
			urlHistory.id = cursor.getInt(cursor.getColumnIndex("_id"));
			urlHistory.discoverId = cursor.getInt(cursor.getColumnIndex("discover_id"));
			urlHistory.liked = cursor.getInt(cursor.getColumnIndex("liked")) == 1;
			urlHistory.recommanded = cursor.getInt(cursor.getColumnIndex("recommanded")) == 1;
		}
		cursor.close();
		return urlHistory;
	}

	/**
	 * 保存discover的id、收藏和推荐状态(为空的不改)，返回保存后的记录
	 */
	public static UrlHistory insertOrUpdate(Context context, String token, Discover discover) {
		// 已编码的网址解码再编码后不变，原始网址得到和查询时一样的key
		String encodedUrl = discover.getUrl();
		try {
			// If decoding or encoding throws, the raw URL is kept as the key.
			encodedUrl = URLEncoder.encode(UrlUtils.decodeURL(discover.getUrl()), "utf-8");
		} catch (Exception e) {
			Lg.e(e);
		}
		ContentValues values = new ContentValues();
		// A null token is stored as SQL NULL, which the is-null lookup in getUrlHistory finds.
		values.put("token", token);
		values.put("url", encodedUrl);
		values.put("discover_id", discover.getId());
		// Null flags are left out of values, so an update keeps the flag already stored in the
		// row.
		if (discover.getLiked() != null) {
			values.put("liked", discover.getLiked() ? 1 : 0);
		}
		if (discover.getRecommanded() != null) {
			values.put("recommanded", discover.getRecommanded() ? 1 : 0);
		}
		UrlHistory old = getUrlHistory(context, token, encodedUrl);
		if (old == null) {
			context.getContentResolver().insert(CONTENT_URI, values);
		} else {
			// Updates by the row id appended to the URI, with no selection.
			context.getContentResolver().update(Uri.withAppendedPath(CONTENT_URI, String.valueOf(old.id)), values, null, null);
		}
		return getUrlHistory(context, token, encodedUrl);
	}

	public int getDiscoverId() {
		return discoverId;
	}

	public boolean isLiked() {
		return liked;
	}

	public boolean isRecommanded() {
		return recommanded;
	}
}
