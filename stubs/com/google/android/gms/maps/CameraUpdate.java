// Stand-in for Google Maps' CameraUpdate (play-services maps): the area the camera is to show.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdate {

	public final LatLngBounds bounds;

	CameraUpdate(LatLngBounds bounds) {
		this.bounds = bounds;
	}
}
