package lt.lannerex.app.vezejas;

import android.content.Context;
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
 * Edits the profile of a driver registered with Facebook (update_user, requestType "edit") or
 * deletes it. Such a driver has no e-mail or password to edit.
 */
public class Vezejas_redaguoti_facebook_profili extends SherlockFragment {

	private EditText etVardas, etKodas, etTelefonas, etAutomobilis;
	private CheckBox cbTaksi;
	private Button ivSaugoti, bIstrinti;
	private ObjDriver objDriver;
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_redaguoti_facebook_profili, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) activity).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(4);
		((MainActivity) activity).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		objDriver = MainActivity.objDriver;

		etVardas = (EditText) getView().findViewById(R.id.etVardas);
		etKodas = (EditText) getView().findViewById(R.id.etKodas);
		etTelefonas = (EditText) getView().findViewById(R.id.etTelefonas);
		etAutomobilis = (EditText) getView().findViewById(R.id.etAutomobilis);
		cbTaksi = (CheckBox) getView().findViewById(R.id.cbTaksi);
		ivSaugoti = (Button) getView().findViewById(R.id.ivButtonIssaugoti);
		bIstrinti = (Button) getView().findViewById(R.id.bIstrinti);

		etVardas.setText(objDriver.getName());
		etKodas.setText(objDriver.getPhoneCode());
		etTelefonas.setText(objDriver.getPhone());
		etAutomobilis.setText(objDriver.getCar());
		cbTaksi.setChecked(objDriver.getIsTaksi());

		ivSaugoti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Vezejas_registracija_paprasta.filled(etVardas, etKodas, etTelefonas)) {
					objDriver.setName(etVardas.getText().toString());
					objDriver.setPhoneCode(etKodas.getText().toString());
					objDriver.setPhone(etTelefonas.getText().toString());
					objDriver.setCar(etAutomobilis.getText().toString());
					objDriver.setIsTaksi(cbTaksi.isChecked());
					MainActivity.back = false;
					ivSaugoti.setEnabled(false);
					activity.setSupportProgressBarIndeterminateVisibility(true);
					new AsyncSaugoti().execute();
				}
			}
		});

		bIstrinti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vezejas_redaguoti_profili.deleteProfile(activity);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		// Back and Up go to Vezejas_pirmas.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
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
		return false;
	}

	private class AsyncSaugoti extends AsyncTask<Void, Void, Void> {
		Async_Update_Profile update;

		@Override
		protected Void doInBackground(Void... params) {
			update = new Async_Update_Profile(objDriver, activity);
			update.PostData();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			MainActivity.back = true;
			activity.setSupportProgressBarIndeterminateVisibility(false);
			ivSaugoti.setEnabled(true);
			if ("ok".equals(update.returnStatus())) {
				((MainActivity) activity).Back(prefs.getInt(activity.getString(R.string.navigation_kel), 0),
						prefs.getInt(activity.getString(R.string.navigation_vez), 0));
			} else {
				Toast.makeText(activity, activity.getString(R.string.error), Toast.LENGTH_SHORT).show();
			}
			super.onPostExecute(result);
		}
	}
}
