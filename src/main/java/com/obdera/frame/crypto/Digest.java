/*
 * Produces lowercase hex MD5 of UTF-8 text. The two-argument form can cut the result down to its
 * 16-character middle.
 */
package com.obdera.frame.crypto;

import java.security.MessageDigest;

/**
 * 请求签名用的MD5摘要
 */
public class Digest {
	/**
	 * 32位小写十六进制MD5
	 */
	public static String hash(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				// Masking with 0xff plus %02x gives exactly two digits per byte (0x0a becomes
				// "0a"), so the result is always 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * len为16时取32位结果的中间16位
	 */
	public static String hash(String text, int len) {
		String md5 = hash(text);
		// Any len other than 16 returns the full 32 characters. For 16, it keeps characters 8
		// through 23.
		return len == 16 ? md5.substring(8, 24) : md5;
	}
}
