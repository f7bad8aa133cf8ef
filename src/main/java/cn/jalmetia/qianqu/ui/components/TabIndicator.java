/*
 * A tab indicator built in code: a vertical icon-and-label box centred in a RelativeLayout. When a
 * UserMsgType is passed, a red count badge sits in the top-right corner. setView sets the label
 * and calls setSelected, which swaps the icon and the colours.
 */
package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jalmetia.qianqu.utils.Constants;

/**
 * 底部标签：图标加文字，选中时换图标和颜色；动态和我的标签带一个数字角标。
 */
public class TabIndicator extends RelativeLayout {
	private ImageView icon;
	private TextView label;
	private Badge badge;

	public TabIndicator(Context context) {
		// The cast picks the two-argument constructor with a null type, so no badge is made.
		this(context, (Constants.UserMsgType) null);
	}

	public TabIndicator(Context context, Constants.UserMsgType type) {
		super(context);
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		// Paddings here are raw pixels, not dp.
		box.setPadding(0, 6, 0, 6);
		icon = new ImageView(context);
		label = new TextView(context);
		label.setTextSize(12);
		label.setGravity(Gravity.CENTER);
		box.addView(icon);
		box.addView(label);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		addView(box, lp);
		// Only the presence of a value matters; the type is not read otherwise.
		if (type != null) {
			badge = new Badge(context);
			LayoutParams blp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			blp.addRule(ALIGN_PARENT_TOP);
			blp.addRule(ALIGN_PARENT_RIGHT);
			addView(badge, blp);
		}
	}

	public void setView(String text, int iconRes, boolean selected) {
		label.setText(text);
		setSelected(selected, iconRes);
	}

	/**
	 * The caller passes the icon that matches the state; selected shows blue text on light blue,
	 * otherwise grey text on light grey.
	 */
	public void setSelected(boolean selected, int iconRes) {
		icon.setImageResource(iconRes);
		label.setTextColor(selected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.rgb(0x66, 0x66, 0x66));
		setBackgroundColor(selected ? Color.rgb(0xE3, 0xF2, 0xFD) : Color.rgb(0xF5, 0xF5, 0xF5));
	}

	/**
	 * Null for indicators built without a type.
	 */
	public Badge getMeBadge() {
		return badge;
	}

	/**
	 * 红色数字角标
	 */
	public static class Badge extends TextView {
		public Badge(Context context) {
			super(context);
			setTextColor(Color.WHITE);
			setTextSize(10);
			setBackgroundColor(Color.RED);
			setPadding(6, 0, 6, 0);
			// Starts hidden and takes no space (GONE) until show is called.
			hide();
		}

		public void show() {
			setVisibility(View.VISIBLE);
		}

		public void hide() {
			setVisibility(View.GONE);
		}
	}
}
