package cn.jalmetia.qianqu.models;

/**
 * custom_navs表的一行：添加到首页的导航格子
 */
public class CustomNav extends Nav {

	private int indexNum;
	private int status;

	public CustomNav(int id, String name, String code, String type, String icon, String url, int indexNum, int status) {
		super(id, code, name, type, icon, url);
		this.indexNum = indexNum;
		this.status = status;
	}

	public int getIndexNum() {
		return indexNum;
	}

	public int getStatus() {
		return status;
	}
}
