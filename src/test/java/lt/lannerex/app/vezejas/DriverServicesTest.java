/*
 * Tests the driver's background parts under Robolectric: LocalService's ping loop and position
 * posts, ServiceIeskoKeleiviu's reminder notification, the reload of a deleted driver, and
 * PaymentStatusReceiver's log lines for broadcasts from the payment library. Time moves on by
 * idling the main looper with wait(). Backend effects are read from Backend.server() counters and
 * DriverApp.ask. Config.latitude and longitude are static and are reset after each test, so a
 * position seen in one test does not reach the next.
 */
package lt.lannerex.app.vezejas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.velmetro.android.PaymentRequestBuilder;
import com.velmetro.android.PaymentRequestController;
import com.velmetro.android.orm.PaymentRequest;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;

import lt.lannerex.app.Backend;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;

/** LocalService, the active driver's reminder and PaymentStatusReceiver. */
@RunWith(RobolectricTestRunner.class)
public class DriverServicesTest {

	@After
	public void forgetPosition() {
		Config.latitude = 0;
		Config.longitude = 0;
	}

	/**
	 * Runs the main looper's tasks that fall due within the given seconds, moving Robolectric's
	 * clock forward by that span.
	 */
	private static void wait(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/**
	 * Builds a GPS fix at the given point, stamped with the current elapsed realtime from
	 * SystemClock.
	 */
	private static Location fix(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return fix;
	}

	@Test
	public void localServicePingsAndPostsPositionWhileActiveAndSwitchesOffWhenTaskRemoved() throws Exception {
		DriverApp app = new DriverApp();
		Intent start = app.started(LocalService.class);
		app.register(DriverApp.email(), "slaptas");
		app.until(() -> app.view(R.id.ivSwitchOff).isShown());
		String id = MainActivity.objDriver.getUniqId();
		LocalService service = Robolectric.buildService(LocalService.class, start).create().startCommand(0, 1)
				.startCommand(0, 2).get(); // a second start adds no second loop or listener
		LocationManager location = (LocationManager) app.main.getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before the first fix is simulated, so the service's listener can receive
		// it.
		shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(location).simulateLocation(fix(54.6872, 25.2797));
		wait(10);
		app.until(DriverApp::settled);
		assertEquals(0, Backend.server().pings(id)); // inactive: no ping

		// The driver is switched on here; pings are only expected from this point on.
		app.tap(R.id.ivSwitchOff).until(() -> DriverApp.active(id));
		// Clock since the service started: 10 + 60 + 30 = 100 s, the span over which three pings
		// are counted below.
		wait(60);
		shadowOf(location).simulateLocation(fix(54.9, 23.9)); // the driver moves on
		wait(30);
		app.until(() -> Backend.server().pings(id) > 0 && DriverApp.ask("get_driver",
				new JSONObject().put("uniqId", id)).getDouble("latitude") == 54.9);
		DriverApp.finished();
		assertEquals(3, Backend.server().pings(id)); // one ping loop: at 40, 70 and 100 s
		assertEquals(1, shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());

		// onTaskRemoved alone must switch the driver off on the backend; onDestroy must then end
		// both the ping loop and the GPS listener, which is checked after another 60 s.
		service.onTaskRemoved(null);
		app.until(() -> !DriverApp.active(id));
		service.onDestroy(); // the stop: no more pings, no listener
		wait(60);
		DriverApp.finished();
		assertEquals(3, Backend.server().pings(id));
		assertTrue(shadowOf(location).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
	}

	/** The remembered driver's reload and the login's profile fetch, for a driver whose profile was deleted on another phone. */
	@Test
	public void aProfileThatCannotBeReadLoadsNoDriver() throws Exception {
		DriverApp app = new DriverApp();
		app.register(DriverApp.email(), "slaptas"); // registration remembers the driver
		DriverApp.finished(); // get_status has answered
		String id = MainActivity.objDriver.getUniqId();
		// Deletes the profile on the backend with the stored authToken, as another phone would;
		// this phone's preferences still remember the driver.
		DriverApp.ask("update_user", new JSONObject().put("requestType", "delete").put("uniqId", id)
				.put("authToken", app.prefs().getString("authToken", null)));
		app = new DriverApp(); // the app opens again and reloads the remembered driver
		DriverApp.finished();
		assertNull(MainActivity.objDriver);
		// Then runs the login's profile fetch for the same id directly; it too must leave
		// objDriver null, and once settled remember_user must be gone from the preferences.
		new AsyncGetDriverDetails(id, app.main, true, 0).execute();
		DriverApp.finished();
		app.until(DriverApp::settled);
		assertNull(MainActivity.objDriver);
		assertFalse(app.prefs().contains(app.main.getString(R.string.remember_user)));
	}

	@Test
	public void activeDriverGetsAReminderNotification() throws Exception {
		DriverApp app = new DriverApp();
		app.register(DriverApp.email(), "slaptas");
		DriverApp.finished(); // get_status has answered
		// Waits until the driver is active and the switch-on control is enabled before the
		// reminder service is started.
		app.tap(R.id.ivSwitchOff).until(() -> MainActivity.objDriver.isStatus() && app.view(R.id.ivSwitchOn).isEnabled());
		Intent start = app.started(ServiceIeskoKeleiviu.class);
		ServiceController<ServiceIeskoKeleiviu> reminder = Robolectric.buildService(ServiceIeskoKeleiviu.class, start)
				.create().startCommand(0, 1).startCommand(0, 2); // a second start adds no second loop
		NotificationManager manager = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager notices = shadowOf(manager);
		// No notification after 29 minutes, one after 30; the single "SHOW NOTIFICATION" log line
		// shows that the second start added no second loop.
		wait(29 * 60);
		assertEquals(0, notices.size());
		wait(60);
		assertEquals(app.main.getString(R.string.pushIeskau),
				notices.getNotification(0).extras.getCharSequence("android.text").toString());
		assertEquals(1, ShadowLog.getLogsForTag("TAGAS").stream().filter(l -> l.msg.equals("SHOW NOTIFICATION")).count());

		// Notifications are cleared and the service is destroyed, so any notice in the next 30
		// minutes would come from a loop that outlived it.
		manager.cancelAll();
		reminder.destroy(); // stopped by the system: no reminder after it
		wait(30 * 60);
		assertEquals(0, notices.size());
		// A new service is started and the driver switched off; running must turn false, and
		// nothing may be posted over the next 30 minutes.
		Robolectric.buildService(ServiceIeskoKeleiviu.class, start).create().startCommand(0, 1);
		app.tap(R.id.ivSwitchOn).until(() -> !MainActivity.objDriver.isStatus() && !ServiceIeskoKeleiviu.running);
		wait(30 * 60);
		assertEquals(0, notices.size());
	}

	@Test
	public void paymentStatusReceiverTakesTheLibrarysBroadcasts() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getSystemService(TelephonyManager.class)).setSimSerialNumber("89370012345");
		PaymentRequestController controller = new PaymentRequestController(app);
		PaymentRequest paid = new PaymentRequestBuilder(app, 7).setAmount(2).setCurrency("EUR").setName("Taksi").build();
		// One request is marked paid and one canceled; after the main looper delivers the
		// broadcasts, the receiver's TAGAS log must hold exactly these two lines, in this order.
		controller.markPaid(paid.getId(), false);
		PaymentRequest canceled = new PaymentRequestBuilder(app, 7).setAmount(2).setCurrency("EUR").setName("Taksi").build();
		controller.cancelPaymentRequest(canceled.getId());
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder told = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAGAS")) {
			told.append(item.msg).append(';');
		}
		assertEquals("REQUEST PAID;PAYMENT CANCELED;", told.toString());
	}
}
