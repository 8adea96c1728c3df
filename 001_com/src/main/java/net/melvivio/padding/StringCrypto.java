package net.melvivio.padding;

/**
 * The library's hidden strings. Their literals are blank in this tree; a string is handed back as
 * it is given.
 */
public class StringCrypto {

    public static String decode(String s) {
        return s;
    }

    public static String decrypt(String s) {
        return s;
    }
}
