/*
 * One guide page, identified by the drawable resource id of its image; Serializable.
 */
package cn.jalmetia.qianqu.models;

import java.io.Serializable;

/**
 * 引导页的一页图片
 */
public class Guide implements Serializable {

	private int drawableRes;

	public Guide(int drawableRes) {
		this.drawableRes = drawableRes;
	}

	public int getDrawableRes() {
		return drawableRes;
	}
}
