/*
 * Callbacks for a place-details lookup: found, not found, or failed.
 */
package com.utils.search;

import org.json.JSONObject;

public interface OnFindDetailsListener {

	void onDetailsFound(JSONObject jDetails);

	void onDetailsNotFound();

	void onError(String errorMessage);
}
