/*
 * Immutable pair of a bookmark's title and URL, both set once in the constructor.
 */
package cn.jalmetia.qianqu.models;

/**
 * 一个书签
 */
public class BookmarkItem {

	private String title;
	private String url;

	public BookmarkItem(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
