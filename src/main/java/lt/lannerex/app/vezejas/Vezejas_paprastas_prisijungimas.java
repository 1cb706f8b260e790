/*
 * Shows a sign-in form for email and password and checks it locally before starting a background
 * login. When the user taps the sign-in image, the fragment checks the connection, validates the
 * fields and starts UserLoginTask. That task posts the credentials as JSON and keeps the reply's
 * status, uniqId and authToken. On the UI thread it then either stores the account flags in shared
 * preferences and starts the profile fetch, or restores the form. A separate dialog sends a typed
 * email address through AsyncPassReminder and reports the result in a toast.
 */
package lt.lannerex.app.vezejas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.AppStatus;
import lt.lannerex.app.util.Config;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Vezejas_paprastas_prisijungimas extends SherlockFragment {

	private EditText etUser;
	private EditText etPass;
	private String sUser;
	private String sPass;
	/**
	 * Filled by UserLoginTask from the server reply and written to preferences only when the
	 * status is ok.
	 */
	private String uniqId;

	private LinearLayout llPassReminder;
	private LinearLayout mainLayout;
	private CheckBox cbIsLogged;

	/**
	 * Non-null only while a login is running, so attemptLogin can refuse to start a second one;
	 * cleared again in onPostExecute and onCancelled.
	 */
	private UserLoginTask mAuthTask = null;

	private SherlockFragmentActivity activity;
	/**
	 * Assigned in onViewCreated; the background login task also writes authToken through it, so it
	 * must be set before any login starts.
	 */
	private SharedPreferences prefs;

	private ImageView ivPrisijungti;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_paprastas_prisijungti,
				container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = this.getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		((MainActivity) getActivity()).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(0);

		((MainActivity) getActivity()).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		
		// Navigacijai issaugome, kad fragmentas yra prisijungimo vezejams
		// fragmentas
		// ir navigacija yra 2 vezejo
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs),
				Context.MODE_PRIVATE);
		// The home button handler reads these two values back, defaulting to 0, so this fragment
		// is known as position 0 and 2 in the app's navigation.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 2).commit();

		etPass = (EditText) getView().findViewById(
				R.id.etPrisijungtiSlaptazodis);
		etPass.setTransformationMethod(new PasswordTransformationMethod());

		etUser = (EditText) getView().findViewById(R.id.etPrisijungtiVardas);
		ivPrisijungti = (ImageView) getView().findViewById(
				R.id.ivButtonPrisijungti);
		llPassReminder = (LinearLayout) getView().findViewById(
				R.id.llPassReminder);
		cbIsLogged = (CheckBox) getView().findViewById(R.id.cbArPrisijunges);

		mainLayout = (LinearLayout) getView().findViewById(R.id.MainLayout);
		// Touching the background hides the soft keyboard; returning false leaves the touch
		// unconsumed so other handling still runs.
		mainLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent ev) {
				InputMethodManager in = (InputMethodManager) activity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				in.hideSoftInputFromWindow(view.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				return false;
			}
		});

		// When offline, the connection dialog is shown instead; otherwise the info control stays
		// disabled until the login fails, is rejected or is cancelled.
		ivPrisijungti.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// call AsynTask to perform network operation on separate thread

				if (!AppStatus.getInstance(activity).isOnline(activity))
					CheckingConnection();
				else {
					((MainActivity) getActivity()).setInfoEnabled(false);
					attemptLogin();
				}
			}
		});

		llPassReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LayoutInflater li = getActivity().getLayoutInflater();
				View view = li.inflate(R.layout.pass_reminder, null);
				final EditText etEmail = (EditText) view
						.findViewById(R.id.etEmail);
				// The positive button starts the reminder task with whatever was typed; an empty
				// address is not checked here and goes to the server as it is.
				AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
						.setView(view).setTitle("Įveskite El. pašto adresą")
						.setPositiveButton("Siųsti",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										new AsyncPassReminder(etEmail.getText()
												.toString()).execute();
									}
								}).setNegativeButton("Atšaukti", null);
				AlertDialog alert = dialog.create();
				alert.show();

			}
		});

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Reikalingas norint pasiekti actionbar meniu
		setHasOptionsMenu(true);
		setRetainInstance(true); // a login that runs while the phone turns ends on the new activity
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {

		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		switch (item.getItemId()) {

		// ---------------ATGAL------------
		case android.R.id.home:
			((MainActivity) this.getActivity()).Back(
					prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
			// Returns false even after handling home, so the item is not reported as consumed.
			return false;
		}

		return false;
	}

	public void attemptLogin() {
		// A second tap while a task is running is ignored.
		if (mAuthTask != null) {
			return;
		}

		// Reset errors.
		etUser.setError(null);
		etPass.setError(null);

		// Store values at the time of the login attempt.
		sUser = etUser.getText().toString();
		sPass = etPass.getText().toString();

		// Both fields are checked so both show their errors; the password is tested first, so when
		// both are empty focusView ends on etUser, the upper field.
		boolean cancel = false;
		View focusView = null;

		// Check that a password was entered.
		if (TextUtils.isEmpty(sPass)) {
			etPass.setError(getString(R.string.error_field_required));
			focusView = etPass;
			cancel = true;
		}

		// Check that an email address was entered.
		if (TextUtils.isEmpty(sUser)) {
			etUser.setError(getString(R.string.error_field_required));
			focusView = etUser;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the first
			// form field with an error.
			focusView.requestFocus();
			((MainActivity) getActivity()).setInfoEnabled(true);
		} else {
			// The spinner and a non-clickable button stay this way until onPostExecute or
			// onCancelled restores them.
			activity.setSupportProgressBarIndeterminateVisibility(true);
			ivPrisijungti.setClickable(false);
			// Show a progress spinner, and kick off a background task to
			// perform the user login attempt.
			mAuthTask = new UserLoginTask();
			mAuthTask.execute((Void) null);
		}

	}

	private void CheckingConnection() {
		// Checks the connection again, so the dialog appears only if the device is still offline
		// at this point.
		if (!AppStatus.getInstance(activity).isOnline(activity)) {

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(getString(R.string.no_connection))
					.setCancelable(false)
					.setNegativeButton("OK", new DialogInterface.OnClickListener() {
						// After the dialog, a restored connection leads to UserAuthetication,
						// which only acts for a remembered user; otherwise nothing else happens.
						public void onClick(DialogInterface dialog, int id) {
							// Pakartotinai tikriname prisijungima
							if (AppStatus.getInstance(activity).isOnline(
									activity)) {
								// Jeigu yra internetas, patikriname ar vartotojas
								// jau prisijunges
								UserAuthetication();
							}
						}
					});
			builder.setPositiveButton("Nustatymai",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							Intent i = new Intent(Settings.ACTION_SETTINGS);
							// Opens the system settings screen so the user can turn a connection
							// on; no result handling is shown here.
							startActivityForResult(i, 0);
						}
					});

			AlertDialog alert = builder.create();
			alert.show();
		} else {
			UserAuthetication();
		}
	}

	private void UserAuthetication() {
		SharedPreferences prefs = activity.getSharedPreferences(
				getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// Relaunches MainActivity and finishes the current one only when remember_user was saved
		// as true by an earlier successful login.
		if (prefs.getBoolean(getString(R.string.remember_user), false)) {
			Intent i = new Intent(activity, MainActivity.class);
			startActivity(i);
			activity.finish();
		}
	}

	public class AsyncPassReminder extends
			AsyncTask<Void, Void, Void> {
		String email;
		AsyncPostEmailReminder reminder;

		public AsyncPassReminder(String email) {
			this.email = email;
		}

		@Override
		protected Void doInBackground(Void... params) {
			reminder = new AsyncPostEmailReminder(email);
			reminder.PostData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			// Any status other than these three shows no toast at all.
			if (reminder.returnStatus().equals("ok")) {
				Toast.makeText(activity, "Slaptažodis nusiųstas",
						Toast.LENGTH_LONG).show();
			} else if (reminder.returnStatus().equals("wrongEmail")) {
				Toast.makeText(activity, "Toks e-pašto adresas neegzistuoja",
						Toast.LENGTH_LONG).show();
			} else if (reminder.returnStatus().equals("error")) {
				Toast.makeText(activity, "Serverio klaida", Toast.LENGTH_LONG)
						.show();
			}

			super.onPostExecute(result);
		}

	}

	public class UserLoginTask extends AsyncTask<Void, Void, String> {

		/**
		 * Starts empty, so a failed request, an unreadable reply or a missing status key all reach
		 * the final else branch of onPostExecute.
		 */
		String status = "";

		@Override
		protected String doInBackground(Void... params) {

			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Config.URL_POST_LOGIN);
			post.setHeader("Content-Type", "application/json");
			JSONObject jLogin = new JSONObject();
			try {
				// The JSON body takes the fields' text as it is when the request runs, not the
				// sUser and sPass copies.
				jLogin.put("email", etUser.getText().toString());
				jLogin.put("password", etPass.getText().toString());
				Log.e("LOGIN URL", Config.URL_POST_LOGIN);
				StringEntity se = new StringEntity(jLogin.toString(), "UTF-8");
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				post.setEntity(se);

				HttpResponse response = client.execute(post);
				HttpEntity resEntityPost = response.getEntity();
				final String responseString = EntityUtils
						.toString(resEntityPost);
				JSONObject jResp = new JSONObject(responseString);
				status = jResp.getString("status");
				// If the reply has no uniqId, the field keeps its earlier value, which may be null
				// on a first login.
				if (jResp.has("uniqId"))
					uniqId = jResp.getString("uniqId");
				if(jResp.has("authToken"))
					prefs.edit()
							.putString("authToken",
									jResp.getString("authToken")).commit();

			} catch (Exception e) {
				e.printStackTrace();
			}
			// Placed after the try block, so the connection manager is shut down whether the
			// request succeeded or threw.
			client.getConnectionManager().shutdown();

			// The result is always null; the outcome travels only through the status field.
			return null;
		}

		@Override
		protected void onPostExecute(final String success) {
			// Cleared first so that any branch below leaves the form able to start a new attempt.
			mAuthTask = null;
			if (status.equals("ok")) {
				SharedPreferences prefs = activity.getSharedPreferences(
						activity.getString(R.string.get_prefs), Context.MODE_PRIVATE);
				prefs.edit().putString(activity.getString(R.string.email), sUser)
						.commit();
				prefs.edit().putString(activity.getString(R.string.uniqId), uniqId)
						.commit();
				prefs.edit().putBoolean(activity.getString(R.string.logged), true)
						.commit(); // prisijungta
				// The checkbox decides whether UserAuthetication will later restart MainActivity
				// for this account without a new login.
				prefs.edit()
						.putBoolean(activity.getString(R.string.remember_user),
								cbIsLogged.isChecked()).commit();
				Log.e("TAG", cbIsLogged.isChecked() + "");
				Log.e("TAG", prefs.getBoolean(activity.getString(R.string.remember_user),
						false) + "");
				prefs.edit().putBoolean(activity.getString(R.string.first_log), false)
						.commit();

				// Gauname profilio informacija
				AsyncGetDriverDetails getDetails = new AsyncGetDriverDetails(
						uniqId, activity, true, 0);
				getDetails.execute();

			} else if (status.equals("wrongPassw")) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				ivPrisijungti.setClickable(true);
				Toast.makeText(activity, activity.getString(R.string.wrong_data),
						Toast.LENGTH_SHORT).show();
			} else if (status.equals("deleted")) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				ivPrisijungti.setClickable(true);
				Toast.makeText(activity,
						activity.getString(R.string.this_profile_deleted),
						Toast.LENGTH_SHORT).show();
			} else {
				// The request failed or the reply was not understood: the login can be retried
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				ivPrisijungti.setClickable(true);
				Toast.makeText(activity, activity.getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the same UI state as the failure branches of onPostExecute, without showing
			// a toast.
			mAuthTask = null;
			activity.setSupportProgressBarIndeterminateVisibility(false);
			((MainActivity) activity).setInfoEnabled(true);
			ivPrisijungti.setClickable(true);
		}
	}

}
