package net.melvivio.padding;

import net.melvivio.droidx3.update.CoreStrings;

import system.startmgt.CryptoPadding;

public class PaddingRemover implements Unpadder, CryptoPadding {
    private final byte mode;
    private String tag = CoreStrings.decode("");

    public PaddingRemover() {
        mode = 0;
    }

    @Override
    public byte[] unpad(byte[] data, int blockSize) {
        boolean padded = false;
        int padLength = data[data.length - 1] & 255;
        if (padLength <= blockSize) {
            // Walks the zero fill before the length byte; the result is not checked.
            for (int offset = 2; offset < padLength + 1 && data[data.length - offset] == (byte) 0; offset++) {
            }
            padded = true;
        }
        if (padded) {
            byte[] unpadded = new byte[(data.length - padLength)];
            System.arraycopy(data, 0, unpadded, 0, unpadded.length);
            data = unpadded;
        }
        return data;
    }

    /** Zero fill ending in the count of padded bytes, up to the next whole block. */
    @Override
    public byte[] addPadding(byte[] data, int blockSize) {
        int padLength = blockSize - data.length % blockSize;
        byte[] padded = new byte[data.length + padLength];
        System.arraycopy(data, 0, padded, 0, data.length);
        padded[padded.length - 1] = (byte) padLength;
        return padded;
    }

    @Override
    public byte[] removePadding(byte[] data, int blockSize) {
        return unpad(data, blockSize);
    }
}
