/*
 * Flips a view in 3D. apply3DRotation builds a Rotate3dAnimation that pivots on the display
 * center, runs it on the container and calls the listener when it ends. Rotate3dAnimation turns
 * each frame's progress into a Y-axis angle through a Camera and moves the pivot from the origin
 * to that center.
 */
package cn.jalmetia.qianqu.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * 两个界面之间的 3D 翻转：container 绕屏幕中心的 Y 轴从 fromDegree 转到 toDegree，结束后通知监听者。
 */
public class ActivitySwitcher {
	/**
	 * Duration in milliseconds, as Animation.setDuration expects.
	 */
	private static final int DURATION = 300;

	public interface AnimationFinishedListener {
		void onAnimationFinished();
	}

	/**
	 * @param fillAfter 动画结束后是否停在 toDegree
	 */
	public static void apply3DRotation(float fromDegree, float toDegree, boolean fillAfter,
			View container, WindowManager windowManager, final AnimationFinishedListener listener) {
		// The pivot comes from the display size, not from the container's own size.
		float centerX = windowManager.getDefaultDisplay().getWidth() / 2.0f;
		float centerY = windowManager.getDefaultDisplay().getHeight() / 2.0f;
		Rotate3dAnimation a = new Rotate3dAnimation(fromDegree, toDegree, centerX, centerY);
		a.setDuration(DURATION);
		a.setFillAfter(fillAfter);
		a.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The listener is optional; with null the animation still runs.
				if (listener != null) {
					listener.onAnimationFinished();
				}
			}
		});
		container.startAnimation(a);
	}

	static class Rotate3dAnimation extends Animation {
		private final float fromDegrees, toDegrees, centerX, centerY;
		private final Camera camera = new Camera();

		Rotate3dAnimation(float fromDegrees, float toDegrees, float centerX, float centerY) {
			this.fromDegrees = fromDegrees;
			this.toDegrees = toDegrees;
			this.centerX = centerX;
			this.centerY = centerY;
		}

		@Override
		protected void applyTransformation(float t, Transformation trans) {
			Matrix matrix = trans.getMatrix();
			// save and restore keep the shared Camera unrotated between frames, so each frame's
			// angle is absolute.
			camera.save();
			// Linear in the interpolated time t: from 0 to 90 at t=0.5 gives 45 degrees.
			camera.rotateY(fromDegrees + (toDegrees - fromDegrees) * t);
			camera.getMatrix(matrix);
			camera.restore();
			// Shifting the center to the origin before the rotation and back after it makes the Y
			// rotation turn around (centerX, centerY) instead of the view's top-left corner.
			matrix.preTranslate(-centerX, -centerY);
			matrix.postTranslate(centerX, centerY);
		}
	}
}
