/*
 * Builds nearby-search, place-details and geocoding request URLs, fetches each through one
 * SearchTask, and turns the JSON status into exactly one listener call. SearchTask checks
 * connectivity, optionally shows a spinner, then downloads and parses on a background thread.
 * Afterwards it either calls onFailure with a prepared message or hands the parsed object to the
 * caller's onResponse. OK and empty statuses map to result or not-found callbacks. Any other
 * status goes to onError with the server's error_message or a generic server-down text.
 */
package com.utils.search;

import android.content.Context;
import android.os.AsyncTask;

import com.miletor.utils.DialogUtils;
import com.miletor.utils.DialogUtils.SpinnerProgressDialog;
import com.miletor.utils.HttpUtils;
import com.miletor.utils.Utils;
import com.miletor.zh.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Google Places and Geocoding web services. The request runs in the background, the listener is called on the UI thread.
 */
public class SearchUtils {

	private static final String PLACES_URL = "https://maps.googleapis.com/maps/api/place";
	private static final String NEARBY_SEARCH_URL = PLACES_URL + "/nearbysearch/json?location=%f,%f&radius=%d";
	private static final String DETAILS_URL = PLACES_URL + "/details/json?reference=%s";
	private static final String GEOCODE_URL = "https://maps.googleapis.com/maps/api/geocode/json?address=%s";

	private static final String STATUS_OK = "OK";
	private static final String STATUS_ZERO_RESULTS = "ZERO_RESULTS";
	private static final String STATUS_NOT_FOUND = "NOT_FOUND";

	/**
	 * Nearby search
	 * 
	 * @param query URL encoded keyword, may be empty
	 * @param types URL encoded place types separated by '|', may be empty
	 */
	public static void search(String query, Context context, final OnSearchCompleteListener listener, boolean showProgress,
			double lat, double lng, int radius, String types) {
		// Locale.ENGLISH keeps a dot as the decimal separator. %f prints six decimals, so 52.5,
		// 13.4 becomes location=52.500000,13.400000, and a comma locale would break the pair.
		String url = String.format(Locale.ENGLISH, NEARBY_SEARCH_URL, lat, lng, radius);
		// types and query are appended without encoding, so callers must pass them already
		// encoded; null or empty ones are left out.
		if (types != null && types.length() > 0) {
			url += "&types=" + types;
		}
		if (query != null && query.length() > 0) {
			url += "&keyword=" + query;
		}
		new SearchTask(context, url, showProgress) {

			@Override
			protected void onResponse(JSONObject jResponse) {
				String status = jResponse.optString("status");
				// ZERO_RESULTS counts as success, so the listener gets an empty list rather than
				// an error.
				if (STATUS_OK.equals(status) || STATUS_ZERO_RESULTS.equals(status)) {
					List<SearchResult> results = new ArrayList<SearchResult>();
					JSONArray jResults = jResponse.optJSONArray("results");
					// A missing results array is treated as zero results.
					int len = jResults == null ? 0 : jResults.length();
					for (int i = 0; i < len; i++) {
						JSONObject jResult = jResults.optJSONObject(i);
						JSONObject jLocation = getLocation(jResult);
						// Results lacking geometry.location, or either of its coordinates, are
						// skipped, so the list can be shorter than the response.
						if (jLocation != null) {
							results.add(new SearchResult(jResult.optString("name"), jResult.optString("vicinity"),
									jResult.optString("icon"), jResult.optString("reference"), jLocation.optDouble("lat"),
									jLocation.optDouble("lng")));
						}
					}
					listener.onResult(results);
				} else {
					listener.onError(getErrorMessage(jResponse));
				}
			}

			@Override
			protected void onFailure(String errorMessage) {
				listener.onError(errorMessage);
			}
		}.start();
	}

	/**
	 * Place details; the listener gets the whole response, its "result" object holds the details
	 */
	public static void searchDetails(String reference, Context context, final OnFindDetailsListener listener,
			boolean showProgress) {
		// Unlike search's parameters, the reference is encoded here, and null becomes empty.
		String url = String.format(Locale.ENGLISH, DETAILS_URL, encode(reference));
		new SearchTask(context, url, showProgress) {

			@Override
			protected void onResponse(JSONObject jResponse) {
				String status = jResponse.optString("status");
				// OK counts as found only with a result object. OK without one, NOT_FOUND and
				// ZERO_RESULTS all give onDetailsNotFound.
				if (STATUS_OK.equals(status) && jResponse.optJSONObject("result") != null) {
					listener.onDetailsFound(jResponse);
				} else if (STATUS_OK.equals(status) || STATUS_NOT_FOUND.equals(status) || STATUS_ZERO_RESULTS.equals(status)) {
					listener.onDetailsNotFound();
				} else {
					listener.onError(getErrorMessage(jResponse));
				}
			}

			@Override
			protected void onFailure(String errorMessage) {
				listener.onError(errorMessage);
			}
		}.start();
	}

	/**
	 * Geocoding of a typed location name; the first result wins
	 */
	public static void searchLocation(String name, Context context, final OnFindLocationListener listener,
			boolean showProgress) {
		String url = String.format(Locale.ENGLISH, GEOCODE_URL, encode(name));
		new SearchTask(context, url, showProgress) {

			@Override
			protected void onResponse(JSONObject jResponse) {
				String status = jResponse.optString("status");
				JSONArray jResults = jResponse.optJSONArray("results");
				// Only the first result is used. With an empty or missing array, jResult is null,
				// getLocation returns null, and OK or ZERO_RESULTS then lead to
				// onLocationNotFound.
				JSONObject jResult = jResults == null ? null : jResults.optJSONObject(0);
				JSONObject jLocation = getLocation(jResult);
				if (STATUS_OK.equals(status) && jLocation != null) {
					listener.onLocationFound(jResult.optString("formatted_address"), jLocation.optDouble("lat"),
							jLocation.optDouble("lng"));
				} else if (STATUS_OK.equals(status) || STATUS_ZERO_RESULTS.equals(status)) {
					listener.onLocationNotFound();
				} else {
					listener.onError(getErrorMessage(jResponse));
				}
			}

			@Override
			protected void onFailure(String errorMessage) {
				listener.onError(errorMessage);
			}
		}.start();
	}

	/**
	 * geometry.location of a result, or null
	 */
	private static JSONObject getLocation(JSONObject jResult) {
		JSONObject jLocation = null;
		if (jResult != null) {
			JSONObject jGeometry = jResult.optJSONObject("geometry");
			if (jGeometry != null) {
				jLocation = jGeometry.optJSONObject("location");
			}
		}
		// A location missing either coordinate is dropped, so callers never get the NaN that
		// optDouble returns for an absent key.
		if (jLocation != null && (!jLocation.has("lat") || !jLocation.has("lng"))) {
			jLocation = null;
		}
		return jLocation;
	}

	private static String encode(String value) {
		try {
			// Null encodes as an empty string, and an encoding failure also yields an empty
			// string.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * GET of one JSON answer, with an optional spinning dialog
	 */
	private static abstract class SearchTask extends AsyncTask<String, String, JSONObject> {

		private Context context;
		private String url;
		private boolean showProgress;
		private SpinnerProgressDialog progressDialog;
		/**
		 * Set on the background thread when the fetch or parse fails, and read in onPostExecute,
		 * which runs after doInBackground.
		 */
		private String errorMessage;

		SearchTask(Context context, String url, boolean showProgress) {
			this.context = context;
			this.url = url;
			this.showProgress = showProgress;
		}

		protected abstract void onResponse(JSONObject jResponse);

		protected abstract void onFailure(String errorMessage);

		/**
		 * The server's error_message, else the "server down" text
		 */
		protected String getErrorMessage(JSONObject jResponse) {
			String message = jResponse.optString("error_message");
			// optString returns an empty string when error_message is absent, which selects the
			// server-down text.
			if (message.length() == 0) {
				message = context.getString(R.string.message_server_down);
			}
			return message;
		}

		/**
		 * Runs the request, or reports at once that the device is offline
		 */
		void start() {
			// When offline, onFailure runs at once on the calling thread and execute is never
			// called, so no spinner appears.
			if (Utils.isDeviceOnline(context)) {
				execute();
			} else {
				onFailure(context.getString(R.string.message_no_connection));
			}
		}

		@Override
		protected void onPreExecute() {
			if (showProgress) {
				// If the dialog cannot be made or shown, the error is logged and the request
				// continues without it.
				try {
					progressDialog = DialogUtils.getProgressDialog(context, context.getString(R.string.message_loading));
					progressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject jResponse = null;
			try {
				// Any failure, network or JSON parse, leaves null plus the server-down message;
				// onPostExecute uses that null to choose onFailure.
				jResponse = new JSONObject(HttpUtils.getHttpResponseString(url));
			} catch (Exception e) {
				e.printStackTrace();
				errorMessage = context.getString(R.string.message_server_down);
			}
			return jResponse;
		}

		@Override
		protected void onPostExecute(JSONObject jResponse) {
			// The spinner is dismissed first, before any listener method runs.
			if (progressDialog != null) {
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (jResponse == null) {
				onFailure(errorMessage);
			} else {
				onResponse(jResponse);
			}
		}
	}
}
