/*
 * Round trip for the AES stream helper: text written through the encrypting stream is unreadable
 * as-is, and decrypting it with the same 16-character key gives the text back.
 */
package com.ixsaro.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

import org.junit.Test;

public class AhoCryptographyAESTest {

	private static final String KEY = "0123456789abcdef";

	@Test
	public void encryptedStreamDecryptsToTheSameText() throws Exception {
		ByteArrayOutputStream cipherText = new ByteArrayOutputStream();
		// The cipher bytes are read only after the try block has closed the stream.
		try (OutputStream out = AhoCryptographyAES.encryptAES(cipherText, KEY)) {
			out.write("line one\nline two".getBytes("UTF-8"));
		}
		assertNotEquals("line one\nline two", cipherText.toString("UTF-8"));

		String clear = AhoCryptographyAES.decryptToString(new ByteArrayInputStream(cipherText.toByteArray()), "UTF-8", KEY);
		// The decrypted text ends with a newline that the input did not have, so decryptToString
		// returns each line followed by a newline.
		assertEquals("line one\nline two\n", clear);
	}
}
