/*
 * Shows a source point and a destination point on a Google map, draws the route between them, and
 * fits the camera to both. All map work runs inside the asynchronous map-ready callback. That
 * callback reads the four coordinates from the launching intent, adds a pin marker for each point,
 * and asks RouteUtils to draw the route. Once the map has loaded, it zooms to the bounds of the
 * two points. The two markers are kept in fields so that a tap can be matched to source or
 * destination.
 */
package com.miletor.zh;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.Toast;

import com.zalnotor.utility.route.RouteUtils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class ShowRouteOnMapActivity extends FragmentActivity {

	/**
	 * Zoom level for the first camera move made in onMapReady, before the map is fitted to both
	 * points.
	 */
	private static final int DEFAULT_ZOOM_LEVEL = 15;

	private GoogleMap mMap;
	private SupportMapFragment supportMapFragment;
	/**
	 * Held so the click listener can tell which point a tapped marker stands for.
	 */
	private Marker sMarker, dMarker;
	/**
	 * Destination coordinates; latitudeSource and longitudeSource hold the source, and all four
	 * are filled from intent extras inside onMapReady.
	 */
	private double latitude;
	private double longitude;
	private double latitudeSource;
	private double longitudeSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.rd_show_route_on_map);

			// Get the Map and register for the ready callback
			supportMapFragment = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map));

			// The map object only exists once this callback fires, so every step that needs the
			// map is placed inside it.
			supportMapFragment.getMapAsync(new OnMapReadyCallback() {

				@Override
				public void onMapReady(GoogleMap googleMap) {
					mMap = googleMap;

					try {
						if (mMap != null) {
							mMap.getUiSettings().setZoomControlsEnabled(true);
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(
											new LatLng(latitude, longitude),
											DEFAULT_ZOOM_LEVEL));

							mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

								@Override
								public boolean onMarkerClick(Marker marker) {
									if (marker != null) {
										if (marker.equals(sMarker)) {
											Toast.makeText(
													ShowRouteOnMapActivity.this,
													getString(R.string.source),
													Toast.LENGTH_LONG).show();
										}

										else if (marker.equals(dMarker)) {
											Toast.makeText(
													ShowRouteOnMapActivity.this,
													getString(R.string.destination),
													Toast.LENGTH_LONG).show();
										}
									}
									// Returning true consumes every tap, so the map does not open
									// its default info window or recenter on the marker.
									return true;
								}
							});

						}

						// A missing extra defaults to 0, which puts that point at latitude 0,
						// longitude 0.
						latitude = getIntent().getDoubleExtra("KEY_LATITUDE",
								0);
						longitude = getIntent().getDoubleExtra(
								"KEY_LONGITUDE", 0);
						latitudeSource = getIntent().getDoubleExtra(
								"KEY_LATITUDE_2", 0);
						longitudeSource = getIntent().getDoubleExtra(
								"KEY_LONGITUDE_2", 0);

						Log.i("DREG", "latitude=" + latitude + ",longitude="
								+ longitude + ",latitudeSource="
								+ latitudeSource + ",longitudeSource="
								+ longitudeSource);

						final LatLng sLatLng = new LatLng(latitudeSource,
								longitudeSource);
						final LatLng dLatLng = new LatLng(latitude, longitude);

						// Both markers get the same pin image; they are told apart only through
						// the stored sMarker and dMarker references.
						MarkerOptions markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										getResources(), R.drawable.pin)));

						markerOptions.position(sLatLng);
						sMarker = mMap.addMarker(markerOptions);

						markerOptions = new MarkerOptions();
						markerOptions.icon(BitmapDescriptorFactory
								.fromBitmap(BitmapFactory.decodeResource(
										getResources(), R.drawable.pin)));

						markerOptions.position(dLatLng);
						dMarker = mMap.addMarker(markerOptions);

						RouteUtils.showRoute(mMap,
								ShowRouteOnMapActivity.this, sLatLng, dLatLng);

						// Building a camera update from bounds needs the map view to have a size,
						// so fitting both points waits until the map has finished loading.
						mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {

							@Override
							public void onMapLoaded() {
								try {
									LatLngBounds.Builder builder = new LatLngBounds.Builder();

									builder.include(sLatLng);
									builder.include(dLatLng);

									// The 50 is padding in pixels around the bounds, which keeps
									// both pins clear of the screen edges.
									mMap.moveCamera(CameraUpdateFactory
											.newLatLngBounds(builder.build(),
													50));
								}

								catch (Exception e) {
									e.printStackTrace();
								}
							}
						});

					}

					catch (Exception e) {
						e.printStackTrace();
					}
				}

			});

		}

		catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	protected void onDestroy() {
		try {
			// Removes the map fragment explicitly before the activity is destroyed; any failure
			// here is only logged, and super.onDestroy still runs.
			FragmentManager mgr = getSupportFragmentManager();
			FragmentTransaction trans = mgr.beginTransaction();
			trans.remove(supportMapFragment);
			trans.commit();
		}

		catch (Exception e) {
			e.printStackTrace();
		}

		super.onDestroy();
	}

}
