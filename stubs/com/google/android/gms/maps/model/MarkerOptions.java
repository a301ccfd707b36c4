// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): MarkerOptions, what GoogleMap.addMarker places.
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	private LatLng position;
	private BitmapDescriptor icon;

	public MarkerOptions() {
	}

	public MarkerOptions position(LatLng latlng) {
		this.position = latlng;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor iconDescriptor) {
		this.icon = iconDescriptor;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
