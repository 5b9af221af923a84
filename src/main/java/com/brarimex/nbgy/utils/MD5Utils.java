package com.brarimex.nbgy.utils;

import java.security.MessageDigest;

/**
 * Lowercase hex MD5 of a text's bytes in the given coding (utf-8 by default).
 */
public class MD5Utils {
	private String text;
	private String coding;

	public MD5Utils(String text) {
		this(text, "utf-8");
	}

	public MD5Utils(String text, String coding) {
		this.text = text;
		this.coding = coding;
	}

	public String getSign() {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(coding));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
