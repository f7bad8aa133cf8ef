package cn.jalmetia.qianqu.providers;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.jalmetia.qianqu.models.Bookmark;
import cn.jalmetia.qianqu.models.BookmarkItem;

/**
 * The browser's bookmarks and visit history, both kept in the bookmarks table of QianquProvider:
 * a bookmark is a row with bookmark=1, a visited page a row with visits>0 (date = last visit).
 */
public class BookmarksProviderWrapper {

	/**
	 * sortMode 0 (the only one the preference holds): newest bookmark first.
	 */
	public static Cursor getStockBookmarks(ContentResolver contentResolver, int sortMode) {
		return contentResolver.query(Bookmark.CONTENT_URI, new String[] { "_id", "title", "url" },
				"bookmark = ?", new String[] { "1" }, "created desc");
	}

	public static BookmarkItem getStockBookmarkById(ContentResolver contentResolver, long id) {
		BookmarkItem result = null;
		Cursor cursor = contentResolver.query(
				Uri.withAppendedPath(Bookmark.CONTENT_URI, String.valueOf(id)),
				new String[] { "title", "url" }, null, null, null);
		if (cursor.moveToFirst()) {
			result = new BookmarkItem(cursor.getString(0), cursor.getString(1));
		}
		cursor.close();
		return result;
	}

	/**
	 * Visited pages, last visit first.
	 */
	public static Cursor getStockHistory(ContentResolver contentResolver, Context context) {
		return contentResolver.query(Bookmark.CONTENT_URI,
				new String[] { "_id", "title", "url", "date" }, "visits > ?",
				new String[] { "0" }, "date desc");
	}

	/**
	 * Records a visit of url: its row gets one more visit and the current date (and the page's
	 * title, unless it is a bookmark, which keeps its saved name); a url never seen before gets a
	 * new row that is not a bookmark.
	 */
	public static void updateHistory(ContentResolver contentResolver, String title, String url) {
		long now = System.currentTimeMillis();
		Cursor cursor = contentResolver.query(Bookmark.CONTENT_URI, new String[] { "_id", "visits", "bookmark" },
				"url = ?", new String[] { url }, null);
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("date", now);
		if (cursor.moveToFirst()) {
			values.put("visits", cursor.getInt(1) + 1);
			if (cursor.getInt(2) == 1) {
				values.remove("title");
			}
			contentResolver.update(Uri.withAppendedPath(Bookmark.CONTENT_URI, cursor.getString(0)),
					values, null, null);
		} else {
			values.put("url", url);
			values.put("visits", 1);
			values.put("created", now);
			values.put("bookmark", 0);
			contentResolver.insert(Bookmark.CONTENT_URI, values);
		}
		cursor.close();
	}

	/**
	 * Saves a bookmark. id -1 adds one: the row of that url becomes a bookmark, or a new row is
	 * made. Another id edits that row.
	 */
	public static void setAsBookmark(ContentResolver contentResolver, long id, String title,
			String url, boolean isBookmark) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("url", url);
		values.put("bookmark", isBookmark ? 1 : 0);
		if (id == -1) {
			values.put("created", System.currentTimeMillis());
			Cursor cursor = contentResolver.query(Bookmark.CONTENT_URI, new String[] { "_id" },
					"url = ?", new String[] { url }, null);
			if (cursor.moveToFirst()) {
				contentResolver.update(Uri.withAppendedPath(Bookmark.CONTENT_URI, cursor.getString(0)),
						values, null, null);
			} else {
				contentResolver.insert(Bookmark.CONTENT_URI, values);
			}
			cursor.close();
		} else {
			contentResolver.update(Uri.withAppendedPath(Bookmark.CONTENT_URI, String.valueOf(id)),
					values, null, null);
		}
	}

	/**
	 * Clearing history deletes the pages that are only history and resets the visits of
	 * bookmarks; clearing bookmarks deletes the bookmarks never visited and unmarks the others,
	 * which stay in the history.
	 */
	public static void clearHistoryAndOrBookmarks(Activity activity, boolean clearHistory,
			boolean clearBookmarks) {
		ContentResolver contentResolver = activity.getContentResolver();
		if (clearHistory) {
			contentResolver.delete(Bookmark.CONTENT_URI, "bookmark = ?", new String[] { "0" });
			ContentValues values = new ContentValues();
			values.put("visits", 0);
			values.put("date", 0);
			contentResolver.update(Bookmark.CONTENT_URI, values, null, null);
		}
		if (clearBookmarks) {
			contentResolver.delete(Bookmark.CONTENT_URI, "bookmark = ? AND visits = ?",
					new String[] { "1", "0" });
			ContentValues values = new ContentValues();
			values.put("bookmark", 0);
			contentResolver.update(Bookmark.CONTENT_URI, values, null, null);
		}
	}
}
