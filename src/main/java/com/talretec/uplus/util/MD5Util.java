/*
 * Hashes the UTF-8 bytes of the string and formats each digest byte as two hex digits; any
 * exception, including a null argument's, comes out wrapped in a RuntimeException.
 */
package com.talretec.uplus.util;

import java.security.MessageDigest;

/**
 * MD5摘要，返回32位小写十六进制串
 */
public class MD5Util {

	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, so -1 becomes "ff" and 10
				// becomes "0a", keeping every byte two characters wide.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
