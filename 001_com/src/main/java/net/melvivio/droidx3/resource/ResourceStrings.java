package net.melvivio.droidx3.resource;

/**
 * The library's hidden resource strings (named under four packages; this one serves them all).
 * Their literals are blank in this tree; a string is handed back as it is given.
 */
public class ResourceStrings {

    public static String decode(String s) {
        return s;
    }
}
