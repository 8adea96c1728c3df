package net.melvivio.padding;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the library's downloaded data; its static members hand the library's hidden strings
 * back as they are given (their literals are blank in this tree).
 */
public class StringCrypto {

    public static String decode(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }

    /** The data decrypted with the key under the cipher transformation ("algorithm/mode/padding"), as UTF-8. */
    public String decrypt(byte[] data, byte[] key, String transformation) {
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, transformation.split("/")[0]));
            return new String(cipher.doFinal(data), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
