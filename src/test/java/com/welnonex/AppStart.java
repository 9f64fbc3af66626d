package com.welnonex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (the README's start command): launches the manifest's launcher activity against
 * the backend replacement, prints the screen it reaches with its texts, and writes a PNG of it to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost host = new AppHost();
		System.out.println("Backend replacement: " + AppHost.server().getBaseUrl());
		Activity screen = host.launch();
		// This condition holds at once, so the wait only gives the launch the time waitFor takes
		// before its first check.
		host.waitFor("the first screen", () -> true);
		System.out.println("Screen: " + screen.getClass().getName());
		for (String text : AppHost.texts(screen)) {
			System.out.println("  " + text);
		}
		View decor = screen.getWindow().getDecorView();
		// createBitmap throws for a width or height of zero, so the decor view must have been laid
		// out by now.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// The path is relative to the working directory; if target/ does not exist,
		// FileOutputStream throws.
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + png.getAbsolutePath());
	}
}
