/*
 * Tests what happens when a passenger opens a driver's number from the card. On the free path the
 * number is shown, a booking is counted on the backend and ServiceLocalPush is started. The tests
 * also cover the openings limit, the paid path (SMS sent, pending, transaction confirmed, 30 paid
 * days), error handling, dialling and the rating reminder through NotificationActivity. Backend
 * settings live on the shared server, so they are reset before and after every test. The helpers
 * click, answer dialogs and idle the main looper so that each assertion sees committed UI.
 */
package lt.lannerex.app;

import static lt.lannerex.app.PassengerTest.card;
import static lt.lannerex.app.PassengerTest.driver;
import static lt.lannerex.app.PassengerTest.post;
import static lt.lannerex.app.PassengerTest.screen;
import static lt.lannerex.app.PassengerTest.start;
import static lt.lannerex.app.PassengerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import lt.lannerex.app.keleivis.Keleivis_Gauti_Numeri;
import lt.lannerex.app.keleivis.NotificationActivity;
import lt.lannerex.app.keleivis.ObjPass;
import lt.lannerex.app.keleivis.ServiceLocalPush;
import lt.lannerex.app.util.Config;

/** Free number and the openings limit, paid number, dialling and the rating reminder. */
@RunWith(RobolectricTestRunner.class)
public class NumberTest {

	/**
	 * Robolectric's application for this test; its shadow records started services and activities
	 * and supplies the prefs below.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	@After
	public void defaultSettings() throws Exception {
		// Running as both @Before and @After means each test starts with, and leaves behind, free
		// numbers and a limit of 3 on the server shared with other test classes.
		Backend.server().setSetting("isPayd", "no");
		Backend.server().setSetting("openingsAllowed", "3");
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams(); // an SMS sent by an earlier test class
	}

	/** Taps "gauti numerį" and answers the dialog with Taip; returns the dialog's message. */
	private static String getNumber(View card) {
		// performClick returns true only when a click listener ran; the latest alert dialog after
		// it is the confirmation.
		assertTrue(card.findViewById(R.id.bGauti).performClick());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The message is read from the confirmation dialog captured before the positive click; a
		// refusal dialog shown afterwards is read by callers through getLatestAlertDialog.
		return shadowOf(dialog).getMessage().toString();
	}

	private static boolean shown(View card) {
		return card.findViewById(R.id.rlNumber).getVisibility() == View.VISIBLE;
	}

	/**
	 * Drains started services until one for ServiceLocalPush comes up; every call consumes
	 * entries, and the result is null when none is left.
	 */
	private Intent nextService() {
		Intent started;
		do {
			started = shadowOf(app).getNextStartedService();
		} while (started != null && !started.getComponent().getClassName().equals(ServiceLocalPush.class.getName()));
		return started;
	}

	@Test
	public void freeNumberIsShownBookedAndRatingReminderStarted() throws Exception {
		String name = "Nemokamas " + System.nanoTime();
		// The uniqId is kept to count this driver's bookings on the backend.
		String id = driver(name, Config.MIESTAS, 1).getString("uniqId");
		View card = card(start(), R.id.ivMiestas, name).getView();
		assertEquals("Nemokamai", text(card, R.id.tvKaina));

		assertEquals("Atverti vežėjo numerį?", getNumber(card));
		assertTrue(shown(card));
		assertEquals("+37061234567", text(card, R.id.tvNumber));
		assertEquals(View.GONE, card.findViewById(R.id.bGauti).getVisibility());
		// Booking happens in the background, so the count is polled until it reaches 1.
		Backend.waitFor(() -> Backend.server().bookings(id) == 1);
		// The reminder service receives the opened driver as a serialized ObjPass under
		// "objectDriver".
		assertEquals(name, ((ObjPass) nextService().getSerializableExtra("objectDriver")).getName());
	}

	@Test
	public void openingsLimitRefusesPastTheAllowedCountWithinTheInterval() throws Exception {
		// Set before start(), which waits for the settings fetch, so Config.OPENINGS_ALLOWED reads
		// 2 just after it.
		Backend.server().setSetting("openingsAllowed", "2");
		String name = "Riba " + System.nanoTime();
		String id = driver(name, Config.MIESTAS, 1).getString("uniqId");
		MainActivity main = start();
		assertEquals(2, Config.OPENINGS_ALLOWED);
		// Openings 1 and 2 show the number; opening 3 in the same interval gets a refusal dialog
		// instead.
		for (int opened = 1; opened <= 3; opened++) {
			View card = card(main, R.id.ivMiestas, name).getView();
			getNumber(card);
			if (opened <= 2) {
				assertTrue(shown(card));
			} else {
				String refusal = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
				// The countdown may have ticked a few seconds, so any 09:5x is accepted as well as
				// 10:00.
				assertTrue(refusal, refusal.matches("Kitą numerį galėsite atverti už (10:00|09:5\\d)"));
				assertTrue(!shown(card));
			}
			// Back returns to the list, so that card() can open the same driver again on the next
			// round.
			PassengerTest.back(main);
		}
		// Only the two shown numbers were booked; the refused third opening added none.
		Backend.waitFor(() -> Backend.server().bookings(id) == 2);

		// on one card too: each answered request counts, here paid ones that failed
		Backend.server().setSetting("isPayd", "yes");
		prefs().edit().remove(app.getString(R.string.paid_time_mins)).commit(); // the next interval
		// This driver is deleted after its card is open, so every paid request for it is answered
		// with a failure.
		JSONObject gone = driver("Pasitraukes " + name, Config.MIESTAS, 1);
		View card = card(start(), R.id.ivMiestas, "Pasitraukes " + name).getView();
		post("update_user", new JSONObject().put("requestType", "delete").put("uniqId", gone.getString("uniqId"))
				.put("authToken", gone.getString("authToken")));
		// Each round waits for the wait panel rlTransakcija to close, so the request is answered
		// before the next tap; after two answers the third tap is refused.
		for (int answered = 1; answered <= 2; answered++) {
			assertEquals(Config.SMS_DESCRIPTION, getNumber(card));
			Backend.waitFor(() -> card.findViewById(R.id.rlTransakcija).getVisibility() == View.GONE);
		}
		getNumber(card);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Kitą numerį galėsite atverti"));
	}

	@Test
	public void paidNumberStaysHiddenWhilePendingAndShowsOnceConfirmed() throws Exception {
		Backend.server().setSetting("isPayd", "yes");
		String name = "Mokamas " + System.nanoTime(), other = "Kitas " + System.nanoTime();
		driver(name, Config.MIESTAS, 1);
		// A second driver, 2 km away, is used after the payment to show that the paid period
		// covers other numbers too.
		driver(other, Config.MIESTAS, 2);
		MainActivity main = start();
		View card = card(main, R.id.ivMiestas, name).getView();
		assertEquals(Config.PAID_INFO, text(card, R.id.tvKaina));

		assertEquals(Config.SMS_DESCRIPTION, getNumber(card));
		assertEquals(View.VISIBLE, card.findViewById(R.id.rlTransakcija).getVisibility());
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Backend.waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// The second word of the SMS body is the transaction id that confirmTransaction receives
		// below.
		assertEquals("1679", sms.getLastSentTextMessageParams().getDestinationAddress());
		String[] body = sms.getLastSentTextMessageParams().getText().split(" ");
		assertEquals("TAKSI", body[0]);
		// Firing the sent PendingIntent with RESULT_OK reports the SMS as sent, which starts the
		// status polling.
		sms.getLastSentTextMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null); // the radio sent it

		// One status poll runs while the transaction is still unconfirmed on the backend.
		poll();
		assertTrue(!shown(card)); // pending
		PassengerTest.back(main); // Back and Up wait while the payment is pending
		shadowOf(main).clickMenuItem(android.R.id.home);
		assertTrue(screen(main) instanceof Keleivis_Gauti_Numeri);
		// paid_time holds 0 while the payment is pending; the default of -1 would show a missing
		// key.
		assertEquals(0, prefs().getLong(app.getString(R.string.paid_time), -1));
		// Returns true when the backend knows the transaction id taken from the SMS.
		assertTrue(Backend.server().confirmTransaction(Integer.parseInt(body[1])));
		poll();
		// The status answer arrives in the background, so waitFor keeps idling until the number
		// shows.
		Backend.waitFor(() -> shown(card));
		assertEquals("+37061234567", text(card, R.id.tvNumber));
		// Expected paid_time is the current time in seconds plus 30 × 86400 = 2,592,000 s; the 60
		// s tolerance absorbs the time the test takes.
		long month = System.currentTimeMillis() / 1000 + 30 * 86400;
		assertEquals(month, prefs().getLong(app.getString(R.string.paid_time), 0), 60);

		// within the paid 30 days another number opens without a new payment
		sms.clearLastSentTextMessageParams();
		PassengerTest.back(main);
		View paid = card(main, R.id.ivMiestas, other).getView();
		// Within the paid period the card shows FREE_INFO instead of PAID_INFO.
		assertEquals(Config.FREE_INFO, text(paid, R.id.tvKaina));
		assertEquals("Atverti vežėjo numerį?", getNumber(paid));
		assertTrue(shown(paid));
		// No new SMS was sent for the second number.
		assertNull(sms.getLastSentTextMessageParams());
	}

	@Test
	public void paymentErrorsHideTheWaitAndToast() throws Exception {
		Backend.server().setSetting("isPayd", "yes");
		String gone = "Istrintas " + System.nanoTime(), failing = "Nesiunte " + System.nanoTime();
		JSONObject user = driver(gone, Config.MIESTAS, 1);
		driver(failing, Config.MIESTAS, 2);
		MainActivity main = start();
		// The card is opened before the driver is deleted, so the lookup made after "gauti" finds
		// no such driver.
		View card = card(main, R.id.ivMiestas, gone).getView();
		post("update_user", new JSONObject().put("requestType", "delete").put("uniqId", user.getString("uniqId"))
				.put("authToken", user.getString("authToken")));
		getNumber(card); // request_contacts: the driver is no longer listed
		Backend.waitFor(() -> card.findViewById(R.id.rlTransakcija).getVisibility() == View.GONE);
		assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The failure came before any SMS, so nothing was sent.
		assertNull(shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		ShadowToast.reset();
		PassengerTest.back(main); // Back works again after the error
		View sent = card(main, R.id.ivMiestas, failing).getView();
		getNumber(sent);
		ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		Backend.waitFor(() -> sms.getLastSentTextMessageParams() != null);
		// RESULT_ERROR_GENERIC_FAILURE reports the SMS as not sent, which must close the wait
		// panel and toast the error.
		sms.getLastSentTextMessageParams().getSentIntent().send(app, SmsManager.RESULT_ERROR_GENERIC_FAILURE, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, sent.findViewById(R.id.rlTransakcija).getVisibility());
		assertEquals(main.getString(R.string.error), ShadowToast.getTextOfLatestToast());
		// The static MainActivity.back flag is expected to be true again, with the number still
		// hidden.
		assertTrue(MainActivity.back && !shown(sent));
	}

	/** Lets the transaction status poll run once (every TRANSACTION_STATUS_INTERVAL s). */
	private static void poll() throws Exception {
		// idleFor advances Robolectric's clock by one poll interval so the scheduled check fires;
		// the ten 50 ms rounds after it let the background HTTP answer post its result.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Config.TRANSACTION_STATUS_INTERVAL));
		for (int i = 0; i < 10; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private android.content.SharedPreferences prefs() {
		// The same preferences file the app reads through R.string.get_prefs.
		return app.getSharedPreferences(app.getString(R.string.get_prefs), Context.MODE_PRIVATE);
	}

	@Test
	public void tappingTheShownNumberDialsIt() throws Exception {
		String name = "Skambinti " + System.nanoTime();
		driver(name, Config.MIESTAS, 1);
		View card = card(start(), R.id.ivMiestas, name).getView();
		getNumber(card);
		// Cleared so that the next started activity is the one the tap on the number starts.
		shadowOf(app).clearNextStartedActivities();
		assertTrue(card.findViewById(R.id.rlNumber).performClick());
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The dial intent carries the shown number as a tel: URI.
		assertEquals("tel:+37061234567", call.getDataString());
	}

	@Test
	public void ratingReminderOpensRatingScreenAndAStarRatesTheDriver() throws Exception {
		String name = "Vertinamas " + System.nanoTime();
		String id = driver(name, Config.MIESTAS, 1).getString("uniqId");
		getNumber(card(start(), R.id.ivMiestas, name).getView());
		prefs().edit().putString("photo1", "AAAA").commit(); // an earlier driver's saved photo
		// The service intent the free opening started, carrying the driver.
		Intent started = nextService();
		ServiceLocalPush first = Robolectric.buildService(ServiceLocalPush.class, started).create().get();
		assertEquals(Service.START_REDELIVER_INTENT, first.onStartCommand(started, 0, 1)); // a restart brings the driver again
		first.onTaskRemoved(null);
		// h is a static handler; dropping its callbacks removes the first instance's pending
		// reminder, so only the restarted service posts one.
		ServiceLocalPush.h.removeCallbacksAndMessages(null); // swiped away: the reminder restarts from what it saved
		// Started without an intent, this instance has only what the first one saved.
		Robolectric.buildService(ServiceLocalPush.class).create().startCommand(0, 2);
		// The clock is moved 30 minutes ahead, after which notification id 0 is expected to be the
		// reminder.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification reminder = shadowOf(nm).getNotification(0);
		assertEquals("Vairuotojo vertinimas", shadowOf(reminder).getContentTitle());
		Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
		// The saved photo1 was not carried into the restored driver.
		assertNull(((ObjPass) open.getSerializableExtra("objectDriver")).getCustImage()); // restored without an image

		NotificationActivity later = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		assertEquals(name, ((android.widget.TextView) later.findViewById(R.id.tvName)).getText().toString());
		// "later" closes the rating screen without rating.
		later.findViewById(R.id.bVertintiVeliau).performClick();
		assertTrue(later.isFinishing());

		ServiceLocalPush.h = null; // tapped in a new process, where no reminder runs
		NotificationActivity rate = Robolectric.buildActivity(NotificationActivity.class, open).setup().get();
		// Tapping the fourth empty star fills the fourth star and sends a rating of 4.
		rate.findViewById(R.id.starNotSelected4).performClick();
		assertEquals(View.VISIBLE, rate.findViewById(R.id.starSelected4).getVisibility());
		Backend.waitFor(rate::isFinishing);
		JSONObject details = post("get_driver", new JSONObject().put("uniqId", id));
		// The driver had no earlier ratings, so the backend now reports exactly 4.0.
		assertEquals(4.0, details.getDouble("rating"), 0);
	}
}
