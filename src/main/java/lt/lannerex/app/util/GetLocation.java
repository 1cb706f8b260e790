/*
 * Stores the newest last-known fix among the enabled location providers and returns its
 * coordinates through lat() and lng().
 */
package lt.lannerex.app.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The device's last known position, the newest of the enabled providers' fixes; 0, 0 when there
 * is none. Asks for no updates, so it may run on a worker thread.
 */
public class GetLocation {

	private double latitude, longitude;

	public void getLocation(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// getProviders(true) lists only enabled providers. The fix with the latest time wins, so a
		// network fix from a minute ago beats a GPS fix from an hour ago.
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null && (best == null || location.getTime() > best.getTime())) {
				best = location;
			}
		}
		// When no provider has a fix, the earlier values stay, which is 0 on a new object.
		if (best != null) {
			latitude = best.getLatitude();
			longitude = best.getLongitude();
		}
	}

	public double lat() {
		return latitude;
	}

	public double lng() {
		return longitude;
	}
}
