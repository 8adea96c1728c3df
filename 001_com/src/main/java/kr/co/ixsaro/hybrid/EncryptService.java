/*
 * Encrypts strings to lowercase hex and decrypts such hex back, using AES with a key made from the
 * bytes of a fixed string constant. Both public entry points catch every failure and return their
 * input unchanged, so a caller cannot tell a failed call from a string that passed through.
 */
package kr.co.ixsaro.hybrid;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class EncryptService {
	
	private static final String ANYZONE_AESKEY = "AES_KEY_16_BYTES";
	
	public static String encrypt(String str){
				
		// getBytes uses the platform default charset; unless the key comes out at 16, 24 or 32
		// bytes, Cipher.init throws and the input is returned as is.
		byte[] raw = ANYZONE_AESKEY.getBytes(); 
		SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
		
		try {
			return aesEncrypt(str.getBytes(),skeySpec);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}
	
	public static String aesDecrypt(String str) {
		try {

			byte[] raw = ANYZONE_AESKEY.getBytes(); 
			SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
			byte[] encrypted1 = toByte(str);
			Cipher cipher = Cipher.getInstance("AES");
			cipher.init(Cipher.DECRYPT_MODE, skeySpec);
			byte[] original = cipher.doFinal(encrypted1); 
			String originalString = new String(original); 

			return originalString;
		} catch (Exception e) {
			return str;
		}
	}
	
	 private static byte[] toByte(String str) {
		    // Takes two hex digits per byte, so "0aff" becomes 10 and -1; an odd trailing digit is
		    // dropped and a non-hex digit throws.
		    byte[] ret = new byte[str.length() / 2];
		    for (int i = 0; i < ret.length; i++) {
		        ret[i] = Integer.valueOf(str.substring(i * 2, (i * 2) + 2), 16).byteValue();
		    }
		    return ret;
		 }
	 
	 private static String toHex(byte[] data) {
		 	StringBuffer digest = new StringBuffer(data.length * 2);
	        for (int i = 0; i < data.length; i++) {
	            // Pads values below 0x10 so every byte yields exactly two digits: 10 gives "0a"
	            // and -1 gives "ff".
	            if ((((int) data[i]) & 0xFF) < 0x10) {
	                digest.append("0");
	            }
	            digest.append(Long.toString((int) data[i] & 0xFF, 16));
	        }
	        return digest.toString();
	 } 
	 public static String aesEncrypt(byte[] b,SecretKeySpec key) throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
	        Cipher cipher;
	        cipher = Cipher.getInstance("AES");
	        cipher.init(Cipher.ENCRYPT_MODE, key);
	        byte[] encrypted = cipher.doFinal(b);
	        return toHex(encrypted);
	 }
	
}
