// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): OnMapReadyCallback, answered by SupportMapFragment.getMapAsync.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
