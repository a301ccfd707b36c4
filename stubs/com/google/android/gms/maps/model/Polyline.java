// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): Polyline, a line GoogleMap.addPolyline placed.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;

	/** Made by GoogleMap.addPolyline. */
	public Polyline(PolylineOptions options) {
		this.points = new ArrayList<LatLng>(options.getPoints());
	}

	public List<LatLng> getPoints() {
		return points;
	}
}
