/*
 * Renders the launcher screen into an image. It starts the server, launches through
 * FirstLaunchTest.launch, then measures and lays out the window's decor view at exactly 480 by
 * 800. The view is drawn into an ARGB_8888 bitmap of the same size and written as PNG, and the
 * file's path is printed. NATIVE graphics mode is what makes the drawing produce real pixels.
 */
package com.talretec.uplus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command: starts the server replacement, launches the manifest's launcher activity under
 * Robolectric, and saves what shows as target/start-screen.png. Its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		TestUtil.server();
		Activity activity = FirstLaunchTest.launch();
		View root = activity.getWindow().getDecorView();
		// Measure and layout use the same fixed size as the bitmap, so the whole view fits the
		// image.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Started " + activity.getClass().getName() + "; screenshot: " + png.getAbsolutePath());
	}
}
