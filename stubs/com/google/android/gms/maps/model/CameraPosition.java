// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): CameraPosition, where the map looks (target) and how close (zoom).
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;

	public final float zoom;

	private CameraPosition(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	/**
	 * Lacks the library's tilt and bearing.
	 */
	public static CameraPosition fromLatLngZoom(LatLng target, float zoom) {
		return new CameraPosition(target, zoom);
	}
}
