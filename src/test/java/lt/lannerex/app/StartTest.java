package lt.lannerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import lt.lannerex.app.vezejas.LocalService;

/** P1: the launcher's splash runs into MainActivity, which shows the home screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void splashOpensHomeWithBothImages() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// offline: this test reaches no backend
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		SharedPreferences prefs = app.getSharedPreferences(app.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		prefs.edit().putBoolean(app.getString(R.string.first_log), false).commit();

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = null;
		for (int i = 0; i < 50 && next == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			next = shadowOf(app).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof Keleivis_Vezejas);
		for (int id : new int[] {R.id.ivKeleivis, R.id.ivVezejas}) {
			ImageView image = (ImageView) main.findViewById(id);
			assertTrue(image.isShown());
			assertNotNull(image.getDrawable());
		}
		// the start runs the driver's background service and lets a remembered driver be reloaded
		assertEquals(LocalService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertFalse(prefs.contains(app.getString(R.string.first_log)));
	}
}
