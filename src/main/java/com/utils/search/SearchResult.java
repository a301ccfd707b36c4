/*
 * Holds one place from a nearby search: its name, vicinity, icon string, reference and
 * coordinates, all fixed when it is built, plus an icon bitmap that can be set later.
 */
package com.utils.search;

import android.graphics.Bitmap;

/**
 * One place of a Places nearby search
 */
public class SearchResult {

	private String name;
	private String vicinity;
	private String icon;
	private String reference;
	private double lat;
	private double lng;
	/**
	 * Null until setIconBitmap is called; it is the only field that changes after construction.
	 */
	private Bitmap iconBitmap;

	/**
	 * Package-private, so only code in com.utils.search can build results.
	 */
	SearchResult(String name, String vicinity, String icon, String reference, double lat, double lng) {
		this.name = name;
		this.vicinity = vicinity;
		this.icon = icon;
		this.reference = reference;
		this.lat = lat;
		this.lng = lng;
	}

	public String getName() {
		return name;
	}

	public String getVicinity() {
		return vicinity;
	}

	public String getIcon() {
		return icon;
	}

	public String getReference() {
		return reference;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}

	public Bitmap getIconBitmap() {
		return iconBitmap;
	}

	public void setIconBitmap(Bitmap iconBitmap) {
		this.iconBitmap = iconBitmap;
	}
}
