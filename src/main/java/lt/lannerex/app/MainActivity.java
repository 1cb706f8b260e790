/*
 * A single activity that hosts every screen in one container. Navigation runs on two integers that
 * each screen stores in shared preferences and that Back maps to the next screen. On a fresh start
 * it starts LocalService and shows the first screen. It keeps the three most recently attached
 * fragments for the Info item and for returning to the previous screen. Screens set the action bar
 * icon, the Info scroll value and whether Info is enabled through small setters, and they share
 * the static back flag and objDriver.
 */
package lt.lannerex.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;

import java.util.ArrayList;

import lt.lannerex.app.keleivis.Keleivis_pirmas;
import lt.lannerex.app.keleivis.Miestas;
import lt.lannerex.app.keleivis.MiestasSuKryptimi;
import lt.lannerex.app.keleivis.Tarpmiestinis;
import lt.lannerex.app.vezejas.LocalService;
import lt.lannerex.app.vezejas.ObjDriver;
import lt.lannerex.app.vezejas.Vezejas_pirmas;
import lt.lannerex.app.vezejas.Vezejas_prisijungimas;
import lt.lannerex.app.vezejas.Vezejas_registracija;

/**
 * Hosts every screen in fragment_container. Screens write where Back and Up lead into the
 * navigation_kel / navigation_vez preferences and hand them to Back.
 */
public class MainActivity extends SherlockFragmentActivity {

	/** The Back key acts only while this is true; screens clear it while they load. */
	public static boolean back = true;
	/** The logged-in driver. */
	public static ObjDriver objDriver;

	/**
	 * Each screen sets this value; Info receives it as its "info" argument.
	 */
	private int infoScroll;
	/**
	 * Read by onPrepareOptionsMenu; setInfoEnabled rebuilds the menu whenever it changes.
	 */
	private boolean infoEnabled = true;
	/** The last screens attached, so Info can return to the one before. */
	private final ArrayList<Fragment> shown = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must be requested before setContentView; screens switch the indeterminate progress
		// on and off.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_main);
		if (savedInstanceState == null) {
			// A new start: Keleivis_Vezejas reloads a remembered driver once more.
			getSharedPreferences(getString(R.string.get_prefs), MODE_PRIVATE).edit()
					.remove(getString(R.string.first_log)).commit();
			// After recreation the fragment manager restores the attached screen, so the service
			// and the first screen start only here.
			startService(new Intent(this, LocalService.class));
			getSupportFragmentManager().beginTransaction()
					.add(R.id.fragment_container, new Keleivis_Vezejas()).commit();
		}
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
		// Only the three newest are kept: attaching a fourth fragment to [A, B, C] leaves [B, C,
		// D].
		shown.add(fragment);
		if (shown.size() > 3) {
			shown.remove(0);
		}
	}

	public void setActionBarImage(Drawable image) {
		getSupportActionBar().setIcon(image);
	}

	public void setInfoScroll(int infoScroll) {
		this.infoScroll = infoScroll;
	}

	public void setInfoEnabled(boolean enabled) {
		infoEnabled = enabled;
		// Makes the action bar call onPrepareOptionsMenu again, so the Info item's enabled state
		// follows the flag.
		supportInvalidateOptionsMenu();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		MenuItem info = menu.findItem(R.id.action_info);
		// findItem returns null when the current menu has no Info item.
		if (info != null) {
			info.setEnabled(infoEnabled);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up (android.R.id.home) is left to the screens, and held like the Back key while back is false.
		if (item.getItemId() == android.R.id.home) {
			// Returning false while back is true lets the screens' own handlers receive Up;
			// returning true consumes it.
			return !back;
		}
		if (item.getItemId() != R.id.action_info) {
			// Every other item is passed on to the screens.
			return false;
		}
		// Nothing opens while Info is disabled or is already the newest attached screen, so
		// repeated taps do not stack Info on Info.
		if (infoEnabled && !(shown.get(shown.size() - 1) instanceof Info)) {
			Info info = new Info();
			Bundle args = new Bundle();
			args.putInt("info", infoScroll);
			info.setArguments(args);
			getSupportFragmentManager().beginTransaction()
					.setCustomAnimations(R.anim.enter, R.anim.exit, R.anim.pop_enter, R.anim.pop_exit)
					.replace(R.id.fragment_container, info).commit();
		}
		// The tap counts as consumed even when nothing opens.
		return true;
	}

	@Override
	public void onBackPressed() {
		// While back is false the key is swallowed; super is never called, so it cannot close the
		// activity either.
		if (back) {
			SharedPreferences prefs = getSharedPreferences(getString(R.string.get_prefs), MODE_PRIVATE);
			// A missing preference reads as 0, and the pair (0, 0) leaves the app.
			Back(prefs.getInt(getString(R.string.navigation_kel), 0),
					prefs.getInt(getString(R.string.navigation_vez), 0));
		}
	}

	/**
	 * Opens the screen that the navigation values of the current one lead back to; (0,0), the
	 * home screen, leaves the app.
	 */
	public void Back(int kel, int vez) {
		Fragment to;
		// kel is checked before vez. (1, 0) from Keleivis_pirmas opens Keleivis_Vezejas, and (2,
		// 3) opens Keleivis_pirmas, not Vezejas_registracija.
		if (kel == 1 || vez == 1) {
			to = new Keleivis_Vezejas();
		} else if (kel == 2) {
			to = new Keleivis_pirmas();
		} else if (kel == 3) {
			to = new Miestas();
		} else if (kel == 4) {
			to = new MiestasSuKryptimi();
		} else if (kel == 5) {
			to = new Tarpmiestinis();
		} else if (vez == 2) {
			to = new Vezejas_prisijungimas();
		} else if (vez == 3) {
			to = new Vezejas_registracija();
		} else if (vez == 6 && getSupportFragmentManager().getBackStackEntryCount() > 0) {
			// The terms page is opened on the back stack: the form comes back as it was filled.
			getSupportFragmentManager().popBackStack();
			// The return skips the replace below, because the popped state already restores the
			// form.
			return;
		} else if (vez == 4 || vez == 6) {
			// vez 6 reaches this branch only when the back stack is empty.
			to = previous();
		} else if (vez == 5) {
			to = new Vezejas_pirmas();
		} else {
			// (0, 0) and any pair not matched above end the activity.
			finish();
			return;
		}
		// The pop animations run on the enter and exit slots, so this replace looks like a step
		// back, the reverse of the forward transitions.
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.pop_enter, R.anim.pop_exit, R.anim.enter, R.anim.exit)
				.replace(R.id.fragment_container, to).commit();
	}

	/** The screen before the current one, made anew with its arguments (home when none). */
	private Fragment previous() {
		// Example: with shown [A, B, C], last is 2, so B is rebuilt and both B and C are removed.
		// Attaching the new B adds it back, which leaves [A, B].
		int last = shown.size() - 1;
		// With fewer than two entries there is no earlier screen to return to.
		if (last < 1) {
			return new Keleivis_Vezejas();
		}
		Fragment before = shown.get(last - 1);
		shown.subList(last - 1, last + 1).clear();
		// A new instance of the same class gets the same arguments; state held outside the
		// arguments is not carried over.
		return Fragment.instantiate(this, before.getClass().getName(), before.getArguments());
	}
}
