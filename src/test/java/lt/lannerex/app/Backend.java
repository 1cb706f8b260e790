/*
 * Keeps one backend server for the whole test JVM, started lazily on the port named by
 * Config.mainURL so that the app's calls reach it. It also gives tests a polling wait that keeps
 * the main looper running while background work finishes.
 */
package lt.lannerex.app;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.URI;
import java.util.concurrent.Callable;

import backend.BackendServer;
import lt.lannerex.app.util.Config;

/**
 * For the app's tests: the backend replacement on the 127.0.0.1 port that lannerex.mainURL names
 * (set by the pom), started once, and a wait for the app's background work to reach the screen.
 */
public final class Backend {

	/**
	 * Shared by every test class in the JVM; it stays null until the first server() call and is
	 * never replaced after that.
	 */
	private static BackendServer server;

	private Backend() {
	}

	public static synchronized BackendServer server() throws Exception {
		if (server == null) {
			// The port is taken from Config.mainURL, so the app's own requests arrive at this
			// server.
			server = BackendServer.start(URI.create(Config.mainURL).getPort());
		}
		return server;
	}

	/** Runs the main looper until the condition holds; fails after about ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// 200 rounds of a 50 ms sleep come to about ten seconds; the idle before each check
		// delivers results that were posted to the main thread.
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("the app did not get there in time");
	}
}
