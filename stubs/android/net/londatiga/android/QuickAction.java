/*
 * Stand-in for net.londatiga.android.QuickAction (the QuickAction library, served by no registry):
 * a PopupWindow under the anchor holding the ActionItems in add order. A tap on one reports
 * (this, its position, its action id) and dismisses the popup. No animation.
 */
package net.londatiga.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

	public interface OnActionItemClickListener {
		void onItemClick(QuickAction source, int pos, int actionId);
	}

	private Context context;
	private LinearLayout track;
	private PopupWindow window;
	private List<ActionItem> items = new ArrayList<ActionItem>();
	private OnActionItemClickListener listener;

	/** orientation as LinearLayout's: 0 horizontal, 1 vertical. */
	public QuickAction(Context context, int orientation) {
		this.context = context;
		track = new LinearLayout(context);
		track.setOrientation(orientation);
		window = new PopupWindow(track, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		window.setBackgroundDrawable(new ColorDrawable(0xFF333333));
		window.setOutsideTouchable(true);
	}

	public void addActionItem(ActionItem item) {
		final int pos = items.size();
		items.add(item);
		TextView view = new TextView(context);
		view.setText(item.getTitle());
		view.setTextColor(Color.WHITE);
		view.setGravity(Gravity.CENTER);
		view.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		view.setPadding(pad, pad, pad, pad);
		StateListDrawable bg = new StateListDrawable();
		bg.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(0xFF3366CC));
		bg.addState(new int[0], new ColorDrawable(0xFF333333));
		view.setBackground(bg);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(QuickAction.this, pos, items.get(pos).getActionId());
				}
				window.dismiss();
			}
		});
		track.addView(view);
	}

	public ActionItem getActionItem(int pos) {
		return items.get(pos);
	}

	// The library's animation styles are not kept here.
	public void setAnimStyle(int style) {
	}

	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		this.listener = listener;
	}

	public void show(View anchor) {
		window.showAsDropDown(anchor);
	}
}
