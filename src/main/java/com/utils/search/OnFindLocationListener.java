/*
 * Callbacks for geocoding a name: address with coordinates, nothing found, or failure.
 */
package com.utils.search;

public interface OnFindLocationListener {

	void onLocationFound(String formattedAddress, double latitude, double longitude);

	void onLocationNotFound();

	void onError(String errorMessage);
}
