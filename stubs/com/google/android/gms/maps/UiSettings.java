// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): UiSettings, the map's control switches (kept, nothing drawn).
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
		this.zoomControlsEnabled = enabled;
	}
}
