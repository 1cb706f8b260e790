/*
 * Shows the registration form for a driver who came in through Facebook, pre-filled with the
 * picture and name passed in the fragment arguments, and on Continue hands the filled ObjDriver to
 * the terms page with code 2. The required-field check and the move to the terms page are the
 * static helpers of Vezejas_registracija_paprasta. onViewCreated sets prefs before
 * onActivityCreated writes the two navigation values, and the Up handler later reads those values
 * back for MainActivity.Back.
 */
package lt.lannerex.app.vezejas;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;

/**
 * Registration form for a driver signed in with Facebook (arguments lastName, firstName,
 * bitmapAv, userId from Vezejas_registracija). The Facebook picture is sent as the driver's
 * image; the filled form goes to the terms page as "regForm".
 */
public class Vezejas_registracija_facebook extends SherlockFragment {

	/**
	 * Only etVardas, etKodas and etTelefonas are required; etAutomobilis and cbTaksi may stay
	 * empty or unticked. etVardas starts out pre-filled from the arguments.
	 */
	private EditText etVardas, etKodas, etTelefonas, etAutomobilis;
	private CheckBox cbTaksi;
	private ImageView ivAvatar;
	private Button bTesti;
	/**
	 * Kept from the arguments so that the click handler can put the Facebook id and picture on the
	 * ObjDriver it builds.
	 */
	private Bitmap bitmapAv;
	private String userId;
	/**
	 * Assigned in onViewCreated, which runs before onActivityCreated, so the commits there and the
	 * Up handler always find it set.
	 */
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_registracija_facebook, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) activity).setInfoEnabled(true);
		((MainActivity) activity).setInfoScroll(4);
		((MainActivity) activity).setActionBarImage(activity.getResources().getDrawable(R.drawable.prisijungimas));
		// The same private preferences file that Vezejas_registracija_paprasta uses, so both forms
		// store their navigation values in one place.
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Activity.MODE_PRIVATE);

		// getArguments() must not be null, since the casts and getString calls here would
		// otherwise throw. The picture comes in as a Parcelable Bitmap.
		bitmapAv = (Bitmap) getArguments().getParcelable("bitmapAv");
		userId = getArguments().getString("userId");

		etVardas = (EditText) getView().findViewById(R.id.etVardas);
		etKodas = (EditText) getView().findViewById(R.id.etKodas);
		etTelefonas = (EditText) getView().findViewById(R.id.etTelefonas);
		etAutomobilis = (EditText) getView().findViewById(R.id.etAutomobilis);
		cbTaksi = (CheckBox) getView().findViewById(R.id.cbTaksi);
		ivAvatar = (ImageView) getView().findViewById(R.id.ivAvatar);
		bTesti = (Button) getView().findViewById(R.id.bTesti);

		ivAvatar.setImageBitmap(bitmapAv);
		// If either name argument is missing, string concatenation writes the word "null" into the
		// field, so the check in the click handler would not catch it.
		etVardas.setText(getArguments().getString("firstName") + " " + getArguments().getString("lastName"));

		bTesti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// There is no e-mail or password field here; the Facebook id stands in for the
				// login.
				if (Vezejas_registracija_paprasta.filled(etVardas, etKodas, etTelefonas)) {
					ObjDriver reg = new ObjDriver();
					// These three setters are what set this registration apart from the e-mail
					// one, which sets email and password instead.
					reg.setUseFbReg(true);
					reg.setFacebookId(userId);
					reg.setCustImage(bitmapAv);
					reg.setName(etVardas.getText().toString());
					reg.setPhoneCode(etKodas.getText().toString());
					reg.setPhone(etTelefonas.getText().toString());
					reg.setCar(etAutomobilis.getText().toString());
					reg.setIsTaksi(cbTaksi.isChecked());
					// Code 2 tells the terms page that the form is a Facebook registration; the
					// e-mail form passes 1.
					Vezejas_registracija_paprasta.toSalygos(activity, reg, 2);
				}
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
		// invoked, and Up would do nothing here.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		// Back and Up go to Vezejas_registracija.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 3).commit();
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater infl) {
		// The menu is inflated through the activity's Sherlock inflater, and the infl argument is
		// ignored.
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, infl);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Both values default to 0 if onActivityCreated has not stored them.
		case android.R.id.home:
			((MainActivity) getActivity()).Back(prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
			break;

		default:
			break;
		}
		// Returns false even for Up, so the item is never reported as consumed.
		return false;
	}
}
