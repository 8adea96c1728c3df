package com.quasavex.scanner;

import com.quasavex.symbology.SymbologyType;

/**
 * Multiple results come as two arrays read in parallel, so decodedData[i] goes with types[i] and
 * both arrays should have equal length.
 */
public interface BarcodeListener {
    /**
     * Send a single decode result
     * @param message decoded data
     * @param type Barcode type
     */
    void receivedDecodedData(String message, SymbologyType type);
    /**
     * Send multiple decode results
     * @param decodedData Array of decoded data
     * @param types Array of barcode types
     */
    void receivedMultipleDecodedData(String[] decodedData,
            SymbologyType[] types);

    /**
     * Send corners of found barcodes
     * @param corners array of corners, integer pairs x, y
     */
    void receiveBarcodeCorners(int[] corners);

    /**
     * Notifies that decoding failed.
     */
    void barcodeDecodeFailed(boolean done);
}
