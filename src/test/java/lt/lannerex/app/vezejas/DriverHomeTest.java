/*
 * Robolectric tests of the logged-in driver's screens against the backend replacement, each
 * starting from a freshly registered driver through loggedIn(). DriverApp drives the app, and
 * results are checked both on screen and by asking the replacement directly (get_status,
 * get_closest, get_driver, authorisation). A failing backend is made by pointing one static Config
 * URL at DriverApp.NOWHERE and restoring it in finally, since the field is static and would
 * otherwise stay changed for later tests. Races with the backend are forced by holding the
 * replacement's lock while steps run.
 */
package lt.lannerex.app.vezejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lt.lannerex.app.Backend;
import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;

/** Driver home and switch, trip mode and price, profile edit, delete and logout; Back and Up after login. */
@RunWith(RobolectricTestRunner.class)
public class DriverHomeTest {

	private static DriverApp loggedIn() throws Exception {
		DriverApp app = new DriverApp();
		app.register(DriverApp.email(), "slaptas");
		// register() ends on the home screen; waiting for ivSwitchOff means the status reply
		// arrived and the driver shows as inactive.
		return app.until(() -> app.view(R.id.ivSwitchOff).isShown());
	}

	private static String id() {
		// Read from the static objDriver, so it is the driver the app loaded last.
		return MainActivity.objDriver.getUniqId();
	}

	@Test
	public void switchTurnsTheDriverActiveAndInactive() throws Exception {
		DriverApp app = loggedIn();
		assertEquals(app.main.getString(R.string.inactive), app.text(R.id.tvAktyvus));
		// Tapping the off image turns the driver on, and the test waits until the replacement
		// itself reports the driver active.
		app.tap(R.id.ivSwitchOff).until(() -> DriverApp.active(id()));
		assertEquals(app.main.getString(R.string.active), app.text(R.id.tvAktyvus));
		// Going active must also start ServiceIeskoKeleiviu.
		assertNotNull(app.started(ServiceIeskoKeleiviu.class));

		DriverApp next = new DriverApp(); // the next start reads get_status
		// The second app still finds the driver in the shared preferences, so ivVezejas leads
		// straight to the home screen.
		next.tap(R.id.ivVezejas).at(Vezejas_pirmas.class);
		next.until(() -> next.view(R.id.ivSwitchOn).isShown());
		// Tapping the on image turns the driver off, again confirmed by the replacement.
		next.tap(R.id.ivSwitchOn).until(() -> !DriverApp.active(id()));
		assertEquals(app.main.getString(R.string.inactive), next.text(R.id.tvAktyvus));
	}

	@Test
	public void switchRollsBackWhenTheBackendRefuses() throws Exception {
		DriverApp app = loggedIn();
		String url = Config.URL_PROFILE_STATUS;
		Config.URL_PROFILE_STATUS = DriverApp.NOWHERE; // no answer at all
		try {
			// With no answer, the switch falls back to off: the off image shows again and
			// objDriver's status stays false.
			app.tap(R.id.ivSwitchOff).until(() -> app.view(R.id.ivSwitchOff).isShown());
			assertFalse(MainActivity.objDriver.isStatus());
		} finally {
			Config.URL_PROFILE_STATUS = url;
		}
		// With the stored authToken replaced, the request reaches the replacement, yet the driver
		// must stay inactive both in the app and in the backend.
		app.prefs().edit().putString("authToken", "pasenes").commit();
		app.tap(R.id.ivSwitchOff).until(() -> app.view(R.id.ivSwitchOff).isShown());
		assertFalse(MainActivity.objDriver.isStatus());
		assertFalse(DriverApp.active(id()));
	}

	@Test
	public void tripModeAndPriceAreSavedAndShown() throws Exception {
		DriverApp app = loggedIn();
		app.tap(R.id.rlKryptis).at(Vezejas_kryptis.class);
		// Direction and time are still empty, so saving must show all_fields_required and stay on
		// this screen.
		app.tap(R.id.tvTarpmiestinis).type(R.id.etKainaPirmas, "10").type(R.id.etVietos, "3").tap(R.id.ivButtonIssaugoti);
		assertEquals(app.main.getString(R.string.all_fields_required), app.text(R.id.tvBadData));
		assertTrue(app.screen() instanceof Vezejas_kryptis);

		// 14.30 is typed here, but the home screen below shows 14:30.
		app.type(R.id.etKryptisI, "Kaunas").type(R.id.etLaikas, "14.30").tap(R.id.ivButtonIssaugoti);
		app.at(Vezejas_pirmas.class);
		app.until(() -> app.view(R.id.ivSwitchOn).isShown());
		assertEquals("Kaunas, 14:30, vietos: 3, 10 Eur", app.text(R.id.tvVieta));
		assertEquals(app.main.getString(R.string.tarpmiestinis), app.text(R.id.tvKryptis));
		// The first entry of the intercity listing is taken to be this driver.
		JSONObject listed = DriverApp.ask("get_closest", new JSONObject().put("statusDetails", Config.TARPMIESTINIS)).getJSONArray("data")
				.getJSONObject(0);
		assertEquals("Kaunas", listed.getString("direction"));
		assertEquals("10", listed.getString("price"));
	}

	@Test
	public void timePickerComesBackWithTheRecreatedScreen() throws Exception {
		DriverApp app = loggedIn();
		app.tap(R.id.rlKryptis).at(Vezejas_kryptis.class);
		// Focusing the time field opens the picker as a fragment tagged timePicker.
		app.tap(R.id.tvTarpmiestinis).view(R.id.etLaikas).requestFocus(); // opens the time picker
		app.until(() -> app.main.getSupportFragmentManager().findFragmentByTag("timePicker") != null);
		Bundle state = new Bundle(); // e.g. the phone is turned
		// The saved state is handed to a new MainActivity, whose fragment manager brings the
		// picker back attached to the new screen.
		new Instrumentation().callActivityOnSaveInstanceState(app.main, state);
		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(state).get();
		Vezejas_kryptis.TimePickerFragment picker =
				(Vezejas_kryptis.TimePickerFragment) again.getSupportFragmentManager().findFragmentByTag("timePicker");
		// Hour 9 and minute 5 must come out zero-padded, as 09:05, in the new screen's time field.
		picker.onTimeSet(null, 9, 5);
		assertEquals("09:05", ((TextView) again.findViewById(R.id.etLaikas)).getText().toString());
	}

	@Test
	public void editedProfileIsSavedAndShown() throws Exception {
		// Another driver's e-mail, so switching to it below must be refused.
		String taken = DriverApp.registered("slaptas");
		DriverApp app = loggedIn();
		String email = MainActivity.objDriver.getEmail();
		app.tap(R.id.ivButtonRedaguoti).at(Vezejas_redaguoti_profili.class);
		assertEquals(email, app.text(R.id.etEmail));
		// An empty name must be stopped on the screen with a field error.
		app.type(R.id.etVardas, "").tap(R.id.ivButtonIssaugoti);
		assertEquals(app.main.getString(R.string.error_field_required), ((EditText) app.view(R.id.etVardas)).getError());

		// The new name comes with a taken e-mail, so the whole edit fails with the error toast.
		app.type(R.id.etVardas, "Petras").type(R.id.etEmail, taken).tap(R.id.ivButtonIssaugoti);
		app.toast(app.main.getString(R.string.error));
		app.menu(android.R.id.home).at(Vezejas_pirmas.class); // the refused edit is not shown
		// Jonas is the name register() typed; Petras was never saved.
		assertEquals("Jonas", app.text(R.id.tvName));

		app.tap(R.id.ivButtonRedaguoti).at(Vezejas_redaguoti_profili.class);
		// The password is changed too, and logging in with it below proves the backend saved it.
		app.type(R.id.etEmail, email).type(R.id.etAutomobilis, "Toyota").type(R.id.etSlaptazodis, "naujas");
		app.tap(R.id.ivButtonIssaugoti).at(Vezejas_pirmas.class);
		assertEquals("Toyota", app.text(R.id.tvCar));
		JSONObject login = DriverApp.ask("authorisation", new JSONObject().put("email", email).put("password", "naujas"));
		assertEquals("ok", login.getString("status"));
		assertEquals("Toyota", DriverApp.ask("get_driver", new JSONObject().put("uniqId", id())).getString("car"));
	}

	@Test
	public void deletedProfileGoesHomeAndCannotLogIn() throws Exception {
		DriverApp app = loggedIn();
		String email = MainActivity.objDriver.getEmail();
		app.tap(R.id.ivButtonRedaguoti);
		String url = Config.URL_PROFILE_UPDATE_DELETE;
		Config.URL_PROFILE_UPDATE_DELETE = DriverApp.NOWHERE;
		try {
			// Confirming the delete with no backend must show the delete error; the finally
			// restores the URL for the second try.
			app.tap(R.id.bIstrinti).dialog(DialogInterface.BUTTON_POSITIVE).toast(app.main.getString(R.string.error_deleting_profile));
		} finally {
			Config.URL_PROFILE_UPDATE_DELETE = url;
		}
		// With the real URL restored, the confirmed delete goes through and returns to
		// Keleivis_Vezejas.
		app.tap(R.id.bIstrinti).dialog(DialogInterface.BUTTON_POSITIVE);
		app.at(Keleivis_Vezejas.class);
		app.toast(app.main.getString(R.string.profile_deleted));
		assertNull(MainActivity.objDriver);
		// The driver is no longer remembered after the delete.
		assertFalse(app.prefs().contains(app.main.getString(R.string.remember_user)));

		app.tap(R.id.ivVezejas).tap(R.id.ivPrisijungtiPaprastas);
		// Logging in again with the deleted account's e-mail and password is refused with
		// this_profile_deleted.
		app.type(R.id.etPrisijungtiVardas, email).type(R.id.etPrisijungtiSlaptazodis, "slaptas").tap(R.id.ivButtonPrisijungti);
		app.toast(app.main.getString(R.string.this_profile_deleted));
	}

	@Test
	public void logoutAsksThenSwitchesOffAndForgetsTheDriver() throws Exception {
		DriverApp app = loggedIn();
		String uniqId = id();
		// Waits both for the backend to report the driver active and for the switch to be enabled
		// again, so the request is over.
		app.tap(R.id.ivSwitchOff).until(() -> DriverApp.active(uniqId) && app.view(R.id.ivSwitchOn).isEnabled());
		// The negative button cancels the logout and leaves the driver on the home screen.
		app.menu(R.id.action_logout).dialog(DialogInterface.BUTTON_NEGATIVE);
		assertTrue(app.screen() instanceof Vezejas_pirmas);

		app.menu(R.id.action_logout).dialog(DialogInterface.BUTTON_POSITIVE).at(Keleivis_Vezejas.class);
		// A confirmed logout also turns the driver off in the backend.
		app.until(() -> !DriverApp.active(uniqId));
		assertFalse(app.prefs().contains(app.main.getString(R.string.logged)));
		// With logged removed, tapping the driver image opens the login screen instead of the home
		// screen.
		app.tap(R.id.ivVezejas).at(Vezejas_prisijungimas.class);
	}

	@Test
	public void logoutBeforeTheStatusIsShownGoesHome() throws Exception {
		DriverApp app = loggedIn();
		app.tap(R.id.rlKryptis).at(Vezejas_kryptis.class);
		synchronized (Backend.server()) { // the backend answers get_status after the logout
			app.main.onBackPressed(); // a new home screen asks get_status
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(app.main).clickMenuItem(R.id.action_logout);
			// The logout is confirmed while the get_status reply is still held back.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		DriverApp.finished(); // the logout's set_status is done before the status reply reaches the screen
		// The late status reply must not pull the app back from Keleivis_Vezejas.
		app.at(Keleivis_Vezejas.class);
	}

	@Test
	public void backAndUpAfterLoginFollowTheNavigationValues() throws Exception {
		DriverApp app = loggedIn();
		// The expected navigation value is 1 on the home screen and 5 on the trip and edit
		// screens.
		DriverLoginTest.assertNavigation(app, 1);
		app.tap(R.id.rlKryptis).at(Vezejas_kryptis.class);
		DriverLoginTest.assertNavigation(app, 5);
		app.back().at(Vezejas_pirmas.class);
		app.tap(R.id.ivButtonRedaguoti).at(Vezejas_redaguoti_profili.class);
		DriverLoginTest.assertNavigation(app, 5);
		app.menu(android.R.id.home).at(Vezejas_pirmas.class);
		// A second Up leaves the driver's home screen for Keleivis_Vezejas.
		app.menu(android.R.id.home).at(Keleivis_Vezejas.class);
		app.tap(R.id.ivVezejas).at(Vezejas_pirmas.class); // remembered since registration
		// Back from the home screen also returns to Keleivis_Vezejas.
		app.back().at(Keleivis_Vezejas.class);
	}
}
