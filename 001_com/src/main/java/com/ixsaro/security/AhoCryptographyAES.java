/*
 * Builds AES ciphers in CBC mode with PKCS5 padding from a string key and a fixed zero IV, and
 * uses them to wrap or drain streams. Each public method calls CreateDecryptor or CreateEncryptor,
 * and both of those derive the key through CreateSecurityKeyAES. A new Cipher is made on every
 * call, so no cipher state is shared between calls. Data written through encryptAES can be read
 * back by the decrypt methods only with the same key string, because both sides use the same
 * constant IV.
 */
package com.ixsaro.security;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AhoCryptographyAES {

	public static final String SecurityName = "RijndaelManaged";

	private static Cipher CreateDecryptor(String p_key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
		// all-zero initialization vector
		byte[] iv = new byte[16];

		IvParameterSpec ivspec = new IvParameterSpec(iv);

		System.out.println("::::::: CLIENT - AES CreateDecryptor :::::::::");
		System.out.println("==ParamSpec==" + ivspec.toString() + "==");

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// init throws InvalidKeyException unless the key is 16, 24 or 32 bytes long, so the key
		// string must encode to one of those lengths.
		cipher.init(Cipher.DECRYPT_MODE, CreateSecurityKeyAES(p_key), ivspec);

		return cipher;
	}

	private static Cipher CreateEncryptor(String p_key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

		// all-zero initialization vector
		byte[] iv = new byte[16];
		IvParameterSpec ivspec = new IvParameterSpec(iv);

		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// The IV and transformation must match CreateDecryptor, or ciphertext written here cannot
		// be decrypted.
		cipher.init(Cipher.ENCRYPT_MODE, CreateSecurityKeyAES(p_key), ivspec);
		return cipher;
	}
	
	private static SecretKey CreateSecurityKeyAES(String p_key) {
		// The key bytes come from the platform default charset, so a non-ASCII key may give
		// different bytes and a different length on another platform. A null key throws
		// NullPointerException, and an empty one makes SecretKeySpec throw
		// IllegalArgumentException.
		byte[] key = p_key.getBytes();

		SecretKey k = new SecretKeySpec(key, "AES");

		System.out.println("************** CLIENT - CreateSecurityKey AES*****************");
		System.out.println("Length--> " + k.toString() + "==>" + k.toString().length());
		System.out.println("getAlgorithm---> " + k.getAlgorithm());
		System.out.println("getFormat---> " + k.getFormat());
		System.out.println("hashCode---> " + k.hashCode());
		System.out.println("getEncoded---> " + k.getEncoded());

		return k;
	}

	/**
	 * Wrap the specified input stream in a {@link CipherInputStream}, using AES encryption.
	 */
	public static CipherInputStream decryptAES(InputStream p_in, String p_key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher = CreateDecryptor(p_key);

		// Decryption happens as the caller reads the returned stream, and closing that stream also
		// closes p_in.
		return new CipherInputStream(p_in, cipher);
	}

	/**
	 * Read all the contents of the specified stream, decrypt it using AES encryption, and write it to the
	 * specified file name.
	 * 
	 * @throws IOException
	 */
	public static void decryptToFile(InputStream p_in, String p_key, String p_outputfile) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher = CreateDecryptor(p_key);
		CipherInputStream is = new CipherInputStream(p_in, cipher);
		OutputStream out = new BufferedOutputStream(new FileOutputStream(p_outputfile));
		int numBytesRead = 0;
		byte[] buf = new byte[4096];
		// Copies until read returns -1. The output file is closed afterwards, but p_in is not
		// closed here.
		while ((numBytesRead = is.read(buf)) >= 0) {
			out.write(buf, 0, numBytesRead);
		}
		out.close();
	}

	/**
	 * Read all the contents of the specified stream, decrypt it using AES encryption, and return the
	 * resulting string.
	 * 
	 * @throws IOException
	 */
	public static String decryptToString(InputStream p_in, String p_encoding, String p_key) throws IOException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher = CreateDecryptor(p_key);
		CipherInputStream is = new CipherInputStream(p_in, cipher);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is, p_encoding));
		StringBuilder cleartext = new StringBuilder();
		String line = null;
		// readLine drops each line terminator and the loop appends "\n" instead. For example,
		// "a\r\nb" decrypts to "a\nb\n": CRLF becomes LF and a trailing newline is added. Empty
		// cleartext gives "".
		while ((line = reader.readLine()) != null) {
			cleartext.append(line + "\n");
		}
		// Closing the reader also closes the cipher stream and p_in.
		reader.close();
		return cleartext.toString();
	}

	/**
	 * Wrap the specified output stream in a {@link CipherOutputStream}, using AES encryption.
	 */
	public static CipherOutputStream encryptAES(OutputStream p_out, String p_key)
			throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {

		Cipher cipher;
		cipher = CreateEncryptor(p_key);

		// The caller must close the returned stream so that the final padded block is written.
		// Until then the last partial block stays buffered in the cipher.
		return new CipherOutputStream(p_out, cipher);
	}

}
