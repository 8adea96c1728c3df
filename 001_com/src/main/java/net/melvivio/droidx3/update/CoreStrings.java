package net.melvivio.droidx3.update;

/**
 * The library's hidden strings. Their literals are blank in this tree; a string is handed back as
 * it is given.
 */
public class CoreStrings {

    public static String decode(String s) {
        return s;
    }
}
