package com.obdera.frame.crypto;

import java.security.MessageDigest;

/**
 * 请求签名用的MD5摘要（小写十六进制）
 */
public class HashUtil {
	public static String hash(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
