/*
 * Shows no screen: onCreate reads the active Facebook session, fills the result intent or reports
 * cancel, and finishes at once.
 */
package lt.lannerex.app.vezejas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.Session;

/**
 * Facebook sign-in, started for request 5 by Vezejas_prisijungimas and Vezejas_registracija. It
 * returns the signed-in user's userId, firstName, lastName and picture (bitmapAv), or
 * RESULT_CANCELED when nobody is signed in.
 */
public class ACTIVITY_FACEBOOK extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Session session = Session.getActiveSession();
		// Only an opened session produces data; any other state returns RESULT_CANCELED with no
		// extras.
		if (session.isOpened()) {
			Intent data = new Intent();
			data.putExtra("userId", session.getUserId());
			data.putExtra("firstName", session.getFirstName());
			data.putExtra("lastName", session.getLastName());
			data.putExtra("bitmapAv", session.getPicture());
			setResult(RESULT_OK, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		// The activity finishes in onCreate, so the result goes straight back to the caller.
		finish();
	}
}
