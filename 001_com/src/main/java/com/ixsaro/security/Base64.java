/*
 * Encodes without line breaks. Decoding trims the input and uses the MIME decoder, which skips
 * line breaks, and malformed input is reported as an IOException.
 */
package com.ixsaro.security;

import java.io.IOException;

/**
 * Standard Base64 for the AnyWay protocol headers (keys, file names, parameters).
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return java.util.Base64.getEncoder().encodeToString(source);
	}

	public static byte[] decode(String s) throws IOException {
		try {
			return java.util.Base64.getMimeDecoder().decode(s.trim());
		} catch (IllegalArgumentException e) {
			throw new IOException("Invalid Base64 input", e);
		}
	}

	public static byte[] decode(byte[] source) throws IOException {
		return decode(new String(source, "US-ASCII"));
	}
}
