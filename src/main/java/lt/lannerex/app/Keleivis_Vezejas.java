/*
 * Shows a start fragment with two image buttons. One replaces the fragment container with
 * Keleivis_pirmas; the other opens Vezejas_pirmas or Vezejas_prisijungimas, depending on the
 * remember preference. On view creation it resets both navigation values to 0, toasts if GPS is
 * off, requests a GCM registration id when none is stored, and fetches settings in the background
 * when online. For a remembered user on first login it disables both buttons and the info action,
 * then UserTask loads driver details and re-enables them when done.
 */
package lt.lannerex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import lt.lannerex.app.keleivis.Keleivis_pirmas;
import lt.lannerex.app.util.AppStatus;
import lt.lannerex.app.util.Config;
import lt.lannerex.app.vezejas.Async_Settings;
import lt.lannerex.app.vezejas.GetDriverDetailsNoAsync;
import lt.lannerex.app.vezejas.Vezejas_pirmas;
import lt.lannerex.app.vezejas.Vezejas_prisijungimas;

public class Keleivis_Vezejas extends SherlockFragment {

	private ImageView ivVezejas, ivKeleivis;
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;
	private View contentView;
	private GoogleCloudMessaging gcm;
	/**
	 * Read once in onViewCreated; firstLog defaults to true and remember to false.
	 */
	private boolean firstLog, remember;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.keleivis_vezejas, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		// MainActivity.back is a static flag. This screen sets it true when idle and false
		// whenever it navigates away or starts a login load.
		MainActivity.back = true;
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 0).commit();
		firstLog = prefs.getBoolean(getString(R.string.first_log), true);
		remember = prefs.getBoolean(getString(R.string.remember_user), false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		((MainActivity) activity).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		((MainActivity) activity).setInfoScroll(1);
		activity.setSupportProgressBarIndeterminateVisibility(false);
		ivVezejas = (ImageView) getView().findViewById(R.id.ivVezejas);
		ivKeleivis = (ImageView) getView().findViewById(R.id.ivKeleivis);
		contentView = getView().findViewById(R.layout.keleivis_vezejas);
		
		// A disabled GPS provider only triggers a toast; nothing else here depends on it.
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                     Toast.makeText(activity, "Aktyvuokite GPS", Toast.LENGTH_SHORT).show();
                }
            });
        }
        
		// "noValue" is the default that marks no stored registration id, which starts a
		// registration.
		if (prefs.getString("regId", "noValue").equals("noValue")) {
			getRegId();
		}
		onClickListeners();
		FirstAppOpen();
		if (new AppStatus().isOnline(getActivity())) {
			new AsyncSettings().execute();
		}
	}
	
	/**
	 * Runs at most once per stored first_log flag. The flag is cleared before the task starts, so
	 * later opens skip the load, and offline opens skip it without clearing the flag.
	 */
	private void FirstAppOpen(){
		Log.e("TAGAS", " firstLog: " + firstLog + " remember: " + remember);
				if (new AppStatus().isOnline(activity)) {
					if (remember && firstLog) {
						MainActivity.back = false;
						ivVezejas.setEnabled(false);
						ivKeleivis.setEnabled(false);
						((MainActivity) getActivity()).setInfoEnabled(false);
						prefs.edit().putBoolean(getString(R.string.first_log), false).commit();
						UserTask get = new UserTask();
						get.execute();
						activity.setSupportProgressBarIndeterminateVisibility(true);
					}
				}
	}

	private void onClickListeners() {
		ivVezejas.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Fragment vez;
				// A remembered user goes straight to Vezejas_pirmas, and only that branch clears
				// MainActivity.back; otherwise Vezejas_prisijungimas opens.
				if (remember) {
					MainActivity.back = false;
					vez = new Vezejas_pirmas();
					activity.getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
							.replace(R.id.fragment_container, vez).commit();
				} else {
					vez = new Vezejas_prisijungimas();
					activity.getSupportFragmentManager().beginTransaction()
							.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
							.replace(R.id.fragment_container, vez).commit();
				}
			}
		});

		ivKeleivis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.back = false;
				Fragment kel = new Keleivis_pirmas();
				activity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragment_container, kel).commit();
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item) {
		// Has no cases and returns true for every item, consuming each selection.
		Log.e("TAGAS", "SPAUSTI");
		switch (item.getItemId()) {

		}
		return true;
	}
	
	/**
	 * Fetches driver details for the stored uniqId, which is empty if absent, on a background
	 * thread. onPostExecute undoes everything FirstAppOpen disabled, including the progress
	 * indicator.
	 */
	public class UserTask extends AsyncTask<Void, Void, String> {
		GetDriverDetailsNoAsync get;

		@Override
		protected String doInBackground(Void... params) {
			String id = prefs.getString(getString(R.string.uniqId), "");
			get = new GetDriverDetailsNoAsync(id, activity);
			get.getDetails();
			return null;

		}

		@Override
		protected void onPostExecute(String success) {
			ivVezejas.setEnabled(true);
			ivKeleivis.setEnabled(true);
			MainActivity.back = true;
			((MainActivity) activity).setInfoEnabled(true);
			activity.setSupportProgressBarIndeterminateVisibility(false);
		}
	}

	/**
	 * Registers with GCM using Config.PROJECT_NUMBER. On IOException regId stays null and the
	 * error text is ignored. Storing a null string through SharedPreferences removes the key, so
	 * the next onViewCreated sees "noValue" and retries.
	 */
	public void getRegId() {
		new AsyncTask<Void, Void, String>() {
			private String regId;

			@Override
			protected String doInBackground(Void... params) {
				String msg = "";
				try {
					// The GoogleCloudMessaging instance is kept in a field and reused by later
					// registrations.
					if (gcm == null) {
						gcm = GoogleCloudMessaging.getInstance(activity);
					}
					regId = gcm.register(Config.PROJECT_NUMBER);
				} catch (IOException ex) {
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(String msg) {
				prefs.edit().putString("regId", regId).commit();
			}
		}.execute(null, null, null);
	}

	/**
	 * Runs Async_Settings.getSettings off the UI thread and does not handle any result.
	 */
	public class AsyncSettings extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			Async_Settings set = new Async_Settings();
			set.getSettings();
			return null;
		}
	}

}
