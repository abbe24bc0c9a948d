/*
 * Encrypts UTF-8 text with AES, using the MD5 digest of key as the secret, and returns Base64
 * without line breaks.
 */
package com.obdera.frame.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import android.util.Base64;

/**
 * 本地加密：以key的MD5为AES密钥，结果Base64
 */
public class Encryptor {
	public static String encrypt(String key, String plain) throws Exception {
		// MD5 always yields 16 bytes, which fixes a 128-bit AES key whatever the length of key.
		byte[] k = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(k, "AES"));
		return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
