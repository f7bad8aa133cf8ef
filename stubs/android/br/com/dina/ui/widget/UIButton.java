/*
 * Stand-in for br.com.dina.ui.widget.UIButton (the UITableView library, served by no registry):
 * a plain button whose title is its text (android:text in a layout, or setTitle).
 */
package br.com.dina.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

public class UIButton extends Button {

	public interface ClickListener {
		void onClick(View v);
	}

	public UIButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitle(String title) {
		setText(title);
	}

	public void addClickListener(final ClickListener listener) {
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onClick(v);
			}
		});
	}
}
