/*
 * Runs the driver registration choice screen and marks itself as navigation_vez 2 for the Back
 * handling shared by the home button and the return link. The plain route swaps in
 * Vezejas_registracija_paprasta. The Facebook route starts ACTIVITY_FACEBOOK with request code 5
 * and waits for names, an avatar bitmap and a userId to come back as intent extras. When the
 * bitmap and both names are present, they are packed with the userId into arguments for
 * Vezejas_registracija_facebook, which then replaces this fragment.
 */
package lt.lannerex.app.vezejas;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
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

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;

public class Vezejas_registracija extends SherlockFragment {

	private ImageView ivRegistruotisPaprastas;
	private ImageView ivRegistruotisFacebook;
	private SharedPreferences prefs;
	private TextView tvGrizti;

	private SherlockFragmentActivity activity;
	/**
	 * These four fields are filled only in onActivityResult and are copied straight into the next
	 * fragment's arguments.
	 */
	private String userId;
	private String lastName;
	private String firstName;
	private Bitmap bitmapAv = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.vezejas_registruotis, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) getActivity()).setActionBarImage(activity
				.getResources().getDrawable(R.drawable.prisijungimas));

		((MainActivity) activity).setInfoScroll(2);

		prefs = activity.getSharedPreferences(getString(R.string.get_prefs),
				Activity.MODE_PRIVATE);
		// These record this screen for MainActivity.Back, in the same way as the login screen does
		// with its own value of 1.
		prefs.edit().putInt(getString(R.string.navigation_kel), 0).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 2).commit();

		tvGrizti = (TextView) getView().findViewById(R.id.tvGriztiIprisijugima);
		// Calls the same Back as the home button, with the navigation values just saved.
		tvGrizti.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).Back(prefs.getInt(
						getString(R.string.navigation_kel), 0), prefs.getInt(
						getString(R.string.navigation_vez), 0));
			}
		});

		ivRegistruotisPaprastas = (ImageView) getView().findViewById(
				R.id.ivRegistruotisPaprastas);
		ivRegistruotisPaprastas.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Vezejas_registracija_paprasta vez = new Vezejas_registracija_paprasta();
				activity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit,
								R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragment_container, vez).commit();
			}
		});

		ivRegistruotisFacebook = (ImageView) getView().findViewById(
				R.id.ivRegistruotisFacebook);
		ivRegistruotisFacebook.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(activity, ACTIVITY_FACEBOOK.class);
				// This route has no connectivity check and does not switch the spinner on.
				startActivityForResult(i, 5);
			}
		});
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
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
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result goes to the Facebook session first, for every request code.
		Session.getActiveSession().onActivityResult(activity, requestCode,
				resultCode, data);
		// Results that are not OK, or carry another request code, are ignored without any toast.
		if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
			lastName = data.getStringExtra("lastName");
			firstName = data.getStringExtra("firstName");
			bitmapAv = (Bitmap) data.getParcelableExtra("bitmapAv");
			userId = data.getStringExtra("userId");
			// userId is not part of this check, so a null userId is still placed in the bundle.
			if (bitmapAv != null && firstName != null && lastName != null) {
				Vezejas_registracija_facebook vez = new Vezejas_registracija_facebook();
				Bundle b = new Bundle();
				b.putString("lastName", lastName);
				b.putString("firstName", firstName);
				// The avatar travels to the next fragment as a Parcelable inside its arguments.
				b.putParcelable("bitmapAv", bitmapAv);
				b.putString("userId", userId);
				vez.setArguments(b);
				activity.getSupportFragmentManager().beginTransaction()
						.setCustomAnimations(R.anim.enter, R.anim.exit,
								R.anim.pop_enter, R.anim.pop_exit)
						.replace(R.id.fragment_container, vez).commit();
			} else {
				// The spinner is hidden here, although this fragment never switches it on.
				Toast.makeText(activity, getString(R.string.error),
						Toast.LENGTH_SHORT).show();
				activity.setSupportProgressBarIndeterminateVisibility(false);
			}

		}
	}

}
