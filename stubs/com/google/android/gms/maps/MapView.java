// Stand-in for Google Maps' MapView (play-services maps, not served at the version the app calls):
// a plain view that renders no map and hands out one GoogleMap holding what the app puts on it.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final GoogleMap map = new GoogleMap();

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(200, 230, 200));
	}

	public GoogleMap getMap() {
		// Never null here, unlike Google Maps' getMap, which gives null when the map isn't
		// available.
		return map;
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	public void onLowMemory() {
	}
}
