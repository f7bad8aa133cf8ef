/*
 * Menu item data. pic and name can be changed after construction, while altPic and enabled are
 * fixed; an altPic of 0 means the item has no dimmed icon.
 */
package cn.jalmetia.qianqu.models;

/**
 * 浏览器菜单的一项：图标、不可用时的暗色图标(0为没有)、名称、是否可用
 */
public class PopItemBean {

	private int pic;
	private int altPic;
	private String name;
	private boolean enabled;

	public PopItemBean(int pic, int altPic, String name, boolean enabled) {
		this.pic = pic;
		this.altPic = altPic;
		this.name = name;
		this.enabled = enabled;
	}

	public int getPic() {
		return pic;
	}

	public void setPic(int pic) {
		this.pic = pic;
	}

	public int getAltPic() {
		return altPic;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isEnabled() {
		return enabled;
	}
}
