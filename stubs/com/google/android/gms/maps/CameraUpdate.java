// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): CameraUpdate, a camera move made by CameraUpdateFactory and applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

	/** new target, or null to keep the target */
	final LatLng target;

	/** new zoom, or NaN to keep the zoom */
	final float zoom;

	/** bounds to fit on the screen, or null */
	final LatLngBounds bounds;

	/** padding around the bounds, in pixels */
	final int padding;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
	}
}
