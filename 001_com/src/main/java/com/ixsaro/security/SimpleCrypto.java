/*
 * Both directions build their cipher through cipher(), so a value decrypts only with the seed it
 * was encrypted with.
 */
package com.ixsaro.security;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible encryption of local column values: AES with a key derived from the seed, as hex text.
 * Null and empty values pass through unchanged.
 */
public class SimpleCrypto {

	public static String encrypt(String seed, String clear) throws Exception {
		if (clear == null || clear.isEmpty()) return clear;
		byte[] enc = cipher(Cipher.ENCRYPT_MODE, seed).doFinal(clear.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		// Each byte becomes two uppercase hex digits. With PKCS5 padding, "abc" encrypts to 16
		// bytes, which is 32 characters.
		for (byte b : enc) hex.append(String.format("%02X", b));
		return hex.toString();
	}

	public static String decrypt(String seed, String encrypted) throws Exception {
		if (encrypted == null || encrypted.isEmpty()) return encrypted;
		// Reverses the hex step by reading the text two characters at a time, so 32 characters
		// give 16 bytes.
		byte[] enc = new byte[encrypted.length() / 2];
		for (int i = 0; i < enc.length; i++)
			enc[i] = (byte) Integer.parseInt(encrypted.substring(2 * i, 2 * i + 2), 16);
		return new String(cipher(Cipher.DECRYPT_MODE, seed).doFinal(enc), "UTF-8");
	}

	private static Cipher cipher(int mode, String seed) throws Exception {
		// The key is the first 16 bytes of the SHA-256 digest of the seed's UTF-8 bytes, which
		// gives an AES-128 key.
		byte[] key = Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(seed.getBytes("UTF-8")), 16);
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(mode, new SecretKeySpec(key, "AES"));
		return c;
	}
}
