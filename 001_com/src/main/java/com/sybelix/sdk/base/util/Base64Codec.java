/*
 * Encodes bytes, or text as UTF-8, into Base64 with '-' and '_' in place of '+' and '/', and pads
 * the result with '=' to a multiple of four characters.
 */
package com.sybelix.sdk.base.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

public class Base64Codec
{
  public static String encodeString(String text)
  {
    try
    {
      // The catch covers a checked exception; UTF-8 is a charset every Java platform must support.
      String encoded = new String(encode(text.getBytes("UTF-8")), "UTF-8");
      return encoded;
    }
    catch (UnsupportedEncodingException e)
    {
      e.printStackTrace();
    }
    return "";
  }
  
  // Base64 without line wraps, with '/' replaced by '_' and '+' by '-'
  private static byte[] encodeUrlSafe(byte[] data)
  {
    byte[] encoded = Base64.encode(data, Base64.NO_WRAP);
    for (int i = 0; i < encoded.length; i++) {
      if (encoded[i] == 47) {
        encoded[i] = 95;
      } else if (encoded[i] == 43) {
        encoded[i] = 45;
      }
    }
    return encoded;
  }
  
  public static byte[] encode(byte[] data)
  {
    // Input lengths divisible by three encode to whole four-character groups; for example, 6 bytes
    // give 8 characters.
    if (data.length % 3 == 0) {
      return encodeUrlSafe(data);
    }
    byte[] encoded = encodeUrlSafe(data);
    if (encoded.length % 4 == 0) {
      return encoded;
    }
    // pad with '=' up to a multiple of four
    int padding = 4 - encoded.length % 4;
    byte[] padded = new byte[padding + encoded.length];
    System.arraycopy(encoded, 0, padded, 0, encoded.length);
    padded[encoded.length] = 61;
    if (padding > 1) {
      padded[(1 + encoded.length)] = 61;
    }
    return padded;
  }
}
