package com.torlatro.instameme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the app opened as the launcher does, its first screen saved as target/screens/main.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

	@Test
	public void launcherOpensMainWithFourButtonsAndTheFace() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torlatro.instameme");
		Main main = (Main) Robolectric.buildActivity(Main.class, launch).setup().get();

		View screen = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(shot));
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// Each button shows in its own colour at its place on the screen.
		int[] ids = { R.id.btn_pickpic, R.id.btn_takepic, R.id.btn_info, R.id.btn_config };
		int[] colours = { 0x1565C0, 0xC62828, 0x00695C, 0x6A1B9A };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(colours[i], colourAt(main, ids[i], shot));
		}
		// The face shows as one of its three pictures (cara_1, cara_2, cara_3).
		int face = colourAt(main, R.id.rotateFace, shot);
		assertTrue(face == 0xFFD54F || face == 0xFF7043 || face == 0x66BB6A);
	}

	private static int colourAt(Main main, int id, Bitmap shot) {
		View view = main.findViewById(id);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		assertTrue(view.isShown());
		return shot.getPixel(at[0] + 3, at[1] + view.getHeight() / 2) & 0xFFFFFF;
	}
}
