/*
 * Recommendation entry whose field names match TimelineMixin. reason is an int compared with the
 * Constants.RecommandType values to pick a short label.
 */
package cn.jalmetia.qianqu.models;

import cn.jalmetia.qianqu.utils.Constants;

import java.io.Serializable;

/**
 * 一条推荐动态：谁(user)因为什么(reason)推荐了哪个发现(discover)
 */
public class TimeLine implements Serializable {

	private int id;
	private long createdAt;
	private String content;
	private int reason;
	private User user;
	private Discover discover;

	public int getId() {
		return id;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public String getContent() {
		return content;
	}

	public User getUser() {
		return user;
	}

	public Discover getDiscover() {
		return discover;
	}

	/**
	 * 推荐理由的简短文字，没有理由时为"推荐"
	 */
	public CharSequence getReasonTextIntitle() {
		// Each known RecommandType value maps to its own phrase; any other value falls through to
		// the default "推荐".
		switch (reason) {
		case Constants.RecommandType.HENBANG:
			return "觉得很棒";
		case Constants.RecommandType.XIANGYANG:
			return "很向往";
		case Constants.RecommandType.GAOXIAO:
			return "觉得搞笑";
		case Constants.RecommandType.WUYU:
			return "表示无语";
		case Constants.RecommandType.XIHUAN:
			return "喜欢";
		default:
			return "推荐";
		}
	}
}
