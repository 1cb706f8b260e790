/*
 * Drives MainActivity as a user would for the driver tests, and talks to the backend replacement
 * directly in its JSON protocol. Every action (tap, back, menu, dialog, meanwhile) ends by waiting
 * for settled(): the AsyncTask serial executor has drained and the main looper is idle, so replies
 * have reached the screen. Instances share static state with the app (MainActivity.objDriver,
 * MainActivity.back), which the constructor resets after waiting for any app started earlier to
 * settle. meanwhile() holds the replacement's lock so that a user step happens before the backend
 * answers.
 */
package lt.lannerex.app.vezejas;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import lt.lannerex.app.Backend;
import lt.lannerex.app.Keleivis_Vezejas;
import lt.lannerex.app.MainActivity;
import lt.lannerex.app.R;
import lt.lannerex.app.util.Config;

/**
 * The driver tests' user: starts the app (MainActivity, as the splash does) on the backend
 * replacement, taps, types, goes Back and Up, and asks the replacement what it holds.
 */
final class DriverApp {

	/** A backend address where nothing answers: the app's request fails. */
	static final String NOWHERE = "http://127.0.0.1:1/";

	/**
	 * Counter behind email(); it is static so addresses stay distinct across DriverApp instances
	 * in the same run.
	 */
	private static int drivers;
	/**
	 * Kept so that turn() can recreate the same activity; main is swapped for the new instance
	 * then.
	 */
	private final ActivityController<MainActivity> controller;
	MainActivity main;

	DriverApp() throws Exception {
		// Called first so the backend replacement is up before the app makes any request.
		Backend.server();
		Backend.waitFor(DriverApp::settled); // an app started earlier in the test is done
		MainActivity.objDriver = null;
		MainActivity.back = true;
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// Construction ends only once Keleivis_Vezejas is the resumed screen.
		at(Keleivis_Vezejas.class);
	}

	/** A new e-mail address each call. */
	static String email() {
		return "vairuotojas" + (++drivers) + "@pastas.lt";
	}

	/** A driver registered earlier (on another phone: this one remembers nobody); returns the e-mail. */
	static String registered(String password) throws Exception {
		DriverApp app = new DriverApp();
		String email = email();
		app.register(email, password);
		// Clearing the preferences makes this phone forget the driver, while the account stays
		// registered with the replacement.
		app.prefs().edit().clear().commit();
		return email;
	}

	/** The e-mail registration, agreed to; ends on the driver's home screen. */
	Vezejas_pirmas register(String email, String password) throws Exception {
		tap(R.id.ivVezejas).tap(R.id.tvRegistruotis).tap(R.id.ivRegistruotisPaprastas);
		type(R.id.etVardas, "Jonas").type(R.id.etKodas, "370").type(R.id.etTelefonas, "61234567")
				.type(R.id.etAutomobilis, "Opel").type(R.id.etEmail, email).type(R.id.etSlaptazodis, password);
		// bTesti must lead to the terms screen before bSutinku can be tapped.
		tap(R.id.bTesti).at(registracijos_salygos.class);
		tap(R.id.bSutinku);
		Vezejas_pirmas home = at(Vezejas_pirmas.class);
		until(DriverApp::settled); // get_status has answered
		return home;
	}

	SharedPreferences prefs() {
		return main.getSharedPreferences(main.getString(R.string.get_prefs), Context.MODE_PRIVATE);
	}

	Fragment screen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	/** Waits until the given screen shows, and returns it. */
	<T> T at(final Class<T> screen) throws Exception {
		// isResumed excludes a fragment that is attached but not yet, or no longer, resumed.
		until(() -> screen.isInstance(screen()) && screen().isResumed());
		return screen.cast(screen());
	}

	DriverApp until(Callable<Boolean> condition) throws Exception {
		Backend.waitFor(condition);
		return this;
	}

	/** No background task of the app runs, and their replies have reached the screen. */
	static boolean settled() throws Exception {
		finished();
		// finished() runs first so that replies posted by background tasks are already queued when
		// the looper's idleness is checked.
		return shadowOf(Looper.getMainLooper()).isIdle();
	}

	/** Waits until the app's background tasks started so far are done (they run one after another). */
	static void finished() throws Exception {
		// The serial executor runs tasks in order, so this no-op completes only after every
		// earlier task. Waiting for it therefore waits for them all, or throws TimeoutException
		// after 20 seconds.
		FutureTask<Void> last = new FutureTask<>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(last);
		last.get(20, TimeUnit.SECONDS);
	}

	/** The next service the app started of the given kind. */
	Intent started(Class<?> service) throws Exception {
		// A one-element array lets the lambda hand back the intent it polled.
		Intent[] next = new Intent[1];
		// getNextStartedService removes each intent it returns, so services of other kinds are
		// dropped while waiting.
		until(() -> (next[0] = shadowOf(main.getApplication()).getNextStartedService()) != null
				&& next[0].getComponent().getClassName().equals(service.getName()));
		return next[0];
	}

	/** Taps a view once it shows and is enabled, as a user would. */
	DriverApp tap(int id) throws Exception {
		// Polled because the view may appear or become enabled only after a backend reply.
		until(() -> view(id) != null && view(id).isShown() && view(id).isEnabled());
		view(id).performClick();
		return until(DriverApp::settled);
	}

	View view(int id) {
		return main.findViewById(id);
	}

	DriverApp type(int id, String text) {
		((TextView) view(id)).setText(text);
		return this;
	}

	String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The Back key. */
	DriverApp back() throws Exception {
		main.onBackPressed();
		return until(DriverApp::settled);
	}

	/** An action bar item: Up (android.R.id.home), info or logout. */
	DriverApp menu(int id) throws Exception {
		// The shadow routes the item through the activity's own menu handling, Up included.
		shadowOf(main).clickMenuItem(id);
		return until(DriverApp::settled);
	}

	/** Taps a button of the dialog on show. */
	DriverApp dialog(int which) throws Exception {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		return until(DriverApp::settled);
	}

	/** Waits for a toast with the given text. */
	DriverApp toast(final String text) throws Exception {
		return until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	DriverApp offline() {
		// Only the reported network changes: the app sees no active network.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		return this;
	}

	/** The host's part of the Facebook sign-in: runs the ACTIVITY_FACEBOOK just started and hands its result back. */
	DriverApp facebook() throws Exception {
		return facebook(() -> { });
	}

	/** As facebook(); next is what the user does before the app has its backend's answer. */
	DriverApp facebook(Runnable next) throws Exception {
		// Takes the activity the app started for a result, runs it through setup, and feeds its
		// result code and intent back to MainActivity as a finished sign-in would.
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		Activity signIn = Robolectric.buildActivity(ACTIVITY_FACEBOOK.class, started).setup().get();
		ShadowActivity result = shadowOf(signIn);
		return meanwhile(() -> shadowOf(main).receiveResult(started, result.getResultCode(), result.getResultIntent()), next);
	}

	/** Does step, then next (Back, a turn of the phone) before the backend answers what step asked. */
	DriverApp meanwhile(Runnable step, Runnable next) throws Exception {
		synchronized (Backend.server()) {
			step.run();
			next.run();
			// One second of looper time runs posted and delayed work while the replacement still
			// cannot answer.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Once the lock is released the answer comes, and settled() waits for it to reach the
		// screen.
		return until(DriverApp::settled);
	}

	/** The phone is turned: the activity is made anew, with its screen. */
	void turn() {
		// recreate() returns a new MainActivity, so main must be replaced or later lookups would
		// hit the destroyed instance.
		main = controller.recreate().get();
	}

	/** Asks the backend replacement directly, in its protocol. */
	static JSONObject ask(String call, JSONObject request) throws Exception {
		// The call name is appended to Config.mainURL, for example get_status, and the body is the
		// request as UTF-8 JSON.
		HttpURLConnection http = (HttpURLConnection) new URL(Config.mainURL + call).openConnection();
		http.setDoOutput(true);
		http.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = http.getOutputStream()) {
			out.write(request.toString().getBytes(StandardCharsets.UTF_8));
		}
		// An HTTP error status makes getInputStream throw rather than return the reply.
		return new JSONObject(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** The backend's active flag for the driver (get_status). */
	static boolean active(String uniqId) throws Exception {
		return ask("get_status", new JSONObject().put("uniqId", uniqId)).getBoolean("userStatus");
	}
}
