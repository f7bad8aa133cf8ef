/*
 * A settings row built in code, with a label that takes all the spare width and a check box at the
 * right end. The box ignores clicks and focus, so taps go to the row's own click handling, and
 * isChecked reports the box's state.
 */
package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 设置表格里的一行：左边文字，右边勾选框。点击由表格的 ClickListener 处理，勾选框本身不接收点击。
 */
public class CheckBoxView extends LinearLayout {
	private CheckBox checkBox;

	public CheckBoxView(Context context, String label, boolean checked) {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		TextView text = new TextView(context);
		text.setText(label);
		text.setTextSize(16);
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		checkBox = new CheckBox(context);
		checkBox.setChecked(checked);
		checkBox.setClickable(false);
		checkBox.setFocusable(false);
		addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public boolean isChecked() {
		return checkBox.isChecked();
	}
}
