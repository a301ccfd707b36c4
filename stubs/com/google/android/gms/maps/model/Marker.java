// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): Marker, a marker GoogleMap.addMarker placed (compared by identity, as the real one).
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;

	/** Made by GoogleMap.addMarker. */
	public Marker(MarkerOptions options) {
		this.position = options.getPosition();
	}

	public LatLng getPosition() {
		return position;
	}
}
