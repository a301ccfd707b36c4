/*
 * Builds a map polyline between two coordinates. GMapV2Direction returns a Document for the
 * endpoints and mode, then turns it into LatLng points, which are added in order to a
 * PolylineOptions of the given width and color. showRoute does this on an AsyncTask in driving
 * mode, red, width 5, and adds the result to the map on the UI thread.
 */
package com.zalnotor.utility.route;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import org.w3c.dom.Document;

public class RouteUtils {

	public static final PolylineOptions getRoute(LatLng fromPosition,
			LatLng toPosition, String mode, int width, int color)
			throws Exception {
		// Creates a new GMapV2Direction on every call; the overload below accepts one to reuse.
		return getRoute(new GMapV2Direction(), fromPosition, toPosition, mode,
				width, color);
	}

	public static final PolylineOptions getRoute(GMapV2Direction md,
			LatLng fromPosition, LatLng toPosition, String mode, int width,
			int color) throws Exception {
		Document doc = md.getDocument(fromPosition, toPosition,
				mode);
		ArrayList<LatLng> directionPoint = md.getDirection(doc);
		PolylineOptions rectLine = new PolylineOptions().width(width).color(
				color);

		for (int i = 0; i < directionPoint.size(); i++) {
			rectLine.add(directionPoint.get(i));
		}
		return rectLine;

	}

	public static void showRoute(final GoogleMap map, Context context,
			final LatLng sLatLng, final LatLng dLatLng) throws Exception {
		AsyncTask<String, PolylineOptions, String> task = new AsyncTask<String, PolylineOptions, String>() {

			@Override
			protected void onProgressUpdate(PolylineOptions... values) {
				try {
					// onProgressUpdate runs on the UI thread, so the map is changed only here.
					map.addPolyline(values[0]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			protected String doInBackground(String... params) {

				try {
					PolylineOptions polylineOptions = RouteUtils
							.getRoute(sLatLng, dLatLng, "driving",
									5, Color.RED);

					if (polylineOptions != null) {
						// The result is passed through publishProgress because doInBackground runs
						// off the UI thread; on an exception it is only printed and no polyline is
						// added.
						publishProgress(polylineOptions);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				return null;
			}
		};

		task.execute();
	}

}
