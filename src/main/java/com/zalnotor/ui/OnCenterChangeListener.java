/*
 * Declares a single no-argument callback, onCenterChanged, for implementers.
 */
package com.zalnotor.ui;

public interface OnCenterChangeListener {
	public void onCenterChanged();
}
