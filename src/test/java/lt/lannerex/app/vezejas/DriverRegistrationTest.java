/*
 * Drives driver registration through DriverApp under Robolectric, either by the e-mail form or
 * with a signed-in Facebook user, always through the terms page to the driver home. Results are
 * checked on screen and also straight on the backend with DriverApp.ask, which shows that the
 * password, the Facebook id and later edits were really stored. Overrides of the static Config
 * URLs are undone in finally, and the Facebook sign-in is cleared after each test.
 */
package lt.lannerex.app.vezejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.EditText;

import com.facebook.Session;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;

/** Registration by e-mail and registration with Facebook, both through the terms page. */
@RunWith(RobolectricTestRunner.class)
public class DriverRegistrationTest {

	/**
	 * Clears the static Facebook sign-in so the Facebook test's user does not leak into other
	 * tests.
	 */
	@After
	public void signOut() {
		Session.signIn(null, null, null, null);
	}

	@Test
	public void emailRegistrationThroughTermsOpensDriverHome() throws Exception {
		DriverApp app = new DriverApp();
		String email = DriverApp.email();
		app.register(email, "slaptas");
		assertEquals("Jonas", app.text(R.id.tvName));
		assertEquals("+37061234567", app.text(R.id.tvPhone));
		// tvAktyvus fills in only after the status is read, so until() waits for non-empty text; a
		// newly registered driver starts inactive.
		assertEquals(app.main.getString(R.string.inactive), app.until(() -> !app.text(R.id.tvAktyvus).isEmpty()).text(R.id.tvAktyvus));
		// Logs in on the backend directly with the same credentials, which shows the password was
		// stored as typed.
		assertEquals("ok", DriverApp.ask("authorisation", new JSONObject().put("email", email).put("password", "slaptas")).getString("status"));
	}

	@Test
	public void registrationGoesOnWhenTheTermsPageIsLeftOrTurnedAtOnce() throws Exception {
		// Two passes: Back on the first, a turn on the second, each while the agree tap is being
		// handled; both must reach the driver home with remember_user set.
		for (boolean back : new boolean[] {true, false}) {
			DriverApp app = new DriverApp();
			app.tap(R.id.ivVezejas).tap(R.id.tvRegistruotis).tap(R.id.ivRegistruotisPaprastas);
			app.type(R.id.etVardas, "Jonas").type(R.id.etKodas, "370").type(R.id.etTelefonas, "61234567")
					.type(R.id.etEmail, DriverApp.email()).type(R.id.etSlaptazodis, "slaptas");
			app.tap(R.id.bTesti).at(registracijos_salygos.class);
			// the backend answers create_user once the terms page is gone or the phone has turned
			app.meanwhile(() -> app.view(R.id.bSutinku).performClick(), back ? app.main::onBackPressed : app::turn);
			app.at(Vezejas_pirmas.class);
			assertTrue(app.prefs().getBoolean(app.main.getString(R.string.remember_user), false));
			// Clears the preferences so the second pass is not started as a remembered driver.
			app.prefs().edit().clear().commit();
		}
	}

	@Test
	public void registrationRefusesEmptyFieldsTakenEmailAndDisagreement() throws Exception {
		String taken = DriverApp.registered("slaptas");
		DriverApp app = new DriverApp();
		app.tap(R.id.ivVezejas).tap(R.id.tvRegistruotis).tap(R.id.ivRegistruotisPaprastas);
		// Only the name is filled, so the form must stay open, the phone field must show the
		// required error and the optional car field must show none.
		app.type(R.id.etVardas, "Petras").tap(R.id.bTesti);
		assertTrue(app.screen() instanceof Vezejas_registracija_paprasta);
		assertEquals(app.main.getString(R.string.error_field_required), ((EditText) app.view(R.id.etTelefonas)).getError());
		assertNull(((EditText) app.view(R.id.etAutomobilis)).getError()); // the car is optional

		// The e-mail is already registered; the form accepts it, and the refusal comes only once
		// the terms are accepted.
		app.type(R.id.etTelefonas, "699").type(R.id.etEmail, taken).type(R.id.etSlaptazodis, "s");
		app.tap(R.id.bTesti).at(registracijos_salygos.class);
		// A forced network failure first must leave the user on the terms page able to try again;
		// the static URL is put back in finally.
		String url = Config.URL_POST_REGISTRATION;
		Config.URL_POST_REGISTRATION = DriverApp.NOWHERE;
		try {
			app.tap(R.id.bSutinku).toast(app.main.getString(R.string.error));
		} finally {
			Config.URL_POST_REGISTRATION = url;
		}
		app.tap(R.id.bSutinku).toast(app.main.getString(R.string.user_exists));
		assertTrue(app.screen() instanceof registracijos_salygos);

		// Disagreeing leads back to the registration choice.
		app.tap(R.id.bNesutinku).at(Vezejas_registracija.class);
	}

	/** Registration with Facebook from the registration choice on: ends on the driver's home screen. */
	static void registerWithFacebook(DriverApp app) throws Exception {
		// Needs a signed-in Facebook user; the Facebook form asks only for the country code and
		// phone, and the name shown later comes from the Facebook sign-in.
		app.tap(R.id.tvRegistruotis).tap(R.id.ivRegistruotisFacebook).facebook();
		app.at(Vezejas_registracija_facebook.class);
		app.type(R.id.etKodas, "370").type(R.id.etTelefonas, "62345678").tap(R.id.bTesti);
		app.at(registracijos_salygos.class);
		app.tap(R.id.bSutinku).at(Vezejas_pirmas.class);
	}

	@Test
	public void facebookRegistrationTakesTheSignedInUser() throws Exception {
		DriverApp app = new DriverApp();
		app.tap(R.id.ivVezejas).tap(R.id.tvRegistruotis).tap(R.id.ivRegistruotisFacebook).facebook();
		assertTrue(app.screen() instanceof Vezejas_registracija); // nobody signed in to Facebook

		Session.signIn("fb-reg-1", "Ona", "Onaitė", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// After signing in, Back leads to the login choice, where registerWithFacebook starts.
		app.back().at(Vezejas_prisijungimas.class);
		registerWithFacebook(app);
		assertEquals("Ona Onaitė", app.text(R.id.tvName));
		assertEquals("+37062345678", app.text(R.id.tvPhone));
		// The driver is stored as Facebook-registered, and the backend accepts a login by
		// facebookID alone, with no password.
		assertTrue(MainActivity.objDriver.getUseFbReg());
		assertEquals("ok", DriverApp.ask("authorisation", new JSONObject().put("facebookID", "fb-reg-1")).getString("status"));

		app.tap(R.id.ivButtonRedaguoti).at(Vezejas_redaguoti_facebook_profili.class); // the profile edit for a Facebook driver
		app.type(R.id.etAutomobilis, "Audi").tap(R.id.ivButtonIssaugoti).at(Vezejas_pirmas.class);
		assertEquals("Audi", app.text(R.id.tvCar));
		// The car is checked on screen and on the backend through get_driver, so the save must
		// have reached the server and not just the local driver.
		assertEquals("Audi", DriverApp.ask("get_driver", new JSONObject().put("uniqId", MainActivity.objDriver.getUniqId())).getString("car"));
	}
}
