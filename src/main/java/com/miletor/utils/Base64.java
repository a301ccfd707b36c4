/*
 * Encodes and decodes standard Base64 through java.util.Base64; decode throws
 * IllegalArgumentException on invalid input.
 */
package com.miletor.utils;

public class Base64 {

	// without line breaks
	public static String encode(byte[] data) {
		return java.util.Base64.getEncoder().encodeToString(data);
	}

	public static byte[] decode(String s) {
		return java.util.Base64.getDecoder().decode(s);
	}
}
