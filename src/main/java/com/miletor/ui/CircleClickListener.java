/*
 * Callback that receives the list index of a circle the user clicked.
 */
package com.miletor.ui;

public interface CircleClickListener {
	public void circleClicked(int index);
}
