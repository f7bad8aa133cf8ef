package cn.jalmetia.qianqu.models;

import java.io.Serializable;

/**
 * 用户通知：type 1 关注，2 推荐
 */
public class Message implements Serializable {

	private int id;
	private String content;
	private long createdAt;
	private int type;
	private User user;

	public int getId() {
		return id;
	}

	public String getContent() {
		return content;
	}

	public long getCreatedAt() {
		return createdAt;
	}

	public int getType() {
		return type;
	}

	public User getUser() {
		return user;
	}
}
