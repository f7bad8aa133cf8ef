/*
 * Holds one discover item parsed from the server and is Serializable. Getters marked
 * @JavascriptInterface can be called from the detail page's WebView script. getTagsJson and
 * getRecommendersJson flatten the tags and recommending timelines into JSON strings for that page.
 * The Boolean fields liked and recommanded stay null when unknown, and UrlHistory.insertOrUpdate
 * takes null to mean leave the stored flag unchanged.
 */
package cn.jalmetia.qianqu.models;

import android.webkit.JavascriptInterface;

import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发现的一条网页内容。status为2时详情页用assets/discover.html显示，页面通过"discover"读取标题、网址、摘要和正文
 */
public class Discover implements Serializable {

	private int id;
	private String title;
	private long createdAt;
	private String url;
	private String summary;
	private String thumbnail;
	private int likeCount;
	private int forwardCount;
	private int viewCount;
	private String source;
	private int status;
	private Boolean recommanded;
	private String content;
	private int shareCount;
	private List<Tag> tags;
	private List<TimeLine> timelines;
	private TimeLine timeline;
	private Boolean liked;
	private Integer weiboCommentCounts;
	private Integer weiboShareCounts;

	public Discover() {
	}

	public int getId() {
		return id;
	}

	/**
	 * On newer Android versions only annotated methods can be reached from script, so getters
	 * without the annotation stay hidden from discover.html.
	 */
	@JavascriptInterface
	public String getTitle() {
		return title;
	}

	@JavascriptInterface
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@JavascriptInterface
	public String getSummary() {
		return summary;
	}

	/**
	 * 摘要超过maxLen个字时截断并加省略号
	 */
	public CharSequence getSummary(int maxLen) {
		// Null or short summaries come back as they are. Otherwise, with maxLen 5, a 7-character
		// summary becomes its first 5 characters plus "...", 8 characters in all.
		if (summary == null || summary.length() <= maxLen) {
			return summary;
		}
		return summary.substring(0, maxLen) + "...";
	}

	@JavascriptInterface
	public String getContent() {
		return content;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public int getForwardCount() {
		return forwardCount;
	}

	public int getStatus() {
		return status;
	}

	public Boolean getRecommanded() {
		return recommanded;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public List<TimeLine> getTimelines() {
		return timelines;
	}

	/** The tag names in getTags() order, for discover.html (a tag is opened by its index). */
	@JavascriptInterface
	public String getTagsJson() {
		JSONArray names = new JSONArray();
		// Without tags the result is the empty array "[]".
		if (tags != null) {
			for (Tag tag : tags) {
				names.put(tag.getName());
			}
		}
		return names.toString();
	}

	/** The recommenders as [{"id": timelineId, "nick": ...}], for discover.html. */
	@JavascriptInterface
	public String getRecommendersJson() {
		JSONArray users = new JSONArray();
		try {
			if (timelines != null) {
				for (TimeLine timeLine : timelines) {
					// Timelines without a user are skipped, so list positions can differ from
					// getTimelines(); each entry carries the timeline id instead.
					if (timeLine.getUser() != null) {
						users.put(new JSONObject().put("id", timeLine.getId()).put("nick", timeLine.getUser().getNick()));
					}
				}
			}
		} catch (org.json.JSONException e) {
		}
		return users.toString();
	}

	public TimeLine getTimeline() {
		return timeline;
	}

	public Boolean getLiked() {
		return liked;
	}

	public void setLiked(Boolean liked) {
		this.liked = liked;
	}

	public Integer getWeiboShareCounts() {
		return weiboShareCounts;
	}
}
