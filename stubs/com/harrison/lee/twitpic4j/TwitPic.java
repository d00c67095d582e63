/*
 * Replacement for the twitpic4j client. The TwitPic service is gone, so an upload lands in a local
 * folder instead: twitpic/ under java.io.tmpdir, named by a media id computed from the picture's
 * bytes.
 */
package com.harrison.lee.twitpic4j;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.CRC32;

public class TwitPic {

	private final String username;

	/** The password signed in to the service that is gone; nothing here checks it. */
	public TwitPic(String username, String password) {
		this.username = username;
	}

	/** Stores a copy of the image and returns what the service would answer; a missing image throws. */
	public TwitPicResponse uploadAndPost(File image, String message) throws IOException {
		byte[] data = Files.readAllBytes(image.toPath());
		CRC32 crc = new CRC32();
		crc.update(data);
		String mediaId = Long.toString(crc.getValue(), 36);
		File folder = new File(System.getProperty("java.io.tmpdir"), "twitpic");
		folder.mkdirs();
		File stored = new File(folder, mediaId + ".jpg");
		Files.write(stored.toPath(), data);
		return new TwitPicResponse("ok", mediaId, stored.toURI().toString(), username, message);
	}
}
