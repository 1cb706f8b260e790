/*
 * Shows the registration terms in a WebView and waits for the user to agree or refuse. The
 * arguments must carry the filled ObjDriver under "regForm". Agreeing runs AsyncPostRegData, which
 * sends that form through Async_Post_Reg_Form on a worker thread. On "ok", it saves the returned
 * uniqId and login flags and continues with AsyncGetDriverDetails. Refusing reports status through
 * the static MainActivity.objDriver if one exists, clears the login flags and goes back.
 */
package lt.lannerex.app.vezejas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;

public class registracijos_salygos extends SherlockFragment {

	private Button bSutinku;
	private Button bNesutinku;
	private WebView webView;
	private ObjDriver reg;
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;
	private int FbArPapr=0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.registracijos_salygos, container,
				false);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// getArguments() must be set by whoever creates this fragment, and must hold a
		// Serializable ObjDriver under "regForm".
		reg = (ObjDriver) this.getArguments().getSerializable("regForm");
		((MainActivity) getActivity()).setActionBarImage(activity.getResources().getDrawable(R.drawable.prisijungimas));
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs),
				Activity.MODE_PRIVATE);
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		// The value 6 marks this screen for the navigation keys that Back reads.
		prefs.edit().putInt(getString(R.string.navigation_vez), 6).commit();
		
		FbArPapr=getArguments().getInt("PaprastaArFacebook");

		webView = (WebView) getView().findViewById(R.id.webview);
		bSutinku = (Button) getView().findViewById(R.id.bSutinku);
		bNesutinku = (Button) getView().findViewById(R.id.bNesutinku);

		// Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getString(R.string.urlWebView));

		bSutinku.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The spinner stays on until onPostExecute takes a failure branch, or
				// AsyncGetDriverDetails takes over on "ok".
				activity.setSupportProgressBarIndeterminateVisibility(true);
				new AsyncPostRegData().execute();

			}

			
		});

		bNesutinku.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AsyncShutDown shut = new AsyncShutDown();
				// AsyncShutDown runs only when the static MainActivity.objDriver is set. It clears
				// that field itself on the worker thread.
				if (MainActivity.objDriver != null) shut.execute();
				// The three flags are removed, not set to false, so later reads fall back to their
				// defaults. Back(0, 3) then runs straight away, without waiting for AsyncShutDown.
				prefs.edit().remove(getString(R.string.logged)).commit();
				prefs.edit().remove(getString(R.string.first_log)).commit();
				prefs.edit().remove(getString(R.string.remember_user))
						.commit();

					((MainActivity) getActivity()).Back(0, 3);
				

			}
		});

	}
	
	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		setRetainInstance(true); // a registration that runs while the phone turns ends on the new activity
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
			((MainActivity) getActivity()).Back( prefs.getInt(getString(R.string.navigation_kel), 0)
					, prefs.getInt(getString(R.string.navigation_vez), 0));
			break;

		default:
			break;
		}
		return false;
	}

	private class AsyncPostRegData extends AsyncTask<Void, Void, Void> {
		/**
		 * Created inside doInBackground and read in onPostExecute. PostData runs synchronously on
		 * the worker thread, so its status is ready when onPostExecute reads it.
		 */
		Async_Post_Reg_Form post_reg;
		@Override
		protected Void doInBackground(Void... params) {
			post_reg = new Async_Post_Reg_Form(reg, activity);
			post_reg.PostData();
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Comparing from the literal keeps a null status safe. Null, or any unknown value,
			// reaches the final generic error branch.
			if ("ok".equals(post_reg.getStatus()))
			{
				
				// The uniqId saved here is the same value passed on to AsyncGetDriverDetails just
				// below.
				prefs.edit().putString(activity.getString(R.string.uniqId), post_reg.getUniqId()).commit();
				prefs.edit().putBoolean(activity.getString(R.string.remember_user), true)
				.commit();
				prefs.edit().putBoolean(activity.getString(R.string.first_log), false)
						.commit();
				AsyncGetDriverDetails get = new AsyncGetDriverDetails(
						post_reg.getUniqId(), activity, true, 0);
				get.execute();
				}
				 else if("error".equals(post_reg.getStatus())) {
					// A server status of "error" is reported as the user_exists message, not as
					// the generic error.
					Toast.makeText(
							activity,
							activity.getString(R.string.user_exists),
							Toast.LENGTH_SHORT).show();
					activity.setSupportProgressBarIndeterminateVisibility(false);
					((MainActivity)activity).setInfoEnabled(true);
				 }
				 else {
					// The request failed or the reply was not understood
					Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
					activity.setSupportProgressBarIndeterminateVisibility(false);
					((MainActivity)activity).setInfoEnabled(true);
				 }
	super.onPostExecute(result);
		}
	}
	
	  public class AsyncShutDown extends AsyncTask<Void, Void, Void>{

			@Override
			protected Void doInBackground(Void... params) {
				// The driver object is captured here, and then the static field is cleared after
				// PostData returns, whatever its outcome.
				Async_Driver_Status stat = new Async_Driver_Status(MainActivity.objDriver, activity);
				stat.PostData();
				
				MainActivity.objDriver = null;
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
		}
}
