package net.melvivio.droidx3.update;

/**
 * The update module's hidden strings. Their literals are blank in this tree; a string is handed
 * back as it is given.
 */
public class UpdateStrings {

    public static String decode(String s) {
        return s;
    }
}
