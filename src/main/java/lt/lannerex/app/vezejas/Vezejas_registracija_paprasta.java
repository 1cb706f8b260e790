/*
 * Shows the registration form for drivers who log in with e-mail and password, and holds the two
 * static helpers that the Facebook form also uses. On Continue, filled() checks the required
 * fields; if they pass, the tap builds an ObjDriver and toSalygos() opens the terms page with it
 * under code 1. onViewCreated sets prefs before onActivityCreated writes the navigation values,
 * and the Up handler hands those values to MainActivity.Back.
 */
package lt.lannerex.app.vezejas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;

/**
 * Registration form for drivers who log in with an e-mail and password. The filled form goes as
 * "regForm" to the terms page, whose "Sutinku" posts it.
 */
public class Vezejas_registracija_paprasta extends SherlockFragment {

	/**
	 * Five of these six fields are required; etAutomobilis, like cbTaksi, may be left empty.
	 */
	private EditText etVardas, etKodas, etTelefonas, etAutomobilis, etEmail, etSlaptazodis;
	private CheckBox cbTaksi;
	private Button bTesti;
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_registracija_paprasta, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) activity).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(3);
		((MainActivity) activity).setActionBarImage(activity.getResources().getDrawable(R.drawable.prisijungimas));
		// Assigned here, before onActivityCreated runs, which uses prefs at once.
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Activity.MODE_PRIVATE);

		etVardas = (EditText) getView().findViewById(R.id.etVardas);
		etKodas = (EditText) getView().findViewById(R.id.etKodas);
		etTelefonas = (EditText) getView().findViewById(R.id.etTelefonas);
		etAutomobilis = (EditText) getView().findViewById(R.id.etAutomobilis);
		cbTaksi = (CheckBox) getView().findViewById(R.id.cbTaksi);
		etEmail = (EditText) getView().findViewById(R.id.etEmail);
		etSlaptazodis = (EditText) getView().findViewById(R.id.etSlaptazodis);
		bTesti = (Button) getView().findViewById(R.id.bTesti);
		bTesti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unlike the Facebook form, this one also requires the e-mail and password.
				if (filled(etVardas, etKodas, etTelefonas, etEmail, etSlaptazodis)) {
					ObjDriver reg = new ObjDriver();
					reg.setName(etVardas.getText().toString());
					reg.setPhoneCode(etKodas.getText().toString());
					reg.setPhone(etTelefonas.getText().toString());
					reg.setCar(etAutomobilis.getText().toString());
					reg.setIsTaksi(cbTaksi.isChecked());
					reg.setEmail(etEmail.getText().toString());
					reg.setPassword(etSlaptazodis.getText().toString());
					// Code 1 marks an e-mail registration for the terms page.
					toSalygos(activity, reg, 1);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Needed so that the Up item reaches onOptionsItemSelected below.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		// Back and Up go to Vezejas_registracija.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 3).commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		// The menu is inflated through the activity's inflater, and the infl argument is ignored.
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both stored values default to 0 if they are missing.
		case android.R.id.home:
			((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
			break;

		default:
			break;
		}
		// Returns false in every case, so no item is reported as consumed.
		return false;
	}

	/**
	 * Marks each empty field as required and focuses the first of them. True when none is empty.
	 * A field that the form doesn't have (null) is passed over.
	 */
	static boolean filled(EditText... fields) {
		// Holds the first empty field found. It also serves as the result: it stays null only when
		// every non-null field has text.
		View focusView = null;
		for (EditText et : fields) {
			if (et == null)
				continue;
			// Clears any error left from an earlier tap, so a field that has since been filled
			// loses its mark.
			et.setError(null);
			// TextUtils.isEmpty is true only for zero length, so a field holding just spaces
			// counts as filled.
			if (TextUtils.isEmpty(et.getText())) {
				et.setError(et.getContext().getString(R.string.error_field_required));
				// Every empty field gets an error, but only the first keeps focus. For example,
				// with name and phone empty, both are marked, focus goes to the name field, and
				// the result is false.
				if (focusView == null)
					focusView = et;
			}
		}
		if (focusView != null)
			focusView.requestFocus();
		// Calling with no fields, or with null fields only, returns true.
		return focusView == null;
	}

	/**
	 * Opens the terms page with the form: 1 an e-mail registration, 2 a Facebook one. The form
	 * stays on the back stack, so the terms page's Back returns to it filled.
	 */
	static void toSalygos(SherlockFragmentActivity activity, ObjDriver reg, int paprastaArFacebook) {
		// The form travels as a Serializable in the Bundle, so ObjDriver and everything it holds
		// must be serializable.
		registracijos_salygos sal = new registracijos_salygos();
		Bundle b = new Bundle();
		b.putSerializable("regForm", reg);
		// The terms page reads this code to tell the two kinds of registration apart: 1 from the
		// e-mail form, 2 from the Facebook form.
		b.putInt("PaprastaArFacebook", paprastaArFacebook);
		sal.setArguments(b);
		// The first two animations play on the way to the terms page and the pop pair when Back
		// returns. commit() only schedules the transaction, so the terms page appears after this
		// method returns.
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
				.replace(R.id.fragment_container, sal).addToBackStack(null).commit();
	}
}
