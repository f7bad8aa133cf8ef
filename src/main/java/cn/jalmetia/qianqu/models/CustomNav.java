package cn.jalmetia.qianqu.models;

import java.io.Serializable;

/**
 * custom_navs表的一行：首页的一个导航格子
 */
public class CustomNav implements Serializable {

	private int id;
	private String name;
	private String code;
	private String type;
	private String icon;
	private String url;
	private int indexNum;
	private int status;

	public CustomNav(int id, String name, String code, String type, String icon, String url, int indexNum, int status) {
		this.id = id;
		this.name = name;
		this.code = code;
		this.type = type;
		this.icon = icon;
		this.url = url;
		this.indexNum = indexNum;
		this.status = status;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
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

	public int getIndexNum() {
		return indexNum;
	}

	public int getStatus() {
		return status;
	}
}
