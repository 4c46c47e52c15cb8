/*
 * Starts the app on a fixed 360 by 640 dp screen at mdpi, draws the main activity's whole window
 * into a bitmap and saves it as a PNG to look at.
 */
package com.quavivex.android.luckchick;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.quavivex.android.luckchick.activity.ActivityMain;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command (mvn test -Dtest=LaunchApp): starts the game server's stand-in, has
 * Robolectric launch the launcher activity and writes the screen to target/screen-main.png.
 * Left out of the test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp extends AppTestBase {

	@Test
	public void startAndShowMainScreen() throws Exception {
		ActivityMain main;
		try {
			main = launchLoaded();
		} catch (AssertionError noAccount) {
			// launchLoaded fails with an AssertionError when the account does not load, so the
			// screen then comes from a plain launch instead.
			main = launch();
		}
		View decor = main.getWindow().getDecorView();
		// At mdpi one dp is one pixel, so measuring and laying out at exactly 360 by 640 matches
		// the configured screen and fills the bitmap.
		decor.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, 360, 640);
		Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		FileOutputStream out = new FileOutputStream(new File("target/screen-main.png"));
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}
}
