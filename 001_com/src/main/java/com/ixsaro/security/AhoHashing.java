/*
 * Computes MD5 digests of strings or file contents, and compares two strings by their digests. The
 * algorithm name is held in a static field that is set once and read by each method, and each
 * method creates its own MessageDigest. Results are the raw digest bytes decoded into a String
 * with the default charset, not hex.
 */
package com.ixsaro.security;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AhoHashing {
	private static String hashType = null;

	static {
		// hashType is always null when the class loads, so this branch always runs and fixes the
		// algorithm to MD5.
		if (hashType == null) {
			hashType = "MD5";
		}
	}

	public static final boolean equalsUsingHashing(String obj1, String obj2) throws NoSuchAlgorithmException {

		MessageDigest objHash1 = MessageDigest.getInstance(hashType);
		byte objHashValue1[] = objHash1.digest(obj1.getBytes());
		// digest() resets the MessageDigest, so reusing it for the second string starts from a
		// clean state.
		byte objHashValue2[] = objHash1.digest(obj2.getBytes());
		boolean isequal = true;

		int len1 = objHashValue1.length;
		int len2 = objHashValue2.length;
		int maxlen = len1;
		if (len2 > len1)
			maxlen = len2;

		// Both digests come from the same algorithm and have the same length (16 bytes for MD5),
		// so i stays in range. The loop stops at the first differing byte.
		for (int i = 0; i < maxlen; i++) {
			if (objHashValue1[i] != objHashValue2[i]) {
				isequal = false;
				break;
			}

		}
		return isequal;

	}

	// read the filepath and return the hashcode
	public static final String getHashCodeFromFile(String p_filepath) throws IOException, NoSuchAlgorithmException {
		File objFile = new File(p_filepath);
		// A missing path or a directory returns null instead of throwing.
		if (objFile.exists() && objFile.isFile()) {
			BufferedInputStream objIn = new BufferedInputStream(new FileInputStream(objFile));
			DigestInputStream objdigest = new DigestInputStream(objIn, MessageDigest.getInstance(hashType));
			// read the file and update the hash calculation
			byte[] buf = new byte[1024];
			// DigestInputStream updates the digest on every read, so the loop only has to drain
			// the file.
			while (objdigest.read(buf) > 0)
				;
			// get the hash value as byte array
			objdigest.close();
			byte[] hash = objdigest.getMessageDigest().digest();
			objdigest.close();
			objIn.close();
			return new String(hash);
		}
		return null;
	}

	// return the hashcode
	public static final String getHashCodeFromString(String p_objmsg) throws NoSuchAlgorithmException {

		MessageDigest objHash = MessageDigest.getInstance(hashType);
		byte objHashValue[] = objHash.digest(p_objmsg.getBytes());
		return new String(objHashValue);

	}
}
