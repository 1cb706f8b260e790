/*
 * Shows a login form, checks that both fields are filled, then posts the e-mail and password as
 * JSON to the login URL on a background task. The reply's status decides what happens next: a
 * session is stored and a driver details fetch starts, or the button is re-enabled with a message.
 * The field mAuthTask makes sure only one request is in flight; attemptLogin sets it, and
 * onPostExecute or onCancelled clears it. Shared preferences hold the navigation indices used by
 * the home button, the auth token and the login flags. When offline, the button opens a connection
 * dialog instead of sending anything.
 */
package lt.lannerex.app.vezejas;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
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
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class Vezejas_facebook_prisijungimas extends SherlockFragment{
	/**
	 * Non-null while a login request is running; attemptLogin returns early while it is set, and
	 * both completion callbacks reset it to null.
	 */
	private UserLoginTask mAuthTask = null;
	private EditText etPass, etUser;
	private ImageView ivPrisijungti;
	private CheckBox cbIsLogged;
	/**
	 * uniqId is written by the background task from the reply and read in onPostExecute, which
	 * runs after it, so it only holds a value after a reply that carried the key.
	 */
	private String sPass, sUser, uniqId;
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_paprastas_prisijungti, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		// Hides the progress spinner that attemptLogin shows while a request runs.
		activity.setSupportProgressBarIndeterminateVisibility(false);
		((MainActivity) getActivity()).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(0);
		((MainActivity) getActivity()).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// Stores navigation indices 0 and 2, which onOptionsItemSelected reads back and passes to
		// MainActivity.Back when home is pressed.
		prefs.edit().putInt(getString(R.string.navigation_kel),0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez),2).commit();

		etPass = (EditText) getView().findViewById(R.id.etPrisijungtiSlaptazodis);
		etPass.setTransformationMethod(new PasswordTransformationMethod());
		etUser = (EditText) getView().findViewById(R.id.etPrisijungtiVardas);
		ivPrisijungti = (ImageView) getView().findViewById(R.id.ivButtonPrisijungti);
		cbIsLogged = (CheckBox) getView().findViewById(R.id.cbArPrisijunges);
		ivPrisijungti.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Offline leads to the connection dialog; online disables the info item first, and
				// attemptLogin or the task's failure branches turn it back on.
				if(!AppStatus.getInstance(activity).isOnline(activity)){
					CheckingConnection();
				}
				else {
					((MainActivity) getActivity()).setInfoEnabled(false);
					attemptLogin();
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState){
		setHasOptionsMenu(true); 
		setRetainInstance(true); // a login that runs while the phone turns ends on the new activity
		super.onActivityCreated(savedInstanceState);
	}

	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0), prefs.getInt(getString(R.string.navigation_vez), 0));
			break;
		}
		// Returns false for every item, home included, so the selection is not reported as
		// consumed.
		return false;
	}


	public void attemptLogin() {
		if (mAuthTask != null) {
			return;
		}
		etUser.setError(null);
		etPass.setError(null);
		sUser = etUser.getText().toString();
		sPass = etPass.getText().toString();
		boolean cancel = false;
		View focusView = null;
		// The password is checked before the user name, so when both are empty both fields show an
		// error and focus ends on the user name, the later assignment.
		if (TextUtils.isEmpty(sPass)) {
			etPass.setError(getString(R.string.error_field_required));
			focusView = etPass;
			cancel = true;
		}
		if (TextUtils.isEmpty(sUser)) {
			etUser.setError(getString(R.string.error_field_required));
			focusView = etUser;
			cancel = true;
		} 
		if (cancel) {
			focusView.requestFocus();
			((MainActivity) getActivity()).setInfoEnabled(true);
		} else {
			// The spinner and the non-clickable button stay that way until the task's failure or
			// cancel paths restore them; the "ok" branch leaves them as they are.
			activity.setSupportProgressBarIndeterminateVisibility(true);
			ivPrisijungti.setClickable(false);
			mAuthTask = new UserLoginTask();
			// execute runs doInBackground on a worker thread and onPostExecute afterwards on the
			// UI thread.
			mAuthTask.execute((Void) null);
		}

	}

	private void CheckingConnection(){
		if(!AppStatus.getInstance(activity).isOnline(activity)){  
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(getString(R.string.no_connection))
			.setCancelable(false)
			.setNegativeButton("OK", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) {
					// If the device is still offline when OK is pressed, the dialog just closes
					// and nothing else happens.
					if(AppStatus.getInstance(activity).isOnline(activity)){
						UserAuthetication();
					}
				}
			});
			builder.setPositiveButton("Nustatymai", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id){
					startActivityForResult(new Intent(android.provider.Settings.ACTION_SETTINGS), 0);
				}
			});

			AlertDialog alert = builder.create();
			alert.show();
		}
		else{
			UserAuthetication();
		}
	}

	private void UserAuthetication(){
		SharedPreferences prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// Only when the remember_user flag is true does this start a new MainActivity and finish
		// the current one; otherwise the call does nothing.
		if(prefs.getBoolean(getString(R.string.remember_user), false)){
			Intent i = new Intent(activity, MainActivity.class);
			startActivity(i);
			activity.finish();
		}
	}

	public class UserLoginTask extends AsyncTask<Void, Void, String> {
		/**
		 * Starts empty and stays empty if any step below throws, which sends onPostExecute into
		 * its generic error branch.
		 */
		String status = "";
		@Override
		protected String doInBackground(Void... params) {

			HttpParams httpParameters = new BasicHttpParams();
			// The connection must open within 5000 ms, and each read may then wait up to 7000 ms
			// for data.
			int timeoutConnection = 5000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			int timeoutSocket = 7000;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			HttpClient client = new DefaultHttpClient(httpParameters);
			HttpPost post = new HttpPost(Config.URL_POST_LOGIN);

			post.setHeader("Content-Type", "application/json");

			JSONObject jLogin = new JSONObject();

			try {
				// The fields are read again here, not taken from sUser and sPass; those were set
				// from the same fields just before execute.
				jLogin.put("email", etUser.getText().toString());
				jLogin.put("password", etPass.getText().toString());
				Log.e("LOGIN URL", Config.URL_POST_LOGIN);
				// The request body holds the password, so only the e-mail is logged
				Log.e("LOGIN POST", jLogin.optString("email"));
				StringEntity se = new StringEntity(jLogin.toString(), "UTF-8");
				se.setContentType(new BasicHeader("Content-Type", "application/json"));


				post.setEntity(se);
				HttpResponse response = client.execute(post);
				
				HttpEntity resEntityPost = response.getEntity();
				String responseString = EntityUtils.toString(resEntityPost);
				JSONObject jResp = new JSONObject(responseString);
				Log.e("RESPONSE POST LOGIN", responseString);
				// getString throws if the reply has no status; the catch below then leaves status,
				// uniqId and the token unchanged.
				status = jResp.getString("status");
				if(jResp.has("uniqId")){
					uniqId = jResp.getString("uniqId");
				}
				if(jResp.has("authToken")){
					// The token is stored under the literal key "authToken", not under a resource
					// string like the other preferences.
					prefs.edit().putString("authToken", jResp.getString("authToken")).commit();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Reached after both success and a caught exception, so the client's connections are
			// released either way.
			client.getConnectionManager().shutdown();

			// The result is always null; onPostExecute reads the status field rather than its
			// argument.
			return null;
		}


		@Override
		protected void onPostExecute(final String success) {
			mAuthTask = null;

			// On "ok", stores uniqId, marks the user as logged in, clears first_log, and hands off
			// to AsyncGetDriverDetails with uniqId, the activity, true and 0.
			if(status.equals("ok")){
				SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.get_prefs), Context.MODE_PRIVATE);
				prefs.edit().putString(activity.getString(R.string.uniqId), uniqId).commit();
				prefs.edit().putBoolean(activity.getString(R.string.logged), true).commit();
				// Only logs the checkbox state and the remember flag; the checkbox value is not
				// saved here.
				Log.e("TAG", cbIsLogged.isChecked()+"");
				Log.e("TAG", prefs.getBoolean(activity.getString(R.string.remember_user), false) +"");
				prefs.edit().putBoolean(activity.getString(R.string.first_log), false).commit();
				AsyncGetDriverDetails getDetails = new AsyncGetDriverDetails(uniqId, activity, true, 0);
				getDetails.execute();
			}
			else if(status.equals("wrongPassw")){
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				ivPrisijungti.setClickable(true);
				Toast.makeText(activity, activity.getString(R.string.wrong_data), Toast.LENGTH_SHORT).show();
			}
			else if(status.equals("deleted")){
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				ivPrisijungti.setClickable(true);
				Toast.makeText(activity, activity.getString(R.string.this_profile_deleted), Toast.LENGTH_SHORT).show();
			}
			else {
				// The request failed or the reply was not understood: the login can be retried
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				ivPrisijungti.setClickable(true);
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onCancelled() {
			// Restores the same UI state as the failure branches of onPostExecute but shows no
			// message.
			mAuthTask = null;
			activity.setSupportProgressBarIndeterminateVisibility(false);
			((MainActivity) activity).setInfoEnabled(true);
			ivPrisijungti.setClickable(true);
		}
	}
}
