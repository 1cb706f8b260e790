// Stand-in for Google Maps' CameraUpdateFactory (play-services maps).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
		// The padding is ignored here, whereas Maps insets the bounds by it.
		return new CameraUpdate(bounds);
	}
}
