/*
 * Read-only visit-history entry: the row id plus the page title and URL, all fixed by the
 * constructor.
 */
package cn.jalmetia.qianqu.models;

/**
 * 一条访问历史
 */
public class HistoryItem {

	private long id;
	private String title;
	private String url;

	public HistoryItem(long id, String title, String url) {
		this.id = id;
		this.title = title;
		this.url = url;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
