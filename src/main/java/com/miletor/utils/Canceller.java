/*
 * Cancel flag that every thread sees; once cancelled, it stays set.
 */
package com.miletor.utils;

public class Canceller {
	private volatile boolean cancelled = false;
	
	public void cancel() {
		cancelled = true;
	}
	
	public boolean isCanclled() {
		return cancelled;
	}

}
