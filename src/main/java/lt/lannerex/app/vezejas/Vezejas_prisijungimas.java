/*
 * Runs the driver login screen, where a registration link and a plain-login image each swap a new
 * fragment into fragment_container. A Facebook image starts ACTIVITY_FACEBOOK for a result when
 * AppStatus reports a connection, and swaps in Keleivis_Vezejas when it does not. An OK result
 * that carries a userId starts UserLoginTask, which posts the id as JSON to Config.URL_POST_LOGIN
 * on a worker thread and fills the task's status and uniqId fields. onPostExecute then branches on
 * status: "ok" saves login flags and hands over to AsyncGetDriverDetails, and any other status
 * hides the spinner and shows a toast.
 */
package lt.lannerex.app.vezejas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.facebook.Session;

import lt.lannerex.app.Keleivis_Vezejas;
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

public class Vezejas_prisijungimas extends SherlockFragment {

	private ImageView ivPaprastasPrisijungimas;
	private ImageView ivFacebookPrisijungimas;

	/**
	 * Cached in onViewCreated. The click listeners, onActivityResult, onCreateOptionsMenu and the
	 * task callbacks all dereference it, so they depend on the view having been created first.
	 */
	private SherlockFragmentActivity activity;
	/**
	 * Opened in onViewCreated. It holds the navigation keys read by the home button and the
	 * authToken written by UserLoginTask.
	 */
	private SharedPreferences prefs;
	private TextView tvRegistracija;
	/**
	 * Set only from the result extra in onActivityResult, then read on the worker thread by
	 * UserLoginTask.doInBackground.
	 */
	private String userId;
	private String authToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.vezejas_prisijungti, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		activity = getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(0);
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs),
				Activity.MODE_PRIVATE);
		// MainActivity.Back later reads these two keys, so writing 0 and 1 here records this
		// screen as the current place. commit() writes synchronously on the main thread.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 1).commit();
		((MainActivity) getActivity()).setActionBarImage(activity
				.getResources().getDrawable(R.drawable.prisijungimas));

		tvRegistracija = (TextView) getView()
				.findViewById(R.id.tvRegistruotis);
		tvRegistracija.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vezejas_registracija vez = new Vezejas_registracija();
				activity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit,
								R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragment_container, vez).commit();
			}
		});

		ivPaprastasPrisijungimas = (ImageView) getView().findViewById(
				R.id.ivPrisijungtiPaprastas);
		ivPaprastasPrisijungimas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Vezejas_paprastas_prisijungimas vez = new Vezejas_paprastas_prisijungimas();
				activity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit,
								R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragment_container, vez).commit();
			}
		});

		ivFacebookPrisijungimas = (ImageView) getView().findViewById(
				R.id.ivPrisijungtiFacebook);
		ivFacebookPrisijungimas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The connectivity check guards only the Facebook route. The other two buttons
				// open their fragments without it.
				if (new AppStatus().isOnline(activity)) {
					Intent i = new Intent(activity, ACTIVITY_FACEBOOK.class);
					// Request code 5 must match the check in onActivityResult. The spinner
					// switched on just after this call is switched off again in every branch of
					// that method.
					startActivityForResult(i, 5);
					activity.setSupportProgressBarIndeterminateVisibility(true);
				} else {
					Keleivis_Vezejas kel = new Keleivis_Vezejas();
					activity.getSupportFragmentManager().beginTransaction()
							.replace(R.id.fragment_container, kel).commit();
				}

			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to the active Facebook session before this fragment looks at
		// it, whatever the request code.
		Session.getActiveSession().onActivityResult(activity, requestCode,
				resultCode, data);
		// A cancelled result, or any other request code, only hides the spinner.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			activity.setSupportProgressBarIndeterminateVisibility(false);
			userId = data.getStringExtra("userId");

			// Without a userId, no network call is made and only the error toast appears.
			if (userId != null) {
				UserLoginTask user = new UserLoginTask();
				user.execute();
				// The spinner stays on until onPostExecute takes a non-ok branch. On "ok" it is
				// left on for AsyncGetDriverDetails.
				activity.setSupportProgressBarIndeterminateVisibility(true);
			} else {
				Toast.makeText(activity, getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			}

		} else {
			activity.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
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
		switch (item.getItemId()) {
		case android.R.id.home:
			((MainActivity) getActivity()).Back(prefs.getInt(
					getString(R.string.navigation_kel), 0), prefs.getInt(
					getString(R.string.navigation_vez), 0));
			break;

		default:
			break;
		}
		// Returning false lets normal menu handling go on after the home case has called Back.
		return false;
	}

	/**
	 * Posts the Facebook id to the login endpoint and turns the server's status string into UI and
	 * preference changes. The result is passed through the status and uniqId fields rather than
	 * through the return value.
	 */
	public class UserLoginTask extends AsyncTask<Void, Void, String> {
		/**
		 * Both start empty. If anything fails before the reply is parsed, status stays "" and
		 * onPostExecute falls through to its final error branch.
		 */
		String status = "";
		String uniqId = "";

		@Override
		protected String doInBackground(Void... params) {
			HttpClient client = new DefaultHttpClient();
			HttpPost post = new HttpPost(Config.URL_POST_LOGIN);
			// The JSON content type is set both as a request header and on the entity itself.
			post.setHeader("Content-Type", "application/json");
			JSONObject jLogin = new JSONObject();
			try {
				jLogin.put("facebookID", userId);
				Log.e("LOGIN URL", Config.URL_POST_LOGIN);
				Log.e("LOGIN POST", jLogin.toString());
				StringEntity se = new StringEntity(jLogin.toString());
				se.setContentType(new BasicHeader(HTTP.CONTENT_TYPE,
						"application/json"));
				post.setEntity(se);
				HttpResponse response = client.execute(post);
				HttpEntity resEntityPost = response.getEntity();
				String responseString = EntityUtils.toString(resEntityPost);
				JSONObject jResp = new JSONObject(responseString);
				// getString throws if "status" is missing. The catch below swallows that, so
				// status keeps its earlier value.
				status = jResp.getString("status");
				// uniqId is optional in the reply. If it is absent, it stays "" and that empty
				// value is what gets saved on "ok".
				if (jResp.has("uniqId")) {
					uniqId = jResp.getString("uniqId");
				}
				if (jResp.has("authToken")) {
					// This write happens on the worker thread under the literal key "authToken",
					// while every other key in this file comes from string resources.
					prefs.edit()
							.putString("authToken", jResp.getString("authToken"))
							.commit();
				}
			} catch (Exception e) {
				// Network, encoding and JSON failures all end here alike, with only a stack trace.
				// Control then continues to the shutdown below.
				e.printStackTrace();
			}
			// This line sits outside the try, so the connection manager is released on success and
			// on failure.
			client.getConnectionManager().shutdown();

			// The return value is always null. onPostExecute ignores its parameter and reads the
			// status field instead.
			return null;
		}

		@Override
		protected void onPostExecute(final String success) {

			// status is never null, because it is initialised to "", so equals cannot throw here.
			if (status.equals("ok")) {
				// This local shadows the field but opens the same preference file by name.
				SharedPreferences prefs = activity.getSharedPreferences(
						activity.getString(R.string.get_prefs), Activity.MODE_PRIVATE);
				prefs.edit().putString(activity.getString(R.string.uniqId), uniqId)
						.commit();
				prefs.edit().putBoolean(activity.getString(R.string.logged), true)
						.commit();
				prefs.edit()
						.putBoolean(activity.getString(R.string.remember_user), true)
						.commit();
				Log.e("TAG",
						""
								+ prefs.getBoolean(
										activity.getString(R.string.remember_user),
										false));
				prefs.edit().putBoolean(activity.getString(R.string.first_log), false)
						.commit();

				// The saved uniqId is handed on with the arguments true and 0. The flow continues
				// in AsyncGetDriverDetails with the spinner still showing.
				AsyncGetDriverDetails getDetails = new AsyncGetDriverDetails(
						uniqId, activity, true, 0);
				getDetails.execute();

			} else if (status.equals("wrongFacebook")) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				// Shows a fixed inline message rather than a string resource.
				Toast.makeText(activity, "Pirmiausia u\u017esiregistruokite",
						Toast.LENGTH_SHORT).show();
			} else if (status.equals("deleted")) {
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				Toast.makeText(activity,
						activity.getString(R.string.this_profile_deleted),
						Toast.LENGTH_SHORT).show();
			} else {
				// The request failed or the reply was not understood
				activity.setSupportProgressBarIndeterminateVisibility(false);
				((MainActivity) activity).setInfoEnabled(true);
				Toast.makeText(activity, activity.getString(R.string.error),
						Toast.LENGTH_SHORT).show();
			}

		}
	}
}
