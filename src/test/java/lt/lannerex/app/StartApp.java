/*
 * Launches the app's launcher activity under Robolectric against the backend replacement, follows
 * it for at most two screens and prints each screen's visible texts and images to standard output.
 * start() builds each activity from the intent that led to it. It then idles the main looper for
 * up to about three seconds until another activity is started, and that intent becomes the next
 * screen. print() walks the view tree depth-first, and the run ends early when a screen starts
 * nothing.
 */
package lt.lannerex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app the way Android does, under Robolectric (the host): launches the manifest's
 * launcher activity, lets the splash run into the next screen and prints what each shows.
 * Run: mvn -q test -Dtest=StartApp
 * The device is online, and the app talks to the backend replacement that this launcher starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Backend.server(); // the backend replacement, on the 127.0.0.1 port that lannerex.mainURL names
		// The launch intent names the manifest's launcher activity; a null one skips the loop
		// entirely.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The bound of two covers the launcher and the screen it opens, and it ends the run even
		// if screens keep starting others.
		for (int screen = 0; screen < 2 && intent != null; screen++) {
			Activity activity = Robolectric.buildActivity(
					Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
			// Cleared so that the polling below can tell whether this screen started another; if
			// it stays null, the outer loop stops.
			intent = null;
			// Thirty rounds of a 100 ms sleep plus a looper idle give the screen about three
			// seconds to start the next activity.
			for (int i = 0; i < 30 && intent == null; i++) {
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
				intent = shadowOf(app).getNextStartedActivity();
			}
			System.out.println("== " + activity.getClass().getSimpleName() + ": " + activity.getTitle());
			print(activity.getWindow().getDecorView(), "  ");
			// The latest toast is kept for the whole run, so a toast raised on the first screen is
			// printed again under the second.
			if (ShadowToast.getTextOfLatestToast() != null) {
				System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	private static void print(View view, String indent) {
		// isShown() is false for a view under a hidden ancestor, so a hidden subtree is skipped as
		// a whole.
		if (!view.isShown()) {
			return;
		}
		String id = "";
		try {
			// Only positive ids are looked up; a view without an id prints with no name in front.
			id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + " " : "";
		} catch (RuntimeException unnamed) {
			// a view id that no resource names
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + id + "\"" + ((TextView) view).getText() + "\"");
		} else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + id + "[image " + ((ImageView) view).getDrawable().getIntrinsicWidth() + "x"
					+ ((ImageView) view).getDrawable().getIntrinsicHeight() + "]");
		}
		// Children are printed with the same indent, so the output is flat rather than nested.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
