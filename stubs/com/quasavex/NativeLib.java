/*
 * Stand-in for the native barcode decoder library (no native binary here). It keeps the
 * properties written to it, refuses every activation key like an unlicensed decoder, and so
 * decodes no frame: CRD_DecodeMulti reports no result.
 */
package com.quasavex;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class NativeLib {
    /** Status that DecoderUtils.toLicenseStatus maps to an invalid licence. */
    static final int LICENSE_REFUSED = 1;
    static final String VERSION = "stand-in";

    private final Map<Integer, Integer> properties = new HashMap<>();

    public void a() {
    }

    public void b() {
    }

    public void c() {
    }

    public int CRD_Create() {
        return 1;
    }

    public int CRD_Destroy(int handle) {
        properties.clear();
        return 0;
    }

    public int CRD_Set(int handle, int id, int value) {
        properties.put(id, value);
        return 0;
    }

    public int CRD_Set(int handle, int id, ByteBuffer buffer) {
        return id == 37 ? LICENSE_REFUSED : 0;
    }

    public int CRD_Get(int handle, int id, int index) {
        if (id == 398) {
            return VERSION.length();
        }
        Integer value = properties.get(id);
        return value == null ? 0 : value;
    }

    public byte[] CRD_Get2(int handle, int id, int index) {
        return id == 399 ? VERSION.getBytes(StandardCharsets.US_ASCII) : new byte[0];
    }

    public int CRD_InitMulti(int handle, int count) {
        return 0;
    }

    public int CRD_DecodeMulti(int handle, int count) {
        return 0;
    }

    public int CRD_GetMulti(int id, int index) {
        return 0;
    }

    public byte[] CRD_GetMulti2(int id, int length, int index) {
        return new byte[length];
    }

    /** Online activation: refused, as no licence server answers. */
    public String activate(String key) {
        return "99";
    }
}
