package com.braratra.hybrid.core.util;

import android.util.Base64;

/**
 * Standard Base64 of the camera's JPEG bytes, for the page's data: URLs.
 */
public class ByteEncoder {

	public static byte[] encode(byte[] data) {
		return Base64.encode(data, Base64.NO_WRAP);
	}
}
