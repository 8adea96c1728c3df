package net.melvivio.droidx3.text;

/**
 * Marks what the library service hands its listener as text to decode.
 */
public interface TextProvider {
}
