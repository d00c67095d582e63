/*
 * Robolectric tests of Main, launched with the package's launch intent. They cover the rotating
 * face, the gallery pick, the camera and settings buttons, the info screen and the exit dialog.
 * MediaProvider is registered under the "media" authority to answer the query Main makes for a
 * picked item, which lets each test choose the file path Main passes to TakePic. The other suites
 * reuse launch() as their entry point.
 */
package com.torlatro.instameme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs 1, 2, 4 and 6, and Main's way into the editor and the settings, from Main as the launcher
 * starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Gives each test a new folder for the picture file, and removes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The device's MediaStore: one row whose DATA column names the picked picture's file. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * When path is null, query returns no cursor, which covers a provider that gives nothing
		 * back.
		 */
		String path;
		/**
		 * Changing this column name produces a cursor that has no DATA column.
		 */
		String column = MediaStore.Images.Media.DATA;

		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { column });
			cursor.addRow(new Object[] { path });
			// A row is added even when path is null, but the cursor is only returned when path is
			// set.
			return path == null ? null : cursor;
		}
		public String getType(Uri uri) { return "image/jpeg"; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	static Main launch() {
		// The intent is resolved from the manifest, as the launcher does it, so Main receives the
		// launcher's action and category.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.torlatro.instameme");
		return Robolectric.buildActivity(Main.class, launch).setup().get();
	}

	@Test
	public void faceChangesEverySecond() {
		ImageView face = launch().findViewById(R.id.rotateFace);
		List<Integer> cycle = Arrays.asList(R.drawable.cara_1, R.drawable.cara_2, R.drawable.cara_3);
		int shown = shadowOf(face.getDrawable()).getCreatedFromResId();
		int changes = 0;
		// The display's frames, 50 ms apart for 3.5 s: each one steps the face's animation.
		for (int frame = 0; frame < 70; frame++) {
			shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
			// Nothing draws frames here, so getTransformation is called by hand at the current
			// animation time to apply each step of the face's animation.
			face.getAnimation().getTransformation(AnimationUtils.currentAnimationTimeMillis(), new Transformation());
			int now = shadowOf(face.getDrawable()).getCreatedFromResId();
			if (now != shown) {
				// Each change must be to the next picture in the list, and % 3 wraps cara_3 back
				// to cara_1.
				assertEquals(cycle.get((cycle.indexOf(shown) + 1) % 3).intValue(), now);
				shown = now;
				changes++;
			}
		}
		// 70 frames of 50 ms each make 3.5 s, and with one change per second that gives exactly
		// three changes, at 1, 2 and 3 s.
		assertEquals(3, changes);
	}

	@Test
	public void galleryPickOpensTheEditorOnThePicturesFile() throws Exception {
		File picture = folder.newFile("foto.jpg");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The provider is registered under "media", the authority of the content URI that the pick
		// result carries.
		MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
		provider.path = picture.getPath();
		Main main = launch();

		main.findViewById(R.id.btn_pickpic).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());

		Uri item = Uri.parse("content://media/external/images/media/7");
		// Sends the chooser's result back with RESULT_OK and a content URI; Main resolves that URI
		// through the provider's DATA column into a file path.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(item));
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(TakePic.class.getName(), editor.getComponent().getClassName());
		assertEquals("file", editor.getStringExtra("com.torlatro.instameme.getpict"));
		assertEquals(picture.getPath(), editor.getStringExtra("com.torlatro.instameme.pathFile"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPickWithNoCursorOrNoPathColumnOpensTheEditorWhichSaysItCannotLoadIt() {
		MediaProvider provider = Robolectric.setupContentProvider(MediaProvider.class, "media");
		provider.column = "_id";
		// The first pass (null path) gets no cursor, and the second gets a cursor that has only an
		// "_id" column; in both cases pathFile is left unset.
		for (String path : new String[] { null, "/sdcard/foto.jpg" }) {
			provider.path = path;
			Main main = launch();
			main.findViewById(R.id.btn_pickpic).performClick();
			shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().setData(Uri.parse("content://media/external/images/media/7")));
			Intent editor = shadowOf(main).getNextStartedActivity();
			assertNull(editor.getStringExtra("com.torlatro.instameme.pathFile"));
			// Building TakePic on that intent checks that the editor reacts to the missing path by
			// showing the errorget toast.
			Robolectric.buildActivity(TakePic.class, editor).setup();
			assertEquals(main.getString(R.string.errorget), ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void cancelledPickOpensNothing() {
		Main main = launch();
		main.findViewById(R.id.btn_pickpic).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		// A cancelled result with null data must not start any activity.
		shadowOf(main).receiveResult(chooser, Activity.RESULT_CANCELED, null);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cameraAndSettingsOpenTheirScreens() {
		Main main = launch();
		main.findViewById(R.id.btn_takepic).performClick();
		Intent editor = shadowOf(main).getNextStartedActivity();
		assertEquals(TakePic.class.getName(), editor.getComponent().getClassName());
		assertEquals("camara", editor.getStringExtra("com.torlatro.instameme.getpict"));

		main.findViewById(R.id.btn_config).performClick();
		assertEquals(ConfigAccounts.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void infoShowsTheTermsInTheAppFontAndTheLogoOpensTheStudiosPage() {
		Main main = launch();
		main.findViewById(R.id.btn_info).performClick();
		Intent info = shadowOf(main).getNextStartedActivity();
		assertEquals(Information.class.getName(), info.getComponent().getClassName());

		Information screen = Robolectric.buildActivity(Information.class, info).setup().get();
		for (int id : new int[] { R.id.txtTitleTerms, R.id.txtTerms }) {
			TextView text = screen.findViewById(id);
			assertTrue(text.isShown());
			// The family name checked is the asset path the typeface was created from.
			assertEquals("fonts/kiddysans_fat-webfont.ttf", shadowOf(text.getTypeface()).getFontDescription().getFamilyName());
		}
		assertEquals(screen.getString(R.string.condiciones), ((TextView) screen.findViewById(R.id.txtTerms)).getText().toString());

		screen.findViewById(R.id.imageLogo).performClick();
		Intent page = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertEquals("http://www.studio.example", page.getDataString());
	}

	@Test
	public void backAsksToLeaveAndOnlyYesCloses() {
		Main main = launch();
		main.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.out), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal that the button posted take effect before isShowing is
		// checked.
		shadowOf(getMainLooper()).idle();
		assertFalse(ask.isShowing());
		assertFalse(main.isFinishing());

		main.onBackPressed();
		// The positive button is the only answer that finishes Main.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
