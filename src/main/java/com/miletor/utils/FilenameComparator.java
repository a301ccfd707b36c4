/*
 * Orders strings alphabetically ignoring case; either argument being null throws
 * NullPointerException.
 */
package com.miletor.utils;

import java.util.Comparator;

public class FilenameComparator implements Comparator<String>{

	public int compare(String f1, String f2) {
		return f1.compareToIgnoreCase(f2);
	}
	
	
}
