/*
 * Robolectric tests of the share screen Final, opened with the intent that the editor's done item
 * starts after it writes /sdcard/memeTemp.jpg. Touching a row toggles its option and swaps its
 * icon between bot_check and bot_check2, while bot_configurar marks an account that still needs
 * setting up. Finish carries each option as an "on" or "off" extra on the intent it starts. With
 * save on, Finish also moves the file and broadcasts a media scan request. ConfirmationTest reuses
 * openFromEditor and finish and builds Confirmation from the returned intent.
 */
package com.torlatro.instameme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Jobs 11 and 12: the share screen as the editor's done opens it, on the JPEG it saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FinalTest {

	/**
	 * The controller is returned, not the activity, so a test can pause and resume Final around
	 * another screen.
	 */
	static ActivityController<Final> openFromEditor() {
		TakePic editor = TakePicTest.openOnCamera();
		shadowOf(editor).clickMenuItem(R.id.done);
		// The whole chain of Main, then TakePic, then Final is run, so the JPEG exists before
		// Final opens.
		return Robolectric.buildActivity(Final.class, shadowOf(editor).getNextStartedActivity()).setup();
	}

	static int icon(Final share, int id) {
		return ConfigAccountsTest.icon((ImageView) share.findViewById(id));
	}

	/** Touches a row and returns its icon. */
	static int touch(Final share, int row, int check) {
		// This is the single ACTION_DOWN that ConfigAccountsTest.touch sends; the icon is read
		// straight after it.
		ConfigAccountsTest.touch(share.findViewById(row));
		return icon(share, check);
	}

	static Intent finish(Final share) {
		share.findViewById(R.id.btn_finish).performClick();
		// Each call reads and uses up the next started intent, so repeated finishes within one
		// test each see their own intent.
		return shadowOf(share).getNextStartedActivity();
	}

	@Test
	public void facebookRowSignsInThenTogglesAndFinishCarriesIt() {
		Final share = openFromEditor().get();
		// With no session yet the row shows bot_configurar; the first touch signs in and turns the
		// option on, and later touches alternate between off and on.
		assertEquals(R.drawable.bot_configurar, icon(share, R.id.checkFB));
		assertEquals(R.drawable.bot_check, touch(share, R.id.rowfb_confirm, R.id.checkFB));
		assertEquals("on", finish(share).getStringExtra("com.torlatro.instameme.facebook"));
		assertEquals(R.drawable.bot_check2, touch(share, R.id.rowfb_confirm, R.id.checkFB));
		assertEquals("off", finish(share).getStringExtra("com.torlatro.instameme.facebook"));
		assertEquals(R.drawable.bot_check, touch(share, R.id.rowfb_confirm, R.id.checkFB));
	}

	@Test
	public void twitterRowWithAStoredAccountStartsOffAndToggles() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("twitteruser", "memero").commit();
		Final share = openFromEditor().get();
		assertEquals(R.drawable.bot_check2, icon(share, R.id.checkTW));
		assertEquals(R.drawable.bot_check, touch(share, R.id.rowtw_confirm, R.id.checkTW));
		assertEquals("on", finish(share).getStringExtra("com.torlatro.instameme.twitter"));
		assertEquals(R.drawable.bot_check2, touch(share, R.id.rowtw_confirm, R.id.checkTW));
		assertEquals("off", finish(share).getStringExtra("com.torlatro.instameme.twitter"));
	}

	@Test
	public void twitterSetupOpensConfigAccountsAndAnAccountStoredThereSwitchesItOn() {
		ActivityController<Final> controller = openFromEditor();
		Final share = controller.get();
		assertEquals(R.drawable.bot_configurar, icon(share, R.id.checkTW));
		// With no stored account, the touch opens ConfigAccounts instead of toggling the option.
		ConfigAccountsTest.touch(share.findViewById(R.id.rowtw_confirm));
		Intent setup = shadowOf(share).getNextStartedActivity();
		assertEquals(ConfigAccounts.class.getName(), setup.getComponent().getClassName());

		// Final is paused before the settings screen runs and resumed afterwards, so the account
		// is already stored when Final resumes.
		controller.pause();
		ConfigAccounts config = Robolectric.buildActivity(ConfigAccounts.class, setup).setup().get();
		ConfigAccountsTest.answerTwitter(config, AlertDialog.BUTTON_POSITIVE);
		config.finish();
		// The result is sent with RESULT_CANCELED, so the icon changing to checked does not depend
		// on the result code.
		shadowOf(share).receiveResult(setup, Activity.RESULT_CANCELED, null);
		controller.resume();
		assertEquals(R.drawable.bot_check, icon(share, R.id.checkTW));
		assertEquals("on", finish(share).getStringExtra("com.torlatro.instameme.twitter"));
	}

	@Test
	public void mailOpensTheSendChooserWithTheFile() {
		Final share = openFromEditor().get();
		ConfigAccountsTest.touch(share.findViewById(R.id.rowml_confirm));
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/memeTemp.jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void finishWithSaveOnMovesTheMemeToTheCardAndTellsTheMediaScanner() throws Exception {
		// Makes the AsyncTask that moves the file run inline, so the new path is known when the
		// looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Final share = openFromEditor().get();
		byte[] meme = Files.readAllBytes(new File("/sdcard/memeTemp.jpg").toPath());
		assertEquals(R.drawable.bot_check, touch(share, R.id.rowsv_confirm, R.id.checkSV));
		assertEquals(R.drawable.bot_check2, touch(share, R.id.rowsv_confirm, R.id.checkSV));
		assertEquals(R.drawable.bot_check, touch(share, R.id.rowsv_confirm, R.id.checkSV));

		share.findViewById(R.id.btn_finish).performClick();
		// Idling runs work posted to the main thread, so Confirmation has been started before its
		// intent is read.
		ShadowLooper.idleMainLooper();
		Intent confirm = shadowOf(share).getNextStartedActivity();
		assertEquals(Confirmation.class.getName(), confirm.getComponent().getClassName());
		String moved = confirm.getStringExtra("com.torlatro.instameme.urlphoto");
		// The optional "_digits" part of the pattern admits the name that the second save below
		// receives.
		assertTrue(moved, moved.matches("/sdcard/Instameme/meme\\d+(_\\d+)?\\.jpg"));
		assertTrue(Arrays.equals(meme, Files.readAllBytes(new File(moved).toPath())));
		assertFalse(new File("/sdcard/memeTemp.jpg").exists());
		assertEquals("off", confirm.getStringExtra("com.torlatro.instameme.twitter"));
		assertEquals("off", confirm.getStringExtra("com.torlatro.instameme.facebook"));

		// Using get(0) assumes the scan request is the first broadcast the application sends in
		// this test.
		Intent scan = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(new File(moved)), scan.getData());

		// A second meme saved in the same minute leaves the first in place.
		Final again = openFromEditor().get();
		touch(again, R.id.rowsv_confirm, R.id.checkSV);
		again.findViewById(R.id.btn_finish).performClick();
		ShadowLooper.idleMainLooper();
		// Together, the different path and the unchanged bytes at the first path show that the
		// second save did not overwrite the first file.
		assertNotEquals(moved, shadowOf(again).getNextStartedActivity().getStringExtra("com.torlatro.instameme.urlphoto"));
		assertTrue(Arrays.equals(meme, Files.readAllBytes(new File(moved).toPath())));
	}

	@Test
	public void finishWithSaveOffOpensConfirmationOnTheSavedFile() {
		Final share = openFromEditor().get();
		Intent confirm = finish(share);
		assertEquals(Confirmation.class.getName(), confirm.getComponent().getClassName());
		// With save off, the temporary file is passed on unchanged and stays where it is.
		assertEquals("/sdcard/memeTemp.jpg", confirm.getStringExtra("com.torlatro.instameme.urlphoto"));
		assertTrue(new File("/sdcard/memeTemp.jpg").exists());
	}
}
