/*
 * Computes an HMAC-SHA256 of a string under a string key, returning raw bytes or null on failure.
 */
package com.android.utils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EncryptionUtils {
	/**
	 * Both strings are encoded with the platform default charset; a failing call is caught and
	 * printed, and null is returned instead.
	 */
	public static byte[] getHashWithHmac256(String s, String pkey) {
        byte[] r = null;
        try {
		r = hmac("HmacSHA256",
				   pkey.getBytes(),
				  s.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}        
		return r;
	}
	
	/**
	 * The key spec is labelled with the same algorithm name that the Mac is created with.
	 */
	public static byte[] hmac(String algorithm, byte[] key, byte[] message)
			throws NoSuchAlgorithmException, InvalidKeyException {
		Mac mac = Mac.getInstance(algorithm);
		mac.init(new SecretKeySpec(key, algorithm));
		return mac.doFinal(message);
	}
}
