/*
 * A passenger screen with three images, each replacing this screen with one of the lists Miestas,
 * MiestasSuKryptimi or Tarpmiestinis. When its view is created it prepares the shared activity: it
 * enables the Back key, hides the progress, shows Up, sets the app icon and Info scroll value 7,
 * and stores navigation (1, 0) for MainActivity.Back. It inflates the main menu and sends Up
 * through the same Back call as the key.
 */
package lt.lannerex.app.keleivis;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;

/**
 * The passenger chooses the trip type: city, city with a direction or intercity, each opening the
 * list of the closest drivers of that type.
 */
public class Keleivis_pirmas extends SherlockFragment implements View.OnClickListener {

	/**
	 * Both fields are set in onViewCreated; onClick and the menu callbacks rely on that having
	 * happened first.
	 */
	private SharedPreferences prefs;
	private SherlockFragmentActivity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.keleivis_pirmas, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		activity = getSherlockActivity();
		// Turns the Back key on again in case an earlier screen left it off while loading.
		MainActivity.back = true;
		activity.setSupportProgressBarIndeterminateVisibility(false);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		((MainActivity) activity).setActionBarImage(activity.getResources().getDrawable(R.drawable.lannerex));
		((MainActivity) activity).setInfoScroll(7);
		prefs = activity.getSharedPreferences(getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// With kel 1 and vez 0, MainActivity.Back opens Keleivis_Vezejas. Each value is written in
		// its own commit before any tap is possible.
		prefs.edit().putInt(getString(R.string.navigation_kel), 1).commit();
		prefs.edit().putInt(getString(R.string.navigation_vez), 0).commit();
		view.findViewById(R.id.ivMiestas).setOnClickListener(this);
		view.findViewById(R.id.ivMiestasSuKryptimi).setOnClickListener(this);
		view.findViewById(R.id.ivTarpmiestinis).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Fragment list;
		// Only the three images registered above call this handler.
		switch (v.getId()) {
		case R.id.ivMiestas:
			list = new Miestas();
			break;
		case R.id.ivMiestasSuKryptimi:
			list = new MiestasSuKryptimi();
			break;
		// ivTarpmiestinis, the only other registered view, ends up here.
		default:
			list = new Tarpmiestinis();
			break;
		}
		// The list is not added to the back stack, so leaving it goes through MainActivity.Back.
		activity.getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
				.replace(R.id.fragment_container, list).commit();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// This is declared before super so the fragment takes part in the options menu.
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is inflated with the Sherlock activity's inflater; the inflater passed in is
		// not used for this.
		activity.getSupportMenuInflater().inflate(R.menu.main, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up replays the stored navigation values exactly as the Back key does.
		if (item.getItemId() == android.R.id.home) {
			((MainActivity) activity).Back(prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
		}
		// The result is false even after Up has been handled.
		return false;
	}
}
