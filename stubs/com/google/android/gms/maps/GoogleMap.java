// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): GoogleMap keeps the markers, polylines, camera and
// listeners the app gives it and calls the app's callbacks. Nothing is drawn; the map's view (made by SupportMapFragment)
// pans the camera on a drag and clicks the marker under a tap (clicking the fragment's view taps the middle of the map).
// The camera follows Web Mercator with 256 dp tiles, as the real map. My-location asks the LocationManager for fixes.
package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

public final class GoogleMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnMapLoadedCallback {
		void onMapLoaded();
	}

	private static final String TAG = "GoogleMap";
	private static final float MIN_ZOOM = 2;
	private static final float MAX_ZOOM = 21;
	private static final float TILE_DP = 256;

	private final SupportMapFragment fragment;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<Polyline> polylines = new ArrayList<Polyline>();
	private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), MIN_ZOOM);
	private OnMarkerClickListener onMarkerClickListener;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMyLocationChangeListener onMyLocationChangeListener;
	private boolean myLocationEnabled;

	private final LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			if (myLocationEnabled && onMyLocationChangeListener != null) {
				onMyLocationChangeListener.onMyLocationChange(location);
			}
		}
	};

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public CameraPosition getCameraPosition() {
		return camera;
	}

	public void moveCamera(CameraUpdate update) {
		apply(update);
	}

	/** The animation ends at once. */
	public void animateCamera(CameraUpdate update) {
		apply(update);
	}

	public Marker addMarker(MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position");
		}
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline polyline = new Polyline(options);
		polylines.add(polyline);
		return polyline;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.onMarkerClickListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		this.onCameraChangeListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		this.onMyLocationChangeListener = listener;
	}

	/** The map has nothing to load: the callback runs on the main looper. */
	public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
		if (callback != null) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					callback.onMapLoaded();
				}
			});
		}
	}

	/** On: fixes from every enabled location provider reach the OnMyLocationChangeListener, the last known one first. */
	public void setMyLocationEnabled(boolean enabled) {
		if (enabled == myLocationEnabled) {
			return;
		}
		myLocationEnabled = enabled;
		Context context = fragment.getActivity();
		if (context == null) {
			return;
		}
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			if (!enabled) {
				locationManager.removeUpdates(locationListener);
				return;
			}
			Location last = null;
			for (String provider : locationManager.getProviders(true)) {
				Location location = locationManager.getLastKnownLocation(provider);
				if (location != null && (last == null || location.getTime() > last.getTime())) {
					last = location;
				}
				if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
					// the passive provider repeats the others' fixes
					locationManager.requestLocationUpdates(provider, 0, 0, locationListener, Looper.getMainLooper());
				}
			}
			if (last != null) {
				final Location location = last;
				handler.post(new Runnable() {

					@Override
					public void run() {
						locationListener.onLocationChanged(location);
					}
				});
			}
		} catch (SecurityException e) {
			Log.w(TAG, "no location permission", e);
		}
	}

	/** The map's view: an empty view that pans on a drag and taps markers. */
	View newView(Context context) {
		final View view = new View(context);
		final int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		view.setOnTouchListener(new View.OnTouchListener() {

			private float downX, downY, lastX, lastY;
			private boolean dragging;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float x = event.getX();
				float y = event.getY();
				switch (event.getActionMasked()) {
				case MotionEvent.ACTION_DOWN:
					downX = lastX = x;
					downY = lastY = y;
					dragging = false;
					break;
				case MotionEvent.ACTION_MOVE:
					if (!dragging && Math.hypot(x - downX, y - downY) > touchSlop) {
						dragging = true;
					}
					if (dragging) {
						pan(lastX - x, lastY - y);
						lastX = x;
						lastY = y;
					}
					break;
				case MotionEvent.ACTION_UP:
					if (dragging) {
						cameraChanged();
					} else {
						tap(x, y);
					}
					dragging = false;
					break;
				case MotionEvent.ACTION_CANCEL:
					if (dragging) {
						cameraChanged();
					}
					dragging = false;
					break;
				}
				return true;
			}
		});
		return view;
	}

	/** A click without a touch (the fragment's view clicked) taps the middle of the map. */
	void tapMiddle() {
		int[] size = size();
		tap(size[0] / 2f, size[1] / 2f);
	}

	private void apply(CameraUpdate update) {
		LatLng target = camera.target;
		float zoom = camera.zoom;
		if (update.bounds != null) {
			// the zoom that fits the bounds in the view less the padding, centred on them
			LatLngBounds bounds = update.bounds;
			int[] size = size();
			double width = size[0] - 2 * update.padding > 0 ? size[0] - 2 * update.padding : size[0];
			double height = size[1] - 2 * update.padding > 0 ? size[1] - 2 * update.padding : size[1];
			double west = worldX(bounds.southwest.longitude);
			double east = worldX(bounds.northeast.longitude);
			double north = worldY(bounds.northeast.latitude);
			double south = worldY(bounds.southwest.latitude);
			double tile = TILE_DP * density();
			double zoomX = east > west ? log2(width / ((east - west) * tile)) : MAX_ZOOM;
			double zoomY = south > north ? log2(height / ((south - north) * tile)) : MAX_ZOOM;
			zoom = (float) Math.min(zoomX, zoomY);
			target = fromWorld((west + east) / 2, (north + south) / 2);
		}
		if (update.target != null) {
			target = update.target;
		}
		if (!Float.isNaN(update.zoom)) {
			zoom = update.zoom;
		}
		camera = CameraPosition.fromLatLngZoom(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)));
		cameraChanged();
	}

	private void cameraChanged() {
		if (onCameraChangeListener != null) {
			onCameraChangeListener.onCameraChange(camera);
		}
	}

	/** Moves the camera by a drag of dx, dy pixels. */
	private void pan(float dx, float dy) {
		double scale = worldPixels();
		double x = worldX(camera.target.longitude) + dx / scale;
		double y = worldY(camera.target.latitude) + dy / scale;
		camera = CameraPosition.fromLatLngZoom(fromWorld(x, Math.max(0, Math.min(1, y))), camera.zoom);
	}

	/** Clicks the marker whose pin (about 40 x 40 dp, standing on its position) is at x, y of the view. */
	private void tap(float x, float y) {
		int[] size = size();
		double scale = worldPixels();
		double centreX = worldX(camera.target.longitude);
		double centreY = worldY(camera.target.latitude);
		float half = 20 * density();
		for (int i = markers.size() - 1; i >= 0; i--) {
			Marker marker = markers.get(i);
			double dx = (worldX(marker.getPosition().longitude) - centreX) * scale + size[0] / 2.0 - x;
			double dy = (worldY(marker.getPosition().latitude) - centreY) * scale + size[1] / 2.0 - y;
			if (Math.abs(dx) <= half && dy >= -half / 2 && dy <= 2 * half) {
				if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
					// the default: centre the marker
					apply(new CameraUpdate(marker.getPosition(), Float.NaN, null, 0));
				}
				return;
			}
		}
	}

	/** The view's width and height, or the screen's before the view is laid out. */
	private int[] size() {
		View view = fragment.getView();
		if (view != null && view.getWidth() > 0 && view.getHeight() > 0) {
			return new int[] { view.getWidth(), view.getHeight() };
		}
		DisplayMetrics metrics = metrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	private float density() {
		return metrics().density;
	}

	private DisplayMetrics metrics() {
		Context context = fragment.getActivity();
		return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
	}

	/** Size of the whole world in pixels at the camera's zoom. */
	private double worldPixels() {
		return TILE_DP * density() * Math.pow(2, camera.zoom);
	}

	private static double worldX(double longitude) {
		return (longitude + 180) / 360;
	}

	private static double worldY(double latitude) {
		double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	private static LatLng fromWorld(double x, double y) {
		return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
	}

	private static double log2(double value) {
		return Math.log(value) / Math.log(2);
	}
}
