/*
 * Robolectric tests, with native graphics, of the TakePic editor, opened either on a file or on
 * the camera through Main. The tests read the editor's fields directly. expandedImg is the scaled
 * photo, and sWidth and sHeight are the canvas size. options is the strip of thumbnails.
 * bitmapsAdded is the stack of placed items, and its last entry is the top item that touches,
 * zoom, mirroring and erase act on. FinalTest builds on openOnCamera and on the
 * /sdcard/memeTemp.jpg file that done writes.
 */
package com.torlatro.instameme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ZoomControls;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Jobs 3 and 7 to 10: the editor as Main starts it, on pictures made here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TakePicTest {

	/**
	 * Holds the picture file written for the file test, and deletes it after each test.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A picture whose outer tenths are red (left) and blue (right) around a green middle. */
	static Bitmap banded(int width, int height) {
		// ARGB_8888 keeps the colours exact, so the pure GREEN, RED and BLUE checks compare equal.
		Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		canvas.drawColor(Color.GREEN);
		// For a picture 640 px wide, width / 10 is 64, so x from 0 to 63 is red.
		canvas.clipRect(0, 0, width / 10, height);
		canvas.drawColor(Color.RED);
		// clipRect can only narrow a clip, and the two bands do not overlap, so blue is drawn on a
		// new Canvas; on the old one the clip would be empty.
		canvas = new Canvas(picture);
		// For 640 px wide, the blue band covers x from 576 to 639.
		canvas.clipRect(width - width / 10, 0, width, height);
		canvas.drawColor(Color.BLUE);
		return picture;
	}

	/** The photo fills the editor's height, and only its green middle is left across its width. */
	static void assertScaledToHeightAndCentreCropped(TakePic editor) {
		Bitmap photo = editor.expandedImg;
		// The photo matches the canvas in both sizes, and its first and last columns are green, so
		// the red and blue outer tenths were cropped off evenly from both sides.
		assertEquals(editor.sHeight, photo.getHeight());
		assertEquals(editor.sWidth, photo.getWidth());
		assertEquals(Color.GREEN, photo.getPixel(0, photo.getHeight() / 2));
		assertEquals(Color.GREEN, photo.getPixel(photo.getWidth() - 1, photo.getHeight() / 2));
	}

	static TakePic openOnFile(String path) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TakePic.class);
		intent.putExtra("com.torlatro.instameme.getpict", "file");
		intent.putExtra("com.torlatro.instameme.pathFile", path);
		// Built directly rather than through Main, so the test can choose the file path.
		return Robolectric.buildActivity(TakePic.class, intent).setup().get();
	}

	static TakePic openOnCamera() {
		Main main = MainTest.launch();
		main.findViewById(R.id.btn_takepic).performClick();
		// Started through Main's camera button, so TakePic receives the camera extra and starts an
		// image capture intent, which the tests read as the next started activity.
		return Robolectric.buildActivity(TakePic.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** Picks item `position` of the category that `button` shows, as a tap on the strip does. */
	static void pick(TakePic editor, ImageView button, int position) {
		button.performClick();
		// getView with a null convertView builds a new thumbnail, and position is passed as both
		// the position and the id, as a real tap supplies them.
		editor.options.performItemClick(editor.options.getAdapter().getView(position, null, editor.options), position, position);
	}

	static BitmapInfo top(TakePic editor) {
		return editor.bitmapsAdded.get(editor.bitmapsAdded.size() - 1);
	}

	static void touch(TakePic editor, long time, int action, float x, float y) {
		// downTime and eventTime are the same; callers pass increasing times so that a series of
		// events shares one clock for gesture detection.
		editor.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	@Test
	public void pictureFromAFileIsScaledToTheEditorsHeightAndCentreCropped() throws Exception {
		File picture = folder.newFile("foto.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			banded(640, 480).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertScaledToHeightAndCentreCropped(openOnFile(picture.getPath()));
	}

	@Test
	public void cameraPhotoIsScaledToTheEditorsHeightAndCentreCropped() {
		TakePic editor = openOnCamera();
		Intent camera = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera's "data" extra carries the 160 by 120 bitmap, which must be scaled and
		// cropped the same way a file is.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", banded(160, 120)));
		assertScaledToHeightAndCentreCropped(editor);
	}

	@Test
	public void cancelledCameraKeepsThePlaceholderPhoto() {
		TakePic editor = openOnCamera();
		Bitmap placeholder = editor.expandedImg;
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertTrue(editor.expandedImg.sameAs(BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg_foto)));
		// Cancelling keeps the same placeholder object, not just an equal one.
		assertEquals(placeholder, editor.expandedImg);
	}

	@Test
	public void eachCategoryButtonFillsTheStripWithItsThumbnails() {
		TakePic editor = openOnCamera();
		ImageView[] buttons = { editor.meme, editor.balloon, editor.onom, editor.props };
		String[] firsts = { "meme01.png", "globo_blpt.png", "bam_02.png", "bigote_1.png" };
		String[] lasts = { "meme20.png", "globo_trpt.png", "zoom_07.png", "ninja_mask.png" };
		// The counts and the first and last names pin each category's list, and getView must give
		// every item a drawable.
		int[] counts = { 20, 4, 8, 11 };
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].performClick();
			assertEquals(counts[i], editor.options.getAdapter().getCount());
			assertEquals(firsts[i], editor.options.getAdapter().getItem(0));
			assertEquals(lasts[i], editor.options.getAdapter().getItem(counts[i] - 1));
			for (int item = 0; item < counts[i]; item++) {
				ImageView thumbnail = (ImageView) editor.options.getAdapter().getView(item, null, editor.options);
				assertNotNull(thumbnail.getDrawable());
			}
		}
	}

	@Test
	public void aTappedStickerGoesOnTheCanvas() throws Exception {
		TakePic editor = openOnCamera();
		pick(editor, editor.props, 2);
		assertEquals(1, editor.bitmapsAdded.size());
		BitmapInfo sticker = top(editor);
		// Position 2 of the props list is its third entry, bigote_3.png.
		assertEquals("bigote_3.png", sticker.origIcon);
		assertEquals(0, sticker.xBit, 0);
		// A new item is placed at (0, 20), and the delta of 0 requires an exact match.
		assertEquals(20, sticker.yBit, 0);
		assertTrue(sticker.bitmapUsed.sameAs(BitmapFactory.decodeStream(editor.getAssets().open("bigote_3.png"))));
	}

	@Test
	public void aBalloonAsksItsTextOkDrawsItAndCancelLeavesItEmpty() {
		TakePic editor = openOnCamera();
		// The bitmap of the first balloon entry is compared by size with this resource, scaled by
		// 1.05.
		Bitmap back = BitmapFactory.decodeResource(editor.getResources(), R.drawable.globo_bl);

		balloonSaying(editor, "hola");
		assertEquals(editor.getString(R.string.message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("hola", top(editor).origText);
		// The result is truncated to an int, so, for example, a 200 px background gives 210 and a
		// 201 px one gives 211 (from 211.05).
		assertEquals((int) (back.getWidth() * 1.05f), top(editor).bitmapUsed.getWidth());
		assertEquals((int) (back.getHeight() * 1.05f), top(editor).bitmapUsed.getHeight());
		// Dark pixels are where the text was drawn, so their presence shows that "hola" was
		// rendered.
		assertTrue(hasDarkPixels(top(editor).bitmapUsed));

		pick(editor, editor.balloon, 0);
		// The neutral button still adds the balloon, but with empty text and therefore no dark
		// pixels.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(getMainLooper()).idle();
		assertEquals(2, editor.bitmapsAdded.size());
		assertEquals("", top(editor).origText);
		assertFalse(hasDarkPixels(top(editor).bitmapUsed));
	}

	static Bitmap balloonSaying(TakePic editor, String text) {
		pick(editor, editor.balloon, 0);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText(text);
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		return top(editor).bitmapUsed;
	}

	@Test
	public void aBalloonAfterAMirroredStickerStaysUpright() {
		TakePic editor = openOnCamera();
		Bitmap upright = balloonSaying(editor, "hola");
		pick(editor, editor.meme, 0);
		doubleTap(editor);
		// After a mirrored sticker, a new balloon must match one made before it, so the flip does
		// not carry over.
		assertTrue(balloonSaying(editor, "hola").sameAs(upright));
	}

	static boolean hasDarkPixels(Bitmap bitmap) {
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				// Dark means nearly opaque (alpha above 200) with each colour channel below 80.
				if (Color.alpha(pixel) > 200 && Color.red(pixel) < 80 && Color.green(pixel) < 80 && Color.blue(pixel) < 80) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void zoomResizesTheTopItemByFivePercentAStep() {
		TakePic editor = openOnCamera();
		pick(editor, editor.meme, 0);
		ZoomControls zoom = findZoom((ViewGroup) editor.getWindow().getDecorView());
		View in = zoom.findViewById(editor.getResources().getIdentifier("zoomIn", "id", "android"));
		View out = zoom.findViewById(editor.getResources().getIdentifier("zoomOut", "id", "android"));
		in.performClick();
		in.performClick();
		in.performClick();
		// meme01 is 100 px, and each zoom step multiplies by 1.05 and truncates: three steps give
		// 100 × 1.1576 ≈ 115, and one step back gives 110.
		assertEquals((int) (100 * Math.pow(1.05f, 3)), top(editor).bitmapUsed.getWidth());
		out.performClick();
		assertEquals((int) (100 * Math.pow(1.05f, 2)), top(editor).bitmapUsed.getHeight());
	}

	@Test
	public void aTouchOnTheCanvasDragsTheTopItemThere() {
		TakePic editor = openOnCamera();
		pick(editor, editor.meme, 0);
		touch(editor, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200, 300);
		// The touch becomes canvas coordinates, and the item is centred on it.
		assertEquals(200 - editor.sWidth / 5 - 50, top(editor).xBit, 0);
		assertEquals(300 - editor.sHeight / 7 * 5 - 50, top(editor).yBit, 0);
	}

	@Test
	public void aDoubleTapMirrorsTheTopItemAndTheNextRestoresIt() {
		TakePic editor = openOnCamera();
		pick(editor, editor.meme, 0);
		// The sticker is a right triangle with its right angle at the bottom left.
		assertEquals(255, Color.alpha(top(editor).bitmapUsed.getPixel(5, 60)));
		doubleTap(editor);
		assertEquals(0, Color.alpha(top(editor).bitmapUsed.getPixel(5, 60)));
		assertEquals(255, Color.alpha(top(editor).bitmapUsed.getPixel(94, 60)));
		doubleTap(editor);
		assertEquals(255, Color.alpha(top(editor).bitmapUsed.getPixel(5, 60)));
		assertEquals(0, Color.alpha(top(editor).bitmapUsed.getPixel(94, 60)));
	}

	static void doubleTap(TakePic editor) {
		long time = SystemClock.uptimeMillis();
		// Two down and up pairs 150 ms apart, at the same point, form a double tap; idling for a
		// second then lets any pending gesture timers fire.
		touch(editor, time, MotionEvent.ACTION_DOWN, 200, 300);
		touch(editor, time + 50, MotionEvent.ACTION_UP, 200, 300);
		touch(editor, time + 150, MotionEvent.ACTION_DOWN, 200, 300);
		touch(editor, time + 200, MotionEvent.ACTION_UP, 200, 300);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void aLongPressOrEraseRemovesTheTopItemAndAnEmptyCanvasStaysEmpty() {
		TakePic editor = openOnCamera();
		pick(editor, editor.meme, 0);
		pick(editor, editor.props, 1);
		pick(editor, editor.onom, 2);
		// A down with no up, held through a second of idling, counts as a long press and removes
		// the top item, the onom sticker.
		touch(editor, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 200, 300);
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, editor.bitmapsAdded.size());
		assertEquals("bigote_2.png", top(editor).origIcon);

		shadowOf(editor).clickMenuItem(R.id.erase);
		assertEquals(1, editor.bitmapsAdded.size());
		assertEquals("meme01.png", top(editor).origIcon);
		shadowOf(editor).clickMenuItem(R.id.erase);
		// The third erase acts on an empty stack and must leave it empty.
		shadowOf(editor).clickMenuItem(R.id.erase);
		assertTrue(editor.bitmapsAdded.isEmpty());
	}

	@Test
	public void doneSavesTheCanvasWithItsItemsAndOpensFinal() throws Exception {
		TakePic editor = openOnCamera();
		pick(editor, editor.meme, 0);
		// Deleting the file first means decodeFile can only read what this done writes.
		new File("/sdcard/memeTemp.jpg").delete();
		shadowOf(editor).clickMenuItem(R.id.done);

		Bitmap saved = BitmapFactory.decodeFile("/sdcard/memeTemp.jpg");
		// The saved image is 12 px wider and 12 px taller than the canvas.
		assertEquals(editor.sWidth + 12, saved.getWidth());
		assertEquals(editor.sHeight + 12, saved.getHeight());
		Bitmap sticker = BitmapFactory.decodeStream(editor.getAssets().open("meme01.png"));
		// The sticker sits at (0, 20), so its pixel at (5, 60) appears at (5, 80) in the saved
		// image.
		assertAbout(sticker.getPixel(5, 60), saved.getPixel(5, 20 + 60));
		Bitmap photo = BitmapFactory.decodeResource(editor.getResources(), R.drawable.bg_foto);
		// The saved image's centre is compared with bg_foto's top-left pixel, so the test expects
		// the placeholder to show that same colour at the middle.
		assertAbout(photo.getPixel(0, 0), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));

		Intent share = shadowOf(editor).getNextStartedActivity();
		assertEquals(Final.class.getName(), share.getComponent().getClassName());
		assertEquals("/sdcard/memeTemp.jpg", share.getStringExtra("com.torlatro.instameme.urlphoto"));
	}

	/** JPEG keeps each channel of a flat colour within a few steps. */
	static void assertAbout(int expected, int actual) {
		// Each channel may differ by up to 8 steps from the expected value.
		assertEquals(Color.red(expected), Color.red(actual), 8);
		assertEquals(Color.green(expected), Color.green(actual), 8);
		assertEquals(Color.blue(expected), Color.blue(actual), 8);
	}

	@Test
	public void gobackClosesTheEditor() {
		TakePic editor = openOnCamera();
		shadowOf(editor).clickMenuItem(R.id.goback);
		assertTrue(editor.isFinishing());
	}

	static ZoomControls findZoom(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof ZoomControls) {
				return (ZoomControls) child;
			}
			// The search is depth-first and returns the first ZoomControls found.
			ZoomControls inside = child instanceof ViewGroup ? findZoom((ViewGroup) child) : null;
			if (inside != null) {
				return inside;
			}
		}
		// Returns null when no ZoomControls is found in the tree;
		// zoomResizesTheTopItemByFivePercentAStep would then fail on a null pointer.
		return null;
	}
}
