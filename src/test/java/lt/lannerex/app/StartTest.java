/*
 * Robolectric tests of the app's start, each seeding shared preferences and system shadows before
 * any activity is built, because the start reads them during setup. An offline splash hands over
 * to MainActivity, whose home screen shows both choice images, starts LocalService and keeps a
 * stored push id. An online start fetches a setting and a push id from the backend replacement and
 * toasts a GPS request. A remembered driver is reloaded from the backend while the activity is
 * recreated before the backend answers.
 */
package lt.lannerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import lt.lannerex.app.util.Config;
import lt.lannerex.app.vezejas.LocalService;

/** The launcher's splash runs into MainActivity, which shows the home screen; the remembered driver. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensHomeWithBothImages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// offline: this test reaches no backend
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// first_log false marks the app as opened before, and a saved regId lets the test check
		// that the start keeps an existing push id.
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		prefs.edit().putBoolean(app.getString(R.string.first_log), false).putString("regId", "gcm-saved").commit();
		// With GPS on, the start has nothing to ask for, which the toast check below relies on.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		// About five seconds for the splash to start its next activity; each round idles the main
		// looper so that whatever the splash posted can run.
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		// MainActivity is built from the splash's own intent, so it sees whatever extras the
		// splash passed.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Keleivis_Vezejas);
		// Both choice images must be visible and hold a drawable.
		for (int id : new int[] {R.id.ivKeleivis, R.id.ivVezejas}) {
			ImageView image = (ImageView) main.findViewById(id);
			assertTrue(image.isShown());
			assertNotNull(image.getDrawable());
		}
		// the start runs the driver's background service and lets a remembered driver be reloaded
		assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// first_log was false before the start; the start removes the key rather than leaving or
		// overwriting it.
		assertFalse(prefs.contains(app.getString(R.string.first_log)));
		assertNull(ShadowToast.getTextOfLatestToast()); // GPS on: no request
		assertEquals("gcm-saved", prefs.getString("regId", null)); // a stored push id is kept
	}

	@Test
	public void onlineStartFetchesSettingsStoresPushIdAndAsksForGps() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// GPS off, so this start is expected to toast its request, checked at the end.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		// A value different from the one restored in finally, so seeing it in Config proves the
		// start fetched it; the finally puts it back for later tests.
		Backend.server().setSetting("smsPhone", "1800");
		try {
			Robolectric.buildActivity(MainActivity.class).setup();
			// waitFor polls until the static Config.SMS_PHONE holds the fetched value.
			Backend.waitFor(() -> "1800".equals(Config.SMS_PHONE));
		} finally {
			Backend.server().setSetting("smsPhone", "1679");
		}
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// Nothing in this test seeds regId, so a value starting with gcm- must have been stored by
		// this start.
		Backend.waitFor(() -> prefs.getString("regId", "").startsWith("gcm-"));
		assertEquals("Aktyvuokite GPS", ShadowToast.getTextOfLatestToast());
	}

	/** A driver who chose "remember me" is reloaded from the backend when the app starts again. */
	@Test
	public void rememberedDriverIsReloadedOnStart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// nanoTime keeps the name distinct among drivers already held by the replacement.
		String name = "Prisimintas " + System.nanoTime();
		// Only the new driver's uniqId is kept; the app reloads everything else from the backend.
		String id = PassengerTest.driver(name, Config.MIESTAS, 1).getString("uniqId");
		// remember_user with a uniqId marks the driver as remembered, and first_log false marks
		// this as a later start.
		app.getSharedPreferences(app.getString(R.string.get_prefs), Context.MODE_PRIVATE).edit()
				.putBoolean(app.getString(R.string.remember_user), true).putString(app.getString(R.string.uniqId), id)
				.putBoolean(app.getString(R.string.first_log), false).commit();
		// objDriver is static and may still hold a driver from another test, so it is cleared to
		// make the reload visible.
		MainActivity.objDriver = null;
		ActivityController<MainActivity> started;
		View first;
		synchronized (Backend.server()) { // the backend answers once the screen has turned
			started = Robolectric.buildActivity(MainActivity.class).setup();
			// The view of the first instance is kept to check that it too ends enabled after the
			// recreate.
			first = started.get().findViewById(R.id.ivVezejas);
			// recreate() runs while the lock is held, so the first instance is already gone when
			// the reply comes.
			started.recreate();
		}
		MainActivity main = started.get();
		// Waits until the driver is loaded and the view of the destroyed first instance is enabled
		// as well.
		Backend.waitFor(() -> MainActivity.objDriver != null && first.isEnabled());
		assertTrue(main.findViewById(R.id.ivVezejas).isEnabled());
		assertEquals(name, MainActivity.objDriver.getName());
		// getPhoneCode is compared without its plus sign, so one is prepended to match +370.
		assertEquals("+370", "+" + MainActivity.objDriver.getPhoneCode());
		assertTrue(MainActivity.back);
	}
}
