/*
 * Answers whether the device has a connected active network, using one shared instance.
 */
package lt.lannerex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection.
 */
public class AppStatus {

	private static final AppStatus instance = new AppStatus();

	/**
	 * Every call returns the same instance created when the class loads.
	 */
	public static AppStatus getInstance(Context context) {
		return instance;
	}

	public boolean isOnline(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network and a network that is not connected both give false.
		return info != null && info.isConnected();
	}
}
