// Stand-in for Google Maps' GoogleMap (play-services maps): keeps the markers the app adds and
// draws nothing; the map counts as loaded once its callback is set.
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	public static final int MAP_TYPE_NORMAL = 1;

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	/** The markers added, in order. */
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();

	public void addMarker(MarkerOptions options) {
		markers.add(options);
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMapType(int type) {
	}

	public void setPadding(int left, int top, int right, int bottom) {
	}

	public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
		// Called at once, before this returns; Google Maps calls it later, once the map has
		// finished rendering.
		callback.onMapLoaded();
	}

	public void animateCamera(CameraUpdate update) {
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
	}
}
