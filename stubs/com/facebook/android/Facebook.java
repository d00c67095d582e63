/*
 * Stand-in for the Facebook SDK's Facebook class. Facebook's sign-in and Graph API are a sign-in
 * service that can't be had here, so this plain replacement signs in at once and answers requests
 * locally: authorize makes a new token with an expiry ahead and calls onComplete; request logs what
 * it was given and returns a short JSON text built from it.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.UUID;

public class Facebook {

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	private static final String TAG = "Facebook";
	/** Seconds a new session lasts. */
	private static final long EXPIRES_IN = 3600;
	private final String appId;
	private String accessToken = null;
	private long accessExpires = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, DialogListener listener) {
		authorize(activity, new String[] {}, listener);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = appId + "-" + UUID.randomUUID();
		accessExpires = System.currentTimeMillis() + EXPIRES_IN * 1000;
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		values.putString("expires_in", String.valueOf(EXPIRES_IN));
		listener.onComplete(values);
	}

	/** authorize answers at once, so no sign-in is ever pending here. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) throws MalformedURLException, IOException {
		accessToken = null;
		accessExpires = 0;
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public String request(String graphPath, Bundle params, String httpMethod)
			throws FileNotFoundException, MalformedURLException, IOException {
		StringBuilder json = new StringBuilder("{\"method\":\"" + httpMethod + "\",\"path\":\"" + graphPath + "\"");
		for (String key : params.keySet()) {
			Object value = params.get(key);
			if (value instanceof byte[]) {
				json.append(",\"" + key + "\":" + ((byte[]) value).length);
			}
		}
		json.append("}");
		Log.i(TAG, json.toString());
		return json.toString();
	}
}
