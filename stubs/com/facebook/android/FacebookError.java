/*
 * Stand-in for the Facebook SDK's FacebookError (the sign-in service can't be had here):
 * a plain exception type handed to DialogListener.onFacebookError.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
