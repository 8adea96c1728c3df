/*
 * Strips padding from data, given the block size it was padded to.
 */
package net.melvivio.padding;

public interface Unpadder {
    byte[] unpad(byte[] data, int blockSize);
}
