/*
 * Starts the launcher activity in a Robolectric window of 360 by 640 dp at xhdpi with native
 * graphics. It waits for the trip list to load from the server, prints every visible text under
 * the decor view in tree order, and saves a full-window PNG. A list that never loads only prints a
 * note, so the text dump and screenshot are still written.
 */
package com.syvevex.yuediao;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.syvevex.yuediao.activity.YueDiaoMainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): runs the launcher activity under Robolectric against the API
 * stand-in, prints the shown screen's texts and writes target/screen.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		final YueDiaoMainActivity main = Robolectric.buildActivity(YueDiaoMainActivity.class).setup().get();
		final View root = main.getWindow().getDecorView();
		try {
			// Ui.waitFor throws an AssertionError after 20 seconds without the loading label
			// turning GONE; catching it keeps the run going to the dump and screenshot.
			Ui.waitFor("the trip list", () -> root.findViewById(R.id.list_fish_load_tv).getVisibility() == View.GONE);
		} catch (AssertionError e) {
			System.out.println("(the list did not load: is the API stand-in running?)");
		}
		Thread.sleep(1500); // pictures
		// The condition is already true, so this runs the main looper exactly once and delivers
		// whatever the picture loads posted during the sleep.
		Ui.waitFor("images", () -> true);
		System.out.println("==== shown screen ====");
		for (String text : Ui.texts(root)) {
			System.out.println(text);
		}
		// The bitmap takes the decor view's laid-out pixel size; at xhdpi each dp is two pixels,
		// so a 360 by 640 dp window gives 720 by 1280.
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File png = new File("target/screen.png");
		FileOutputStream out = new FileOutputStream(png);
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
