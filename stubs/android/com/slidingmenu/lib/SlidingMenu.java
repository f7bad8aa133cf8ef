/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu (the SlidingMenu library, served by no registry).
 * Only what DiscoverHomeActivity calls: a menu layer behind the activity's content, opened and
 * closed by toggle(). No dragging, shadow or fade: those setters are accepted and do nothing.
 */
package com.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public interface OnClosedListener {
		void onClosed();
	}

	private FrameLayout behind;
	private FrameLayout above;
	private boolean showing;
	private int behindOffset;
	private OnClosedListener onClosedListener;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
	}

	public void setTouchModeAbove(int mode) {
	}

	public void setShadowWidthRes(int resId) {
	}

	public void setShadowDrawable(int resId) {
	}

	public void setShadowDrawable(Drawable d) {
	}

	public void setFadeDegree(float degree) {
	}

	// Nothing is dragged here, so there is nothing to turn off; toggle() works either way.
	public void setSlidingEnabled(boolean enabled) {
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	/** How much of the content stays in view at the right while the menu is open. */
	public void setBehindOffset(int px) {
		behindOffset = px;
		((LayoutParams) behind.getLayoutParams()).rightMargin = px;
		behind.requestLayout();
	}

	/** Moves the window's content (the decor view's child) into this view and puts this in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		above.setBackgroundResource(a.getResourceId(0, 0));
		a.recycle();
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		View content = decor.getChildAt(0);
		decor.removeView(content);
		above.addView(content);
		decor.addView(this, 0);
	}

	/** Inflates the menu layout into the layer behind the content (so its ids are in the window). */
	public void setMenu(int layoutRes) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, behind);
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
		behind.setVisibility(showing ? View.VISIBLE : View.GONE);
		above.setTranslationX(showing ? getWidth() - behindOffset : 0);
		if (!showing && onClosedListener != null) {
			onClosedListener.onClosed();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (showing) {
			above.setTranslationX(r - l - behindOffset);
		}
	}

	// While the menu is open, a tap on the content still in view closes it.
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return showing && ev.getX() >= above.getTranslationX();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!showing) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP && ev.getX() >= above.getTranslationX()) {
			toggle();
		}
		return true;
	}
}
