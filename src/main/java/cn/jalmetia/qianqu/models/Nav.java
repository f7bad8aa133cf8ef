/*
 * Immutable navigation entry: every field is set once by the constructor and read through getters;
 * Serializable. The constructor takes code before name, and CustomNav passes its own name-first
 * arguments on in this order.
 */
package cn.jalmetia.qianqu.models;

import java.io.Serializable;

/**
 * navs表的一行：可添加到首页的网址
 */
public class Nav implements Serializable {

	private int id;
	private String code;
	private String name;
	private String type;
	private String icon;
	private String url;

	public Nav(int id, String code, String name, String type, String icon, String url) {
		this.id = id;
		this.code = code;
		this.name = name;
		this.type = type;
		this.icon = icon;
		this.url = url;
	}

	public int getId() {
		return id;
	}

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}
}
