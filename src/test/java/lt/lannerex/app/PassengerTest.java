/*
 * Holds the passenger-side tests and the shared helpers that NavigationTest and NumberTest import
 * statically. Drivers are set up the way the driver's app would set them up, through HTTP calls to
 * the shared backend: create_user, then set_status, update_location and optional rate_driver
 * calls. start() simulates a GPS fix at LAT/LNG, clears the cached position and settings, builds
 * MainActivity and waits until the settings fetch refills Config.FREE_INFO. screen, tap, back,
 * list and card idle the main looper after each action, so that reads of the fragment container
 * see committed transactions. The tests cover list order and formatting per trip type, empty,
 * partial and offline lists, late driver details and the driver's card.
 */
package lt.lannerex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import backend.BackendServer;
import com.sun.net.httpserver.HttpServer;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import lt.lannerex.app.keleivis.Keleivis_Gauti_Numeri;
import lt.lannerex.app.keleivis.Keleivis_pirmas;
import lt.lannerex.app.keleivis.Miestas;
import lt.lannerex.app.keleivis.MiestasSuKryptimi;
import lt.lannerex.app.keleivis.ObjPass;
import lt.lannerex.app.keleivis.Tarpmiestinis;
import lt.lannerex.app.util.Config;

/** The closest drivers of each trip type, the driver's card, dialling and rating. */
@RunWith(RobolectricTestRunner.class)
public class PassengerTest {

	/**
	 * The passenger's position; drivers are placed km kilometres north of it.
	 */
	static final double LAT = 54.6872, LNG = 25.2797;
	/**
	 * Counts drivers registered in this JVM; it feeds the email addresses and the test names.
	 */
	private static int drivers;
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	/** Posts a call to the backend as the app does; returns its JSON answer. */
	static JSONObject post(String call, JSONObject body) throws Exception {
		// Makes sure the shared server is running before the connection opens.
		Backend.server();
		HttpURLConnection c = (HttpURLConnection) new URL(Config.mainURL + call).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json");
		try (OutputStream out = c.getOutputStream()) {
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		// The whole body is read as UTF-8 JSON; HttpURLConnection throws an IOException here on an
		// error status.
		return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
	}

	/** Registers a driver as the driver's app does, active with trip type and position, and rates it. */
	static JSONObject driver(String name, int type, double km, int... ratings) throws Exception {
		// The counter plus nanoTime gives a fresh email on every call, since create_user runs
		// against a backend shared across runs.
		String email = "d" + (++drivers) + System.nanoTime() + "@pastas.lt";
		JSONObject user = post("create_user", new JSONObject().put("name", name).put("car", "Opel Zafira")
				.put("phone", "61234567").put("code", "370").put("email", email).put("isTaxi", false)
				.put("useFbReg", false).put("simpleRegPassword", "slaptas"));
		// id is copied for every call through new JSONObject(id.toString()), so the fields each
		// call adds never pile up in the shared id.
		JSONObject id = new JSONObject().put("uniqId", user.getString("uniqId")).put("authToken", user.getString("authToken"));
		post("set_status", new JSONObject(id.toString()).put("status", true).put("statusType", type).put("price", "10")
				.put("direction", "Kaunas").put("optFromCityDirection", "Vilnius").put("time", "18:00").put("seats", "3"));
		// Dividing by 111.2, the km per degree of latitude, turns the distance into a latitude
		// offset: 2.5 km gives about 0.02248°.
		post("update_location", new JSONObject(id.toString()).put("latitude", LAT + km / 111.2).put("longitude", LNG));
		// Each rating is posted as a separate rate_driver call; with 4, 4 and 5 the list shows 4.5
		// stars.
		for (int rated : ratings) {
			post("rate_driver", new JSONObject().put("uniqId", user.getString("uniqId")).put("rated", rated));
		}
		return user;
	}

	/** Starts the app online at the passenger's place and waits for the settings it fetches. */
	static MainActivity start() throws Exception {
		Backend.server();
		Application app = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled and the fix simulated before the activity is built, so the app
		// finds the passenger's place as it starts.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		here.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(here);
		Config.latitude = Config.longitude = 0; // a new process: no position cached yet
		// Cleared so that the wait below ends only after this start's settings fetch.
		Config.FREE_INFO = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Backend.waitFor(() -> Config.FREE_INFO != null);
		return main;
	}

	static Fragment screen(MainActivity main) {
		shadowOf(Looper.getMainLooper()).idle();
		// The idle first commits pending transactions, so the container holds the current screen.
		return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
	}

	static void tap(MainActivity main, int id) {
		// performClick returns false when the view has no click listener, which fails the test
		// here.
		assertTrue(main.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The Back key. */
	static void back(MainActivity main) {
		main.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Home → trip type → the list of that type, loaded; when a list is already opening, that one. */
	static ListView list(MainActivity main, int tripType) throws Exception {
		// Navigates only as far as needed: ivKeleivis from Keleivis_Vezejas, then the tripType
		// view from Keleivis_pirmas; on any other screen tripType is ignored, which is why callers
		// pass 0.
		if (screen(main) instanceof Keleivis_Vezejas) {
			tap(main, R.id.ivKeleivis);
		}
		if (screen(main) instanceof Keleivis_pirmas) {
			tap(main, tripType);
		}
		// The adapter is set only once the drivers have arrived, so its presence marks a loaded
		// list.
		Backend.waitFor(() -> screen(main) instanceof ListFragment && ((ListFragment) screen(main)).getListAdapter() != null);
		ListView list = ((ListFragment) screen(main)).getListView();
		// Creates the row views, so that getChildAt and the text lookups find rows.
		shadowOf(list).populateItems();
		return list;
	}

	static View row(ListView list, String name) {
		// When no row contains the name the index is -1, and getChildAt returns null.
		return list.getChildAt(shadowOf(list).findIndexOfItemContainingText(name));
	}

	/** Opens the card of the named driver from the list of the given trip type. */
	static Keleivis_Gauti_Numeri card(MainActivity main, int tripType, String name) throws Exception {
		// Clicks the first row containing the name; the name suffixes keep that row unique.
		shadowOf(list(main, tripType)).clickFirstItemContainingText(name);
		Backend.waitFor(() -> screen(main) instanceof Keleivis_Gauti_Numeri);
		return (Keleivis_Gauti_Numeri) screen(main);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The stars a row or card shows, halves counted as 0.5. */
	static float stars(View root) {
		float shown = 0;
		int[] full = {R.id.starSelected1, R.id.starSelected2, R.id.starSelected3, R.id.starSelected4, R.id.starSelected5};
		int[] half = {R.id.starHalf1, R.id.starHalf2, R.id.starHalf3, R.id.starHalf4, R.id.starHalf5};
		for (int i = 0; i < 5; i++) {
			// Each position adds 1 for a visible full star and 0.5 for a visible half: four full
			// stars and one half give 4.5.
			shown += (root.findViewById(full[i]).getVisibility() == View.VISIBLE ? 1 : 0)
					+ (root.findViewById(half[i]).getVisibility() == View.VISIBLE ? 0.5f : 0);
		}
		return shown;
	}

	@Test
	public void cityListShowsClosestDriversFirstWithStarsInLithuanianLocale() throws Exception {
		Locale.setDefault(new Locale("lt", "LT"));
		String far = "Tolimas " + drivers, near = "Artimas " + drivers;
		// far is 3.3 km away with one rating of 5; near is 1.1 km away with 4, 4 and 5.
		driver(far, Config.MIESTAS, 3.3, 5);
		driver(near, Config.MIESTAS, 1.1, 4, 4, 5);
		MainActivity main = start();
		ListView list = list(main, R.id.ivMiestas);

		assertTrue(screen(main) instanceof Miestas);
		int nearAt = shadowOf(list).findIndexOfItemContainingText(near);
		// The near driver must be listed, and before the far one.
		assertTrue(nearAt >= 0 && nearAt < shadowOf(list).findIndexOfItemContainingText(far));
		View row = row(list, near);
		// The Lithuanian locale formats the distance with a decimal comma.
		assertEquals("1,1 km", text(row, R.id.tvAtstumas));
		assertEquals("Mieste", text(row, R.id.tvKryptis));
		assertEquals("vietos: 3, 10 Eur/Km", text(row, R.id.tvVietaLaikas));
		assertEquals(4.5f, stars(row), 0); // 4.33 shows four stars and a half
		assertEquals(5f, stars(row(list, far)), 0);
		assertEquals(View.GONE, main.findViewById(R.id.tvNoDrivers).getVisibility());
	}

	@Test
	public void eachTripTypeListsItsOwnDriversAndAnEmptyOrOfflineListIsHandled() throws Exception {
		Locale.setDefault(new Locale("lt", "LT"));
		String city = "Miesto " + drivers, direction = "Krypties " + drivers, intercity = "Tarpmiestinis " + drivers;
		driver(city, Config.MIESTAS, 1);
		driver(direction, Config.MIESTAS_SU_KRYPTIMI, 1, 4);
		driver(intercity, Config.TARPMIESTINIS, 1, 2, 3);
		MainActivity main = start();
		ListView list = list(main, R.id.ivMiestasSuKryptimi);
		assertTrue(screen(main) instanceof MiestasSuKryptimi);
		assertEquals("Vilnius - Kaunas, 18:00, vietos: 3, 10 Eur", text(row(list, direction), R.id.tvVietaLaikas));
		assertEquals("Mieste su kryptimi", text(row(list, direction), R.id.tvKryptis));
		assertEquals(4f, stars(row(list, direction)), 0);
		// -1 means the city-only driver is absent from the direction list.
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText(city));
		back(main);
		// After Back the screen is Keleivis_pirmas, so this tap opens the list and list(main, 0)
		// only waits for it.
		tap(main, R.id.ivTarpmiestinis);
		list = list(main, 0);
		assertTrue(screen(main) instanceof Tarpmiestinis);
		assertEquals("Tarpmiestinis", text(row(list, intercity), R.id.tvKryptis));
		// Ratings 2 and 3 show as 2.5 stars.
		assertEquals(2.5f, stars(row(list, intercity)), 0);
		assertEquals(-1, shadowOf(list).findIndexOfItemContainingText(direction));

		// A separate server on a free port, with no active drivers.
		BackendServer none = BackendServer.start(0); // a backend where no driver is active
		String url = Config.URL_GET_DRIVERS;
		// Only the closest-drivers URL is redirected; the finally block restores it so later tests
		// use the shared server again.
		Config.URL_GET_DRIVERS = "http://127.0.0.1:" + none.port() + "/backend/ws/get_closest";
		try {
			back(main);
			tap(main, R.id.ivMiestas);
			assertEquals(0, list(main, 0).getCount());
			// An empty reply leaves the list empty and shows tvNoDrivers.
			assertEquals(View.VISIBLE, main.findViewById(R.id.tvNoDrivers).getVisibility());
		} finally {
			Config.URL_GET_DRIVERS = url;
			none.stop();
		}

		// a reply where the second driver lacks a field: each list shows the driver read before it
		JSONObject lacking = new JSONObject().put("uniqId", "u").put("distance", "1.2").put("name", "Vairuotojas")
				.put("statusDetails", 0).put("isTaxi", false).put("direction", "Kaunas").put("optFromCityDirection", "")
				.put("time", "").put("seats", "3").put("price", "10");
		// The two entries differ only in rating, which the second one lacks.
		byte[] reply = ("{\"data\":[" + new JSONObject(lacking.toString()).put("rating", "4") + "," + lacking + "]}").getBytes(StandardCharsets.UTF_8);
		// A plain HttpServer that answers every path with the fixed reply.
		HttpServer partial = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		partial.createContext("/", ex -> {
			// The declared length equals the byte count of the reply, so the client reads exactly
			// the two-driver JSON.
			ex.sendResponseHeaders(200, reply.length);
			ex.getResponseBody().write(reply);
			ex.close();
		});
		partial.start();
		Config.URL_GET_DRIVERS = "http://127.0.0.1:" + partial.getAddress().getPort() + "/get_closest";
		try {
			for (int type : new int[] {R.id.ivMiestas, R.id.ivMiestasSuKryptimi, R.id.ivTarpmiestinis}) {
				back(main);
				tap(main, type);
				assertEquals(1, list(main, 0).getCount());
			}
		} finally {
			Config.URL_GET_DRIVERS = url;
			partial.stop(0);
		}

		back(main);
		// With no active network, tapping a trip type lands on Keleivis_Vezejas instead of opening
		// the list.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(main, R.id.ivMiestas);
		assertTrue(screen(main) instanceof Keleivis_Vezejas);
	}

	/** A tapped driver's details arrive after the screen turned, or while the app is in the background. */
	@Test
	public void driverDetailsArrivingAfterATurnOrInTheBackground() throws Exception {
		String name = "Laukiamas " + drivers;
		driver(name, Config.MIESTAS, 1);
		// The controller is kept so that the activity can be recreated, paused, stopped and
		// brought back.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		ListView list = list(app.get(), R.id.ivMiestas);
		// The shared server object's monitor is held through the tap and the recreate.
		synchronized (Backend.server()) { // the backend answers once the screen has turned
			shadowOf(list).clickFirstItemContainingText(name);
			app.recreate();
		}
		// After recreate the controller returns the new activity instance.
		MainActivity main = app.get();
		// The recreated activity reloads the list, which is waited for before tapping again.
		Backend.waitFor(() -> screen(main) instanceof Miestas && ((Miestas) screen(main)).getListAdapter() != null);
		list = list(main, 0);
		synchronized (Backend.server()) { // tapped again, and the app goes to the background
			shadowOf(list).clickFirstItemContainingText(name);
			// The activity is paused, its state saved and stopped, all before the monitor is
			// released.
			app.pause().saveInstanceState(new Bundle()).stop();
		}
		Backend.waitFor(() -> screen(main) instanceof Keleivis_Gauti_Numeri);
		// Brought back to the foreground, the activity must show the card of the driver that was
		// tapped.
		app.restart().start().resume();
		assertEquals(name, text(screen(main).getView(), R.id.tvName));
	}

	@Test
	public void driverCardShowsProfileStarsTripAndMapMarker() throws Exception {
		Locale.setDefault(new Locale("lt", "LT"));
		String name = "Kortele " + drivers;
		// 2.5 km away, with ratings 3 and 4, which the card shows as 3.5 stars.
		driver(name, Config.TARPMIESTINIS, 2.5, 3, 4);
		Keleivis_Gauti_Numeri card = card(start(), R.id.ivTarpmiestinis, name);
		View view = card.getView();
		assertEquals(name, text(view, R.id.tvName));
		assertEquals("Opel Zafira", text(view, R.id.tvCar));
		assertEquals("2,5 km", text(view, R.id.tvDistance));
		// The private distance field of the ObjPass in the card's "ObjectDriver" argument is read
		// by reflection; it is a String, parsed below.
		Field distance = ObjPass.class.getDeclaredField("distance"); // get_driver's, from the passenger's place
		distance.setAccessible(true);
		assertEquals(2.5, Double.parseDouble((String) distance.get(card.getArguments().getSerializable("ObjectDriver"))), 0.01);
		assertEquals("Tarpmiestinis", text(view, R.id.tvKryptis));
		assertEquals("Vilnius - Kaunas, 18:00, vietos: 3, 10 Eur", text(view, R.id.tvVieta));
		assertEquals(View.VISIBLE, view.findViewById(R.id.tvVieta).getVisibility());
		assertEquals(3.5f, stars(view), 0);

		// The map button hides llMain and shows rlMap.
		assertTrue(view.findViewById(R.id.ivMap).performClick());
		assertEquals(View.VISIBLE, view.findViewById(R.id.rlMap).getVisibility());
		assertEquals(View.GONE, view.findViewById(R.id.llMain).getVisibility());
		// The first marker on the card's map.
		MarkerOptions marker = ((MapView) view.findViewById(R.id.mapView)).getMap().markers.get(0);
		assertEquals("Vežėjo vieta", marker.getTitle());
		// The marker sits where driver() placed the driver, LAT + 2.5 / 111.2, within 1e-6.
		assertEquals(LAT + 2.5 / 111.2, marker.getPosition().latitude, 1e-6);
		// A second tap toggles back to the main view.
		assertTrue(view.findViewById(R.id.ivMap).performClick());
		assertEquals(View.VISIBLE, view.findViewById(R.id.llMain).getVisibility());
	}
}
