/*
 * Callback receiving progress values and the ends of downloading and of unzipping.
 */
package com.miletor.zh;

public interface DownloadAndUnzipListener {

	public void progress(int progress);
	
	public void downloadedCompleted();
	
	public void unzippingCompleted();
}
