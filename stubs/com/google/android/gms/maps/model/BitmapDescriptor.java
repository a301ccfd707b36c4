// Stand-in for Google Maps Android API v2 (a renderer, not rebuilt): BitmapDescriptor, the image of a marker (made by BitmapDescriptorFactory).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	final Bitmap bitmap;

	BitmapDescriptor(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
