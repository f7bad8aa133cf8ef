/*
 * Read-only notification: id, text, creation time and sending user, exposed through getters only;
 * its field names match the ones annotated in MessageMixin.
 */
package cn.jalmetia.qianqu.models;

import java.io.Serializable;

/**
 * 用户通知：某人关注了你、推荐里提到了你
 */
public class Message implements Serializable {

	private int id;
	private String content;
	private long createdAt;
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

	public User getUser() {
		return user;
	}
}
