/*
 * Receives the list index of a circle the user tapped.
 */
package com.ui;

public interface CircleClickListener {
    public void circleClicked(int index);
}
