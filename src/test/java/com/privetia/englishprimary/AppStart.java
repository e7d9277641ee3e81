/*
 * Launches the app through App, renders the window's decor view into a bitmap and writes it as a
 * PNG, then prints the text of every visible TextView. It asserts nothing; the output is for a
 * person to look at.
 */
package com.privetia.englishprimary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README): server replacement, HomeGroupActivity, privacy
 * agreed, storage granted, splash over; writes target/screens/start.png and prints the texts shown.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		App app = new App();
		View decor = app.start().getWindow().getDecorView();
		// The decor view already has its size, because start() returns only after setup() and the
		// end of the splash.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File out = new File("target/screens/start.png");
		// Creates target/screens on the first run; FileOutputStream would fail without the folder.
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("Screen written to " + out.getAbsolutePath() + "; texts shown:");
		printTexts(decor);
		app.stop();
	}

	private static void printTexts(View view) {
		// An invisible or gone view hides its whole subtree, so the walk stops here and prints
		// none of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
