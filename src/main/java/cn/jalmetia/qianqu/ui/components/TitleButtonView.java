/*
 * ImageView that draws its contentDescription as white, shadowed text centred over the image.
 */
package cn.jalmetia.qianqu.ui.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 标题栏等处的图标按钮：图标上写着它的 contentDescription（按钮的文字）。
 */
public class TitleButtonView extends ImageView {
	private Paint paint;

	public TitleButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(3, 0, 0, Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		// Multiplying by scaledDensity makes this 14sp, so it follows the user's font size.
		paint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			// Baseline for vertical centring; ascent is negative, so a height of 48, ascent of -13
			// and descent of 4 give y = (48 + 13 - 4) / 2 = 28.5.
			float y = (getHeight() - paint.ascent() - paint.descent()) / 2;
			canvas.drawText(getContentDescription().toString(), getWidth() / 2, y, paint);
		}
	}
}
