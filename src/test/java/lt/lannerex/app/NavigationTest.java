/*
 * Walks MainActivity through the passenger screens with the PassengerTest helpers and checks where
 * Back and Up lead. Each screen records two navigation ints in shared preferences, and the tests
 * read them back to check the screen's position. The info item is also checked on every screen: it
 * must open Info scrolled to that screen's entry, with the values 0,4, and Up must return to the
 * screen it came from. Driver names carry a nanoTime suffix so that rows stay unique on the shared
 * backend.
 */
package lt.lannerex.app;

import static lt.lannerex.app.PassengerTest.back;
import static lt.lannerex.app.PassengerTest.card;
import static lt.lannerex.app.PassengerTest.driver;
import static lt.lannerex.app.PassengerTest.list;
import static lt.lannerex.app.PassengerTest.screen;
import static lt.lannerex.app.PassengerTest.start;
import static lt.lannerex.app.PassengerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lt.lannerex.app.keleivis.Keleivis_Gauti_Numeri;
import lt.lannerex.app.keleivis.Keleivis_pirmas;
import lt.lannerex.app.keleivis.Miestas;
import lt.lannerex.app.keleivis.MiestasSuKryptimi;
import lt.lannerex.app.keleivis.Tarpmiestinis;
import lt.lannerex.app.util.Config;

/** The info item on each passenger screen; Back and Up by the navigation values. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

	/** Taps the action bar item (info, or Up for android.R.id.home). */
	private static void item(MainActivity main, int id) {
		// The idle commits the fragment transaction the item started, so the next screen() call
		// sees the new screen.
		shadowOf(main).clickMenuItem(id);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The navigation values (passenger, driver) the shown screen wrote. */
	private static String navigation(MainActivity main) {
		SharedPreferences prefs = main.getSharedPreferences(main.getString(R.string.get_prefs), Context.MODE_PRIVATE);
		// A missing key reads as -1; the result has the form "3,0" for the passenger and driver
		// values.
		return prefs.getInt(main.getString(R.string.navigation_kel), -1) + "," + prefs.getInt(main.getString(R.string.navigation_vez), -1);
	}

	/** Opens Info from the shown screen, checks its entry, and goes Up to the same screen. */
	private static void info(MainActivity main, int entry) throws Exception {
		// The class is recorded before Info opens, so the check after Up can compare screen types.
		Class<?> from = screen(main).getClass();
		item(main, R.id.action_info);
		Info info = (Info) screen(main);
		assertEquals(entry, info.getArguments().getInt("info"));
		// The Info screen writes 0,4 whichever screen opened it.
		assertEquals("0,4", navigation(main));
		// Entries are numbered from 1, so entry 7 maps to index 6, which is R.id.tvInfo7.
		int[] entries = {R.id.tvInfo1, R.id.tvInfo2, R.id.tvInfo3, R.id.tvInfo4, R.id.tvInfo5, R.id.tvInfo6,
				R.id.tvInfo7, R.id.tvInfo8, R.id.tvInfo9, R.id.tvInfo10};
		ScrollView scroll = (ScrollView) main.findViewById(R.id.svInfo);
		int top = main.findViewById(entries[entry - 1]).getTop(); // scrolled so that the entry shows
		// The entry counts as shown when its top lies in the visible window [scrollY, scrollY +
		// height).
		assertTrue(top >= scroll.getScrollY() && top < scroll.getScrollY() + scroll.getHeight());
		item(main, android.R.id.home);
		assertEquals(from, screen(main).getClass());
	}

	@Test
	public void infoItemOpensInfoAtEachScreensEntryAndUpReturns() throws Exception {
		// The nanoTime suffix keeps the name unique on the shared backend, so the card lookup by
		// text finds only this driver.
		String name = "Informacija " + System.nanoTime();
		driver(name, Config.TARPMIESTINIS, 1);
		MainActivity main = start();
		// The expected entries run 1 on the start screen, 7 after ivKeleivis, 8 and 9 on the two
		// city lists, and 10 on a card.
		info(main, 1);
		tap(main, R.id.ivKeleivis);
		info(main, 7);
		list(main, R.id.ivMiestas);
		info(main, 8);
		// With a list already on screen, list() taps nothing; it only waits for the list to reload
		// after Up, and then Back leaves it.
		list(main, 0);
		back(main);
		list(main, R.id.ivMiestasSuKryptimi);
		info(main, 9);
		list(main, 0);
		back(main);
		// The driver was registered as TARPMIESTINIS, so its card is reached from that list.
		card(main, R.id.ivTarpmiestinis, name);
		info(main, 10);
	}

	@Test
	public void backAndUpFollowTheNavigationValuesOfEachPassengerScreen() throws Exception {
		MainActivity main = start();
		// A freshly started activity has written 0,0.
		assertEquals("0,0", navigation(main));
		tap(main, R.id.ivKeleivis);
		assertEquals("1,0", navigation(main));
		back(main);
		assertTrue(screen(main) instanceof Keleivis_Vezejas);
		tap(main, R.id.ivKeleivis);
		item(main, android.R.id.home);
		assertTrue(screen(main) instanceof Keleivis_Vezejas);

		int[] lists = {R.id.ivMiestas, R.id.ivMiestasSuKryptimi, R.id.ivTarpmiestinis};
		Class<?>[] screens = {Miestas.class, MiestasSuKryptimi.class, Tarpmiestinis.class};
		// The loop index is both the statusType passed to driver() and the index into lists and
		// screens.
		for (int type = 0; type < 3; type++) {
			String name = "Navigacija " + type + " " + System.nanoTime();
			driver(name, type, 1);
			list(main, lists[type]);
			assertEquals("2,0", navigation(main));
			back(main);
			assertTrue(screen(main) instanceof Keleivis_pirmas);
			card(main, lists[type], name);
			// Each card type writes its own passenger value: type 0 gives "3,0", type 1 "4,0" and
			// type 2 "5,0".
			assertEquals((3 + type) + ",0", navigation(main));
			back(main);
			assertEquals(screens[type], screen(main).getClass());
			// After Back the list is on screen, so tripType 0 makes card() open the row without
			// any extra tap.
			card(main, 0, name);
			item(main, android.R.id.home);
			assertEquals(screens[type], screen(main).getClass());
			// Waits for the list to load again before pressing Up, so that Up acts on the list and
			// not on a transient state.
			list(main, 0);
			item(main, android.R.id.home);
			assertTrue(screen(main) instanceof Keleivis_pirmas);
			item(main, android.R.id.home);
			assertTrue(screen(main) instanceof Keleivis_Vezejas);
		}
		// Back on the first screen finishes the activity instead of changing fragments.
		back(main);
		assertTrue(main.isFinishing());
	}
}
