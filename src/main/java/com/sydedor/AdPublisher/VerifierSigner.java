/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns the hex digest, or an empty string if
 * hashing throws.
 */
package com.sydedor.AdPublisher;

import java.security.MessageDigest;

/**
 * 请求校验串：MD5，小写十六进制。
 */
public class VerifierSigner {

	public static String sign(String text) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking turns byte -1 into 255, printed as ff. %02x pads 0x0a to 0a, so 16 bytes
				// always give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}
}
