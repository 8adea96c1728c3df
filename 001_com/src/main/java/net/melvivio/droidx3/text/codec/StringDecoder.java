package net.melvivio.droidx3.text.codec;

/**
 * The library's hidden strings. Their literals are blank in this tree; a string is handed back as
 * it is given.
 */
public class StringDecoder {

    public static String decode(String s) {
        return s;
    }
}
