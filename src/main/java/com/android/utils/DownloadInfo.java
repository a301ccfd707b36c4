/*
 * Carries four strings for one download, set by the constructor and read back through getters.
 */
package com.android.utils;

public class DownloadInfo {
		
	/**
	 * The fields are public, so callers can also read or overwrite them directly after
	 * construction.
	 */
	public String fileUrl;
	public String filePrefix;
	public String key;
	public String subfolder;
	
	public DownloadInfo(String fileUrl, String filePrefix, String key, String subfolder) {
		super();
		this.fileUrl = fileUrl;
		this.filePrefix = filePrefix;		
		this.key = key;
		this.subfolder = subfolder;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public String getFilePrefix() {
		return filePrefix;
	}
		
	public String getKey() {
		return key;
	}
	
	public String getSubfolder() {
		return subfolder;
	}

}
