// A stand-in for the Facebook SDK's sign-in (com.facebook.Session): no Facebook service is reached.
// Nobody is signed in unless a test or the example says who is, through signIn.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

public class Session {

	private static final Session active = new Session();

	private String userId;
	private String firstName;
	private String lastName;
	private Bitmap picture;

	public static Session getActiveSession() {
		// Always hands back the same non-null object here, unlike the Facebook SDK, where no
		// active session gives null.
		return active;
	}

	/** Signs the given Facebook user in (a null id signs everybody out). */
	public static void signIn(String userId, String firstName, String lastName, Bitmap picture) {
		active.userId = userId;
		active.firstName = firstName;
		active.lastName = lastName;
		active.picture = picture;
	}

	public boolean isOpened() {
		return userId != null;
	}

	/** No sign-in dialog of its own runs here, so there is no pending result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	public String getUserId() {
		return userId;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public Bitmap getPicture() {
		return picture;
	}
}
