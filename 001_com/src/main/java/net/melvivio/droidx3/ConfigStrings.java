/*
 * Two public, mutable static strings, decoded at class load and spliced into the header that
 * SessionReporter.showInfo builds.
 */
package net.melvivio.droidx3;

import net.melvivio.droidx3.text.codec.StringDecoder;

public class ConfigStrings {
    public static String keyPrefix = StringDecoder.decode("");
    public static String keySuffix = StringDecoder.decode("");
}
