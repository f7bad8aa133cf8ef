package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Feeds the touches of the view it is set on to a GestureDetector, so subclasses only override the
 * gestures they need. The touch is never consumed, so the view keeps its own handling.
 */
public class MyGestureListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener {

	private GestureDetector mGestureDetector;

	public MyGestureListener(Context context) {
		mGestureDetector = new GestureDetector(context, this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		return false;
	}
}
