/*
 * Stand-in for com.google.zxing.CaptureActivity (the QR scanner screen; com.google.zxing:core has
 * no such class). The camera is a device: the picture comes from the image file (PNG/JPG) named by
 * the system property qianqu.capture.image and is decoded with zxing core. A decoded http(s) URL
 * opens in the app's browser; other text, or no code, is shown in a toast. Then it finishes.
 */
package com.google.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Toast;

import com.google.zxing.common.HybridBinarizer;

public class CaptureActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String text = decode(System.getProperty("qianqu.capture.image"));
		if (text != null && (text.startsWith("http://") || text.startsWith("https://"))) {
			Intent intent = new Intent("cn.jalmetia.qianqu.action.ui.activity.browser.BrowserHomeActivity");
			intent.putExtra("content", text);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		} else {
			Toast.makeText(this, text != null ? text : "未识别到二维码", Toast.LENGTH_LONG).show();
		}
		finish();
	}

	/** The code's text, or null when there is no picture or no code in it. */
	private String decode(String path) {
		Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			return new MultiFormatReader().decode(image).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}
}
