/*
 * Robolectric tests of the confirmation screen, opened with the intent that Final's Finish starts
 * after the editor has saved its JPEG. GraphApi, a Facebook subclass, is put into the activity
 * before setup and records the single Graph API request instead of sending it. AsyncTask work is
 * run inline, so the uploads finish within setup. The Twitter path is checked through the lines
 * logged under the "TwitPic" tag.
 */
package com.torlatro.instameme;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.facebook.android.Facebook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/**
 * Job 13: the confirmation as Final's Finish opens it, on the JPEG the editor saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ConfirmationTest {

	/** The Graph API's side of the session: what Confirmation asks it. */
	static class GraphApi extends Facebook {
		/**
		 * These stay null when Confirmation never calls request; the Twitter test and the both-off
		 * test rely on that.
		 */
		String path;
		Bundle params;
		String method;

		GraphApi() {
			super("YOUR_FACEBOOK_APP_ID");
		}

		@Override
		public String request(String path, Bundle params, String method) {
			this.path = path;
			this.params = params;
			this.method = method;
			// The reply is an empty JSON object built here, and super.request is never called, so
			// nothing goes over the network.
			return "{}";
		}
	}

	static Confirmation open(Intent intent, GraphApi graph) {
		// Runnable::run runs each AsyncTask on the calling thread, so the uploads are done when
		// setup returns and the checks need no looper idling.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ActivityController<Confirmation> controller = Robolectric.buildActivity(Confirmation.class, intent);
		// The fake is set between buildActivity and setup, so it is already in place when setup
		// runs the activity's lifecycle callbacks.
		controller.get().facebook = graph;
		return controller.setup().get();
	}

	@Test
	public void facebookOnPostsThePictureToMePhotos() {
		Final share = FinalTest.openFromEditor().get();
		FinalTest.touch(share, R.id.rowfb_confirm, R.id.checkFB);
		GraphApi graph = new GraphApi();
		open(FinalTest.finish(share), graph);

		assertEquals("me/photos", graph.path);
		assertEquals("POST", graph.method);
		assertEquals(graph.getAccessToken(), graph.params.getString("access_token"));
		assertTrue(graph.isSessionValid());
		byte[] data = graph.params.getByteArray("facebookPictureData");
		// The posted bytes are decoded and compared with the saved JPEG by size only, not byte for
		// byte.
		Bitmap posted = BitmapFactory.decodeByteArray(data, 0, data.length);
		Bitmap meme = BitmapFactory.decodeFile("/sdcard/memeTemp.jpg");
		assertEquals(meme.getWidth(), posted.getWidth());
		assertEquals(meme.getHeight(), posted.getHeight());
	}

	@Test
	public void twitterOnUploadsThePictureWithTheShareTextThroughTwitPic() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("twitteruser", "memero").putString("twitterpass", "secreto").commit();
		Final share = FinalTest.openFromEditor().get();
		FinalTest.touch(share, R.id.rowtw_confirm, R.id.checkTW);
		GraphApi graph = new GraphApi();
		Confirmation confirm = open(FinalTest.finish(share), graph);

		String url = null;
		String message = null;
		// Later log lines overwrite earlier ones, so url and message hold the last matching
		// entries; substring(10) and substring(9) remove exactly the "mediaurl: " and "message: "
		// prefixes.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TwitPic")) {
			url = item.msg.startsWith("mediaurl: ") ? item.msg.substring(10) : url;
			message = item.msg.startsWith("message: ") ? item.msg.substring(9) : message;
		}
		assertEquals(confirm.getString(R.string.twitshare), message);
		// The uploaded file is found through the path in the logged media URI, and it must match
		// the saved JPEG byte for byte.
		assertArrayEquals(Files.readAllBytes(new File("/sdcard/memeTemp.jpg").toPath()),
				Files.readAllBytes(new File(Uri.parse(url).getPath()).toPath()));
		assertNull(graph.path);
	}

	@Test
	public void withBothOffNothingIsSentAndStartGoesBackToMain() {
		Final share = FinalTest.openFromEditor().get();
		GraphApi graph = new GraphApi();
		Confirmation confirm = open(FinalTest.finish(share), graph);
		assertNull(graph.getAccessToken());
		assertTrue(ShadowLog.getLogsForTag("TwitPic").isEmpty());

		confirm.findViewById(R.id.btn_start).performClick();
		Intent main = shadowOf(confirm).getNextStartedActivity();
		assertEquals(Main.class.getName(), main.getComponent().getClassName());
		// The mask keeps only the CLEAR_TOP bit, so other flags on the intent do not affect the
		// check.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(confirm.isFinishing());
	}
}
