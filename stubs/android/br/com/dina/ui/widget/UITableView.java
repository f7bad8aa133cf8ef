/*
 * Stand-in for br.com.dina.ui.widget.UITableView (the UITableView library, served by no registry):
 * a vertical list of rows built by commit() from the added items in add order. Child i is row i;
 * a click on it calls ClickListener.onClick(i), a ViewItem's own view never taking the click.
 */
package br.com.dina.ui.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.dina.ui.model.BasicItem;
import br.com.dina.ui.model.ViewItem;

public class UITableView extends LinearLayout {

	public interface ClickListener {
		void onClick(int index);
	}

	private List<Object> items = new ArrayList<Object>();
	private ClickListener clickListener;

	public UITableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setBackgroundColor(0xFFCCCCCC);
	}

	public void addBasicItem(BasicItem item) {
		items.add(item);
	}

	public void addViewItem(ViewItem item) {
		items.add(item);
	}

	public void setClickListener(ClickListener listener) {
		clickListener = listener;
	}

	public void clear() {
		items.clear();
		removeAllViews();
	}

	public void commit() {
		removeAllViews();
		int pad = (int) (12 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < items.size(); i++) {
			Row row = new Row(getContext());
			row.setPadding(pad, pad, pad, pad);
			StateListDrawable bg = new StateListDrawable();
			bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFFB3D4FC));
			bg.addState(new int[0], new ColorDrawable(Color.WHITE));
			row.setBackground(bg);
			Object item = items.get(i);
			if (item instanceof ViewItem) {
				View view = ((ViewItem) item).getView();
				if (view.getParent() != null) {
					((ViewGroup) view.getParent()).removeView(view);
				}
				row.addView(view);
			} else {
				BasicItem basic = (BasicItem) item;
				row.addView(text(basic.getTitle(), Gravity.LEFT));
				if (basic.hasArrow()) {
					row.addView(text("›", Gravity.RIGHT));
				}
			}
			final int index = i;
			row.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (clickListener != null) {
						clickListener.onClick(index);
					}
				}
			});
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			lp.topMargin = i == 0 ? 0 : 1;
			addView(row, lp);
		}
	}

	private TextView text(String s, int gravity) {
		TextView tv = new TextView(getContext());
		tv.setText(s);
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setGravity(gravity | Gravity.CENTER_VERTICAL);
		tv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		return tv;
	}

	/** A row that takes every touch itself, so the view inside never swallows the click. */
	private static class Row extends FrameLayout {
		Row(Context context) {
			super(context);
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent ev) {
			return true;
		}
	}
}
