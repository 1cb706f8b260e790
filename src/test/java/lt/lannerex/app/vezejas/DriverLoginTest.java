/*
 * Drives the driver's login screens through the DriverApp helper under Robolectric, covering
 * e-mail login, the remembered-driver reload, refusals, the password reminder, Facebook login and
 * Back/Up before login. Most tests first register a driver with DriverApp.registered. They then
 * tap views and check the screen reached, field texts, toasts, dialogs and the stored preferences.
 * Config.URL_POST_LOGIN is a static field that some tests point at DriverApp.NOWHERE, so they
 * always put it back in a finally block. The Facebook sign-in is global Session state and is
 * cleared after every test.
 */
package lt.lannerex.app.vezejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import com.facebook.Session;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;

/** Login choice, e-mail login, password reminder and Facebook login; Back and Up before login. */
@RunWith(RobolectricTestRunner.class)
public class DriverLoginTest {

	/**
	 * Signs in with all nulls after each test, so a Facebook user left signed in cannot turn the
	 * next test's "nobody signed in" case into a login.
	 */
	@After
	public void signOut() {
		Session.signIn(null, null, null, null);
	}

	/**
	 * Common start for the e-mail tests: role choice, then login choice, then the e-mail form;
	 * each at() names the screen expected after the tap before the next tap is made.
	 */
	private static DriverApp atEmailLogin() throws Exception {
		DriverApp app = new DriverApp();
		app.tap(R.id.ivVezejas).at(Vezejas_prisijungimas.class);
		app.tap(R.id.ivPrisijungtiPaprastas).at(Vezejas_paprastas_prisijungimas.class);
		return app;
	}

	@Test
	public void emailLoginOpensDriverHome() throws Exception {
		String email = DriverApp.registered("Žiema-7ė"); // sent as UTF-8 by registration and login alike
		DriverApp app = atEmailLogin();
		app.type(R.id.etPrisijungtiVardas, email).type(R.id.etPrisijungtiSlaptazodis, "Žiema-7ė");
		app.view(R.id.ivButtonPrisijungti).performClick();
		DriverApp.finished(); // the phone turns while the driver's details load: the login screen stays
		app.meanwhile(() -> shadowOf(Looper.getMainLooper()).idle(), app::turn).at(Vezejas_paprastas_prisijungimas.class);
		app.meanwhile(() -> app.view(R.id.ivButtonPrisijungti).performClick(), app::turn); // and while logging in
		// Even after both turns the login still finishes on the driver home, so its result
		// survives rotation at either stage.
		app.at(Vezejas_pirmas.class);
		assertEquals("Jonas", app.text(R.id.tvName));
		assertEquals("+37061234567", app.text(R.id.tvPhone));
		assertEquals("Opel", app.text(R.id.tvCar));
		// objDriver is a static on MainActivity, so the driver loaded by the login can be read
		// here without going through a screen.
		assertEquals(email, MainActivity.objDriver.getEmail());
		assertFalse(app.prefs().getAll().containsValue("Žiema-7ė")); // the password is not kept on the phone
	}

	@Test
	public void rememberedDriverIsReloadedOnTheNextStart() throws Exception {
		String email = DriverApp.registered("slaptas");
		// Runs unchecked first, then checked: with false the next start must stop at the login
		// choice, with true it must skip to the driver home with the same e-mail loaded.
		for (boolean remember : new boolean[] {false, true}) {
			DriverApp app = atEmailLogin();
			((CheckBox) app.view(R.id.cbArPrisijunges)).setChecked(remember);
			app.type(R.id.etPrisijungtiVardas, email).type(R.id.etPrisijungtiSlaptazodis, "slaptas").tap(R.id.ivButtonPrisijungti);
			app.at(Vezejas_pirmas.class);

			// A fresh DriverApp stands for the next app start, while the preferences written by
			// the previous pass stay, so tapping the driver role shows whether the login was
			// remembered.
			DriverApp next = new DriverApp();
			next.tap(R.id.ivVezejas);
			if (remember) {
				next.at(Vezejas_pirmas.class);
				assertEquals(email, MainActivity.objDriver.getEmail());
			} else {
				next.at(Vezejas_prisijungimas.class);
			}
		}
	}

	@Test
	public void loginRefusesWrongPasswordEmptyFieldAndOffline() throws Exception {
		String email = DriverApp.registered("slaptas");
		DriverApp app = atEmailLogin();
		// Only the e-mail is typed, so the empty password field must carry the required-field
		// error.
		app.type(R.id.etPrisijungtiVardas, email).tap(R.id.ivButtonPrisijungti);
		assertEquals(app.main.getString(R.string.error_field_required), ((EditText) app.view(R.id.etPrisijungtiSlaptazodis)).getError());

		app.type(R.id.etPrisijungtiSlaptazodis, "kitas").tap(R.id.ivButtonPrisijungti);
		app.toast(app.main.getString(R.string.wrong_data));

		// The saved URL goes back in finally; otherwise every later login in the run would also
		// hit NOWHERE.
		String url = Config.URL_POST_LOGIN;
		Config.URL_POST_LOGIN = DriverApp.NOWHERE;
		try {
			app.type(R.id.etPrisijungtiSlaptazodis, "slaptas").tap(R.id.ivButtonPrisijungti).toast(app.main.getString(R.string.error));
			assertTrue(app.view(R.id.ivButtonPrisijungti).isClickable()); // the login can be tried again
		} finally {
			Config.URL_POST_LOGIN = url;
		}

		// With no connection the refusal comes as an AlertDialog with the no_connection message
		// rather than a toast, and the e-mail form stays open.
		app.offline().type(R.id.etPrisijungtiSlaptazodis, "slaptas").tap(R.id.ivButtonPrisijungti);
		assertEquals(app.main.getString(R.string.no_connection), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(app.screen() instanceof Vezejas_paprastas_prisijungimas);
	}

	/** Vezejas_facebook_prisijungimas, the same e-mail login under another name, which no screen opens. */
	@Test
	public void secondEmailLoginFormRefusesWrongPasswordThenLogsIn() throws Exception {
		String email = DriverApp.registered("Žiema-7ė");
		DriverApp app = new DriverApp();
		// Put into fragment_container by a direct transaction, since no screen navigates to this
		// form.
		app.main.getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new Vezejas_facebook_prisijungimas()).commit();
		app.at(Vezejas_facebook_prisijungimas.class);
		app.type(R.id.etPrisijungtiVardas, email).type(R.id.etPrisijungtiSlaptazodis, "kitas").tap(R.id.ivButtonPrisijungti);
		app.toast(app.main.getString(R.string.wrong_data));
		assertTrue(app.view(R.id.ivButtonPrisijungti).isClickable());

		app.type(R.id.etPrisijungtiSlaptazodis, "Žiema-7ė").meanwhile(() -> app.view(R.id.ivButtonPrisijungti).performClick(), app::turn);
		app.at(Vezejas_pirmas.class);
		String uniqId = MainActivity.objDriver.getUniqId();
		// Switching the driver on and waiting until the backend reports this uniqId active shows
		// that the driver loaded by this form can change status.
		app.until(() -> app.view(R.id.ivSwitchOff).isShown()).tap(R.id.ivSwitchOff).until(() -> DriverApp.active(uniqId));
	}

	@Test
	public void passwordReminderTellsKnownFromUnknownAddress() throws Exception {
		String email = DriverApp.registered("slaptas");
		DriverApp app = atEmailLogin();
		// Each row pairs the typed address with the expected toast: a registered address, an
		// unknown one, and an empty string, which the reminder reports as a server error.
		String[][] cases = {{email, "Slaptažodis nusiųstas"}, {"niekas@pastas.lt", "Toks e-pašto adresas neegzistuoja"},
				{"", "Serverio klaida"}};
		for (String[] c : cases) {
			// The dialog is opened again for every case and taken as the latest AlertDialog, so
			// its etEmail field gets the address before the positive button is pressed.
			app.tap(R.id.llPassReminder);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) dialog.findViewById(R.id.etEmail)).setText(c[0]);
			app.dialog(DialogInterface.BUTTON_POSITIVE).toast(c[1]);
		}
	}

	@Test
	public void facebookLoginOpensDriverHomeOnlyWhenRegisteredAndNotDeleted() throws Exception {
		DriverApp app = new DriverApp();
		app.tap(R.id.ivVezejas).tap(R.id.ivPrisijungtiFacebook).facebook();
		assertTrue(app.screen() instanceof Vezejas_prisijungimas); // nobody signed in to Facebook

		// A Facebook user is now signed in but has no driver yet, so login is refused until
		// registerWithFacebook below.
		Session.signIn("fb-login-1", "Ona", "Onaitė", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		app.tap(R.id.ivPrisijungtiFacebook).facebook().toast("Pirmiausia užsiregistruokite");
		// The same forced failure as in the e-mail test, undone in finally.
		String url = Config.URL_POST_LOGIN;
		Config.URL_POST_LOGIN = DriverApp.NOWHERE;
		try {
			app.tap(R.id.ivPrisijungtiFacebook).facebook().toast(app.main.getString(R.string.error));
		} finally {
			Config.URL_POST_LOGIN = url;
		}

		DriverRegistrationTest.registerWithFacebook(app);
		// The preferences are cleared so the next starts are not reloaded as a remembered driver
		// and must go through Facebook login again.
		app.prefs().edit().clear().commit();
		app = new DriverApp();
		app.tap(R.id.ivVezejas).tap(R.id.ivPrisijungtiFacebook).facebook(app.main::onBackPressed).at(Vezejas_pirmas.class); // Back while logging in
		app.prefs().edit().clear().commit();
		app = new DriverApp();
		app.tap(R.id.ivVezejas).tap(R.id.ivPrisijungtiFacebook).facebook(app::turn).at(Vezejas_pirmas.class); // a turn while logging in
		assertEquals("Ona Onaitė", app.text(R.id.tvName));
		assertEquals("fb-login-1", MainActivity.objDriver.getFacebookId());

		// Deleting the profile from the Facebook edit screen goes back to the role choice; a later
		// Facebook login for the same user must then be refused as deleted.
		app.tap(R.id.ivButtonRedaguoti).at(Vezejas_redaguoti_facebook_profili.class);
		app.tap(R.id.bIstrinti).dialog(DialogInterface.BUTTON_POSITIVE).at(Keleivis_Vezejas.class);
		app.tap(R.id.ivVezejas).tap(R.id.ivPrisijungtiFacebook).facebook().toast(app.main.getString(R.string.this_profile_deleted));
	}

	@Test
	public void backAndUpBeforeLoginFollowTheNavigationValues() throws Exception {
		DriverApp app = new DriverApp();
		app.tap(R.id.ivVezejas).at(Vezejas_prisijungimas.class);
		assertNavigation(app, 1);
		app.tap(R.id.ivPrisijungtiPaprastas).at(Vezejas_paprastas_prisijungimas.class);
		assertNavigation(app, 2);
		app.menu(android.R.id.home).at(Vezejas_prisijungimas.class);
		app.tap(R.id.tvRegistruotis).at(Vezejas_registracija.class);
		assertNavigation(app, 2);
		app.back().at(Vezejas_prisijungimas.class);
		app.tap(R.id.tvRegistruotis).tap(R.id.ivRegistruotisPaprastas).at(Vezejas_registracija_paprasta.class);
		assertNavigation(app, 3);
		// A fresh e-mail keeps a taken-address refusal from getting in the way; these short values
		// are enough to reach the terms page.
		app.type(R.id.etVardas, "Jonas").type(R.id.etKodas, "370").type(R.id.etTelefonas, "6")
				.type(R.id.etEmail, DriverApp.email()).type(R.id.etSlaptazodis, "s").tap(R.id.bTesti);
		app.at(registracijos_salygos.class);
		assertNavigation(app, 6);
		app.back().at(Vezejas_registracija_paprasta.class);
		assertEquals("Jonas", app.text(R.id.etVardas)); // the form comes back filled
		app.menu(android.R.id.home).at(Vezejas_registracija.class);
		app.tap(R.id.tvGriztiIprisijugima).at(Vezejas_prisijungimas.class);
		app.back().at(Keleivis_Vezejas.class);
		assertNavigation(app, 0);
		// Back on the role choice leaves the app, so the activity must be finishing.
		app.back();
		assertTrue(app.main.isFinishing());
	}

	/**
	 * Reads both stored navigation values with -1 as the default, so a missing key fails;
	 * navigation_kel must stay 0 on all the driver screens.
	 */
	static void assertNavigation(DriverApp app, int vez) {
		assertEquals(0, app.prefs().getInt(app.main.getString(R.string.navigation_kel), -1));
		assertEquals(vez, app.prefs().getInt(app.main.getString(R.string.navigation_vez), -1));
	}
}
