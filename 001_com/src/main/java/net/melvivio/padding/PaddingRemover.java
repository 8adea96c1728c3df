package net.melvivio.padding;

import net.melvivio.droidx3.update.CoreStrings;

public class PaddingRemover implements Unpadder {
    private final byte mode;
    private String tag = CoreStrings.decode("");

    public PaddingRemover() {
        mode = 0;
    }

    @Override
    public byte[] unpad(byte[] data, int blockSize) {
        boolean padded = false;
        int padLength = data[data.length - 1] & 255;
        if (padLength < blockSize - 1) {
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
}
