/*
 * One tag search result whose field names match TagSearchMixin; subscribe is the only field that
 * can be changed afterwards.
 */
package cn.jalmetia.qianqu.models;

import java.io.Serializable;

/**
 * 标签搜索(tag/search)的一条结果
 */
public class TagSearch implements Serializable {

	private int id;
	private String name;
	private String description;
	private boolean subscribe;

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public boolean isSubscribe() {
		return subscribe;
	}

	public void setSubscribe(boolean subscribe) {
		this.subscribe = subscribe;
	}
}
