/*
 * Robolectric tests that open the account settings screen through Main's settings button. They
 * check that the Facebook row signs in when the screen opens and again when its row is touched.
 * They also check that the Twitter row stores an account typed into its dialog only when OK is
 * pressed. FinalTest and ConfirmationTest reuse the static helpers openFromMain, touch and icon,
 * so changing those helpers changes how those suites behave too.
 */
package com.torlatro.instameme;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 5: the account settings as Main's settings button opens them.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigAccountsTest {

	static ConfigAccounts openFromMain() {
		Main main = MainTest.launch();
		main.findViewById(R.id.btn_config).performClick();
		// ConfigAccounts is built from the exact intent Main started, so any extras Main adds
		// reach it as they would on a device.
		return Robolectric.buildActivity(ConfigAccounts.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	static void touch(View row) {
		// Only an ACTION_DOWN at (5, 5) is sent, with no matching up event, so the checks after
		// each touch depend on the row acting on the down alone.
		row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	static int icon(ImageView view) {
		// Icons are compared by the R.drawable id their drawable was created from, not by their
		// pixels.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void facebookSignsInOnOpenAndAgainOnATouchOfItsRow() {
		ConfigAccounts config = openFromMain();
		assertEquals("Tu sesión sigue activa", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.bot_check, icon(config.imgFace));
		assertTrue(config.facebook.isSessionValid());

		String first = config.facebook.getAccessToken();
		// Setting bot_check2 by hand first means the later bot_check check can only pass if the
		// touch set the icon again, not if it was left over from opening.
		config.imgFace.setImageResource(R.drawable.bot_check2);
		touch(config.findViewById(R.id.rowConfFace));
		assertTrue(config.facebook.isSessionValid());
		// A different token shows that the touch started a new sign-in rather than keeping the
		// first session.
		assertNotEquals(first, config.facebook.getAccessToken());
		assertEquals(R.drawable.bot_check, icon(config.imgFace));
	}

	/** Touches the Twitter row, types the account and answers the dialog with `button`. */
	static SharedPreferences answerTwitter(ConfigAccounts config, int button) {
		touch(config.findViewById(R.id.rowConfTwi));
		config.inputUser.setText("memero");
		config.inputPass.setText("secreto");
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		// Idling the main looper runs whatever the dialog's button posted, before the caller reads
		// preferences or icons.
		shadowOf(getMainLooper()).idle();
		return PreferenceManager.getDefaultSharedPreferences(config);
	}

	@Test
	public void twitterOkStoresTheAccountAndShowsTheCheck() {
		ConfigAccounts config = openFromMain();
		SharedPreferences prefs = answerTwitter(config, AlertDialog.BUTTON_POSITIVE);
		assertEquals("memero", prefs.getString("twitteruser", null));
		assertEquals("secreto", prefs.getString("twitterpass", null));
		assertEquals(R.drawable.bot_check, icon(config.imgTwit));
	}

	@Test
	public void cancelledTwitterDialogStoresNothing() {
		ConfigAccounts config = openFromMain();
		SharedPreferences prefs = answerTwitter(config, AlertDialog.BUTTON_NEUTRAL);
		assertFalse(prefs.contains("twitteruser"));
		assertFalse(prefs.contains("twitterpass"));
		// The neutral button leaves the icon at bot_check2, the unchecked state.
		assertEquals(R.drawable.bot_check2, icon(config.imgTwit));
	}
}
