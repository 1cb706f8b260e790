/*
 * A driver screen that fills a form from MainActivity.objDriver. On save it writes the edits into
 * a clone and sends the clone with Async_Update_Profile on a background task. While saving, the
 * Back key and Up are held, the save button is disabled and progress is shown. On an ok answer the
 * clone becomes the shared driver and the screen steps back; otherwise a toast reports the error.
 * Delete asks for confirmation, and on ok it clears the stored login and the shared driver.
 */
package lt.lannerex.app.vezejas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;

/**
 * Edits the profile of a driver registered with an e-mail (update_user, requestType "edit") or
 * deletes it. An empty password field keeps the password.
 */
public class Vezejas_redaguoti_profili extends SherlockFragment {

	private EditText etVardas, etKodas, etTelefonas, etAutomobilis, etEmail, etSlaptazodis;
	private CheckBox cbTaksi;
	private Button ivSaugoti, bIstrinti;
	/**
	 * At first this is the shared driver itself. Each save replaces it with a clone, which the
	 * background task then reads.
	 */
	private ObjDriver objDriver;
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_redaguoti_profili, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) activity).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(5);
		((MainActivity) activity).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// The shared logged-in driver; here it is only read, to fill the form.
		objDriver = MainActivity.objDriver;

		etVardas = (EditText) getView().findViewById(R.id.etVardas);
		etKodas = (EditText) getView().findViewById(R.id.etKodas);
		etTelefonas = (EditText) getView().findViewById(R.id.etTelefonas);
		etAutomobilis = (EditText) getView().findViewById(R.id.etAutomobilis);
		cbTaksi = (CheckBox) getView().findViewById(R.id.cbTaksi);
		etEmail = (EditText) getView().findViewById(R.id.etEmail);
		etSlaptazodis = (EditText) getView().findViewById(R.id.etSlaptazodis);
		ivSaugoti = (Button) getView().findViewById(R.id.ivButtonIssaugoti);
		bIstrinti = (Button) getView().findViewById(R.id.bIstrinti);

		etVardas.setText(objDriver.getName());
		etKodas.setText(objDriver.getPhoneCode());
		etTelefonas.setText(objDriver.getPhone());
		etAutomobilis.setText(objDriver.getCar());
		cbTaksi.setChecked(objDriver.getIsTaksi());
		if (etEmail != null) // the Facebook form has no e-mail or password
			etEmail.setText(objDriver.getEmail());

		ivSaugoti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// etEmail is passed even when it is null, which is the case on the Facebook form.
				if (Vezejas_registracija_paprasta.filled(etVardas, etKodas, etTelefonas, etEmail)) {
					// The form goes into a copy: the driver shown changes only when update_user answers ok.
					objDriver = MainActivity.objDriver.clone();
					objDriver.setName(etVardas.getText().toString());
					objDriver.setPhoneCode(etKodas.getText().toString());
					objDriver.setPhone(etTelefonas.getText().toString());
					objDriver.setCar(etAutomobilis.getText().toString());
					objDriver.setIsTaksi(cbTaksi.isChecked());
					if (etEmail != null) {
						objDriver.setEmail(etEmail.getText().toString());
						String pass = etSlaptazodis.getText().toString();
						// A password of length 0 becomes null, not an empty string.
						objDriver.setPassword(pass.length() > 0 ? pass : null);
					}
					// Holds the Back key and Up until the answer arrives; AsyncSaugoti turns them
					// back on.
					MainActivity.back = false;
					// Disabled so a second tap cannot start a second save at the same time.
					ivSaugoti.setEnabled(false);
					activity.setSupportProgressBarIndeterminateVisibility(true);
					// The task reads the outer objDriver, the clone built just above.
					new AsyncSaugoti().execute();
				}
			}
		});

		bIstrinti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteProfile(activity);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		// Back and Up go to Vezejas_pirmas.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		// Each value is written in its own commit after the activity is created.
		prefs.edit().putInt(getString(R.string.navigation_vez), 5).commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
			break;

		default:
			break;
		}
		// The result is false even after Up has been handled.
		return false;
	}

	/**
	 * Asks to confirm, then deletes the driver's profile. Once deleted, the driver is logged out
	 * and Async_Delete_Profile shows the home screen.
	 */
	private static void deleteProfile(final SherlockFragmentActivity activity) {
		// Being static, this holds no reference to the fragment and works only through the
		// activity passed in.
		new AlertDialog.Builder(activity)
				.setMessage(activity.getString(R.string.really_delete_profile))
				.setNegativeButton("Atšaukti", null)
				.setPositiveButton("Taip", new DialogInterface.OnClickListener() {
					// Only the positive button deletes; the negative one just closes the dialog.
					public void onClick(DialogInterface dialog, int id) {
						// The id is read when the user confirms, from the driver that is logged in
						// at that moment.
						new Async_Delete_Profile(MainActivity.objDriver.getUniqId(), activity) {
							@Override
							protected void onPostExecute(String success) {
								// The status is checked in onPostExecute, on the main thread.
								if ("ok".equals(returnStatus())) {
									activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE).edit()
											.remove(activity.getString(R.string.logged))
											.remove(activity.getString(R.string.first_log))
											.remove(activity.getString(R.string.remember_user)).commit();
									// The driver is cleared before super.onPostExecute runs, so
									// the screen it opens sees no logged-in driver.
									MainActivity.objDriver = null;
								}
								super.onPostExecute(success);
							}
						}.execute();
					}
				}).show();
	}

	/**
	 * Runs the update on a background thread and handles the answer on the main thread.
	 */
	private class AsyncSaugoti extends AsyncTask<Void, Void, Void> {
		Async_Update_Profile update;

		@Override
		protected Void doInBackground(Void... params) {
			// PostData runs synchronously on this thread; update keeps the status for
			// onPostExecute.
			update = new Async_Update_Profile(objDriver, activity);
			update.PostData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The Back key, the progress and the button are restored on both outcomes, before the
			// result is checked.
			MainActivity.back = true;
			activity.setSupportProgressBarIndeterminateVisibility(false);
			ivSaugoti.setEnabled(true);
			// Only the exact answer "ok" counts as success.
			if ("ok".equals(update.returnStatus())) {
				// Only now does the edited copy replace the shared driver; on failure
				// MainActivity.objDriver stays as it was.
				MainActivity.objDriver = objDriver;
				((MainActivity) activity).Back(prefs.getInt(activity.getString(R.string.navigation_kel), 0),
						prefs.getInt(activity.getString(R.string.navigation_vez), 0));
			} else {
				// On failure the form stays filled, so the user can save again.
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
