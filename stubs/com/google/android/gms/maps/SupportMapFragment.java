// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): SupportMapFragment, a support-v4 Fragment (layouts
// name it in <fragment android:name=...>) showing an empty view and handing out its GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private GoogleMap map;

	public SupportMapFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getMap().newView(inflater.getContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// view is the fragment's whole view, the one with the layout's id
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getMap().tapMiddle();
			}
		});
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (map != null) {
			map.setMyLocationEnabled(false);
		}
	}

	/** The map is ready at once: the callback runs on the main looper. */
	public void getMapAsync(final OnMapReadyCallback callback) {
		final GoogleMap googleMap = getMap();
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				callback.onMapReady(googleMap);
			}
		});
	}

	private GoogleMap getMap() {
		if (map == null) {
			map = new GoogleMap(this);
		}
		return map;
	}
}
