/*
 * Callback with one method for a successful finish and one that receives the exception on failure.
 */
package com.miletor.utils;

public interface DownloadCompleteListener {
	public void success();
	public void exception(Exception e);
}
