/*
 * Encodes a URL into a 240×240 QR image, saves it as a temporary PNG and names that file in the
 * qianqu.capture.image system property, which points the scanner screen at it. The menu's scan
 * entry then opens CaptureActivity, which must finish at once, and the intent it starts makes the
 * browser load the decoded address.
 */
package cn.jalmetia.qianqu.browser;

import static cn.jalmetia.qianqu.browser.BrowserScreens.nextStarted;
import static cn.jalmetia.qianqu.browser.BrowserScreens.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.CaptureActivity;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The menu's scan entry: the scanner decodes a QR picture and the browser opens its address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrowserCaptureTest {

	/**
	 * System properties last for the whole JVM, so the image path is cleared after each test.
	 */
	@After
	public void tearDown() {
		System.clearProperty("qianqu.capture.image");
	}

	@Test
	public void scannedCodeOpensItsPage() throws Exception {
		BitMatrix code = new QRCodeWriter().encode("http://qr.example/page?id=3", BarcodeFormat.QR_CODE, 240, 240);
		Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
		// Each set module of the matrix becomes a black pixel and every other pixel white, at one
		// pixel per module.
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		File file = File.createTempFile("qrcode", ".png");
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.setProperty("qianqu.capture.image", file.getPath());

		BrowserScreens s = new BrowserScreens();
		s.menu("拍码");
		CaptureActivity scanner = open(nextStarted(), CaptureActivity.class);
		// Decoding succeeded only if the scanner finished on its own without user input.
		assertTrue(scanner.isFinishing());
		s.receive(nextStarted());
		assertEquals("http://qr.example/page?id=3", shadowOf(s.webView()).getLastLoadedUrl());
	}
}
