/*
 * Takes name before code and passes them on in Nav's code-first order.
 */
package cn.jalmetia.qianqu.models;

/**
 * custom_navs表的一行：添加到首页的导航格子
 */
public class CustomNav extends Nav {

	public CustomNav(int id, String name, String code, String type, String icon, String url) {
		super(id, code, name, type, icon, url);
	}
}
