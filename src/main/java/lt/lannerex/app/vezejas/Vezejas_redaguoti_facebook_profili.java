/*
 * Reuses all of Vezejas_redaguoti_profili's behavior with only the layout swapped. That layout
 * lacks etEmail, so the parent's null checks skip e-mail and password.
 */
package lt.lannerex.app.vezejas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import lt.lannerex.app.R;

/**
 * Edits the profile of a driver registered with Facebook (update_user, requestType "edit") or
 * deletes it. Such a driver has no e-mail or password to edit: its form leaves them out.
 */
public class Vezejas_redaguoti_facebook_profili extends Vezejas_redaguoti_profili {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_redaguoti_facebook_profili, container, false);
	}
}
