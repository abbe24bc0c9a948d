/*
 * Checks that the drawable handed back at once for an image URL already draws visible pixels, and
 * still does after the download has had a second to fail. NATIVE graphics mode makes Canvas
 * drawing write real pixels, so the pixel scan in painted() is meaningful.
 */
package com.obdera.jianshe.phone.exam.newexam.util;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.obdera.jianshe.phone.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlImageGetterTest {
	@Test
	public void placeholderIsPaintedAndOutlivesAFailedDownload() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		// Port 1 on the loopback address is where the download fails, so the drawable is never
		// replaced with a real image.
		Drawable d = new HtmlImageGetter(a, new TextView(a)).getDrawable("http://127.0.0.1:1/q.png");
		assertTrue(painted(d));
		// Gives the background load time to fail and post its outcome to the main looper before
		// the second check.
		TestSupport.sleepIdle(1000);
		assertTrue(painted(d));
	}

	/**
	 * Renders the drawable into a bitmap the size of its bounds and returns true at the first
	 * pixel that is not fully transparent black. Empty bounds make createBitmap throw, so a
	 * passing test also shows that the bounds were set.
	 */
	private static boolean painted(Drawable d) {
		Bitmap b = Bitmap.createBitmap(d.getBounds().width(), d.getBounds().height(), Bitmap.Config.ARGB_8888);
		d.draw(new Canvas(b));
		for (int x = 0; x < b.getWidth(); x++) {
			for (int y = 0; y < b.getHeight(); y++) {
				if (b.getPixel(x, y) != 0) {
					return true;
				}
			}
		}
		return false;
	}
}
