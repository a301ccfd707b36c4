/*
 * Holder for four strings (a file URL, a prefix, a key and a subfolder) that are set only by the
 * constructor and read back through getters, since there are no setters.
 */
package com.miletor.utils;

public class DownloadInfo {
	private String fileUrl;
	private String filePrefix;
	private String key;
	private String subfolder;
	
	public DownloadInfo(String fileUrl, String filePrefix, String key,
			String subfolder) {
		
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
