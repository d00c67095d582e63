/*
 * Replacement for twitpic4j's response: what the local TwitPic replacement stored for an upload.
 */
package com.harrison.lee.twitpic4j;

import android.util.Log;

public class TwitPicResponse {

	private static final String TAG = "TwitPic";
	private final String status;
	private final String mediaId;
	private final String mediaUrl;
	private final String userName;
	private final String message;

	public TwitPicResponse(String status, String mediaId, String mediaUrl, String userName, String message) {
		this.status = status;
		this.mediaId = mediaId;
		this.mediaUrl = mediaUrl;
		this.userName = userName;
		this.message = message;
	}

	public void dumpVars() {
		Log.i(TAG, "status: " + status);
		Log.i(TAG, "mediaid: " + mediaId);
		Log.i(TAG, "mediaurl: " + mediaUrl);
		Log.i(TAG, "user: " + userName);
		Log.i(TAG, "message: " + message);
	}
}
