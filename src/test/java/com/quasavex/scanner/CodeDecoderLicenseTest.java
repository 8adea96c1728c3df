/*
 * Tests the scanner decoder without a camera. An activation with an unaccepted key is reported as
 * invalid, and a frame decoded afterwards ends in the failure callback. Options saved in
 * preferences as JSON are pushed into the decoder's native settings, which are read back through a
 * static field. Symbology names come from a static lookup.
 */
package com.quasavex.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.quasavex.NativeLib;
import com.quasavex.license.LicenseStatus;
import com.quasavex.symbology.SymbologyType;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import kr.co.ixsaro.sfa.camera.ScanOptionSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Camera-less decoder use: the licence check stays in force; settings and info reach the decoder. */
@RunWith(RobolectricTestRunner.class)
public class CodeDecoderLicenseTest {
    @Test
    public void activationWithoutValidLicenceIsRefusedAndNoFrameIsDecoded() {
        // Every test gets its decoder through getInstance with the "nocamera" argument.
        CodeDecoder decoder = CodeDecoder.getInstance(RuntimeEnvironment.getApplication(), "nocamera");
        List<LicenseStatus> results = new ArrayList<>();
        decoder.setActivationListener(results::add);
        decoder.activate("SOME-KEY");
        // The status is read straight after activate, with no looper idling, so the listener has
        // already run before activate returns.
        assertEquals(LicenseStatus.LicenseStatus_LicenseInvalid, results.get(0));
        assertFalse(decoder.isLicenseValid());

        boolean[] failed = { false };
        decoder.setCallback(new BarcodeListener() {
            public void receivedDecodedData(String message, SymbologyType type) { }
            public void receivedMultipleDecodedData(String[] messages, SymbologyType[] types) { }
            public void barcodeDecodeFailed(boolean failure) { failed[0] = true; }
            public void receiveBarcodeCorners(int[] corners) { }
        });
        // A direct buffer of 10,000 bytes is passed together with the three size arguments of 100.
        decoder.decodeFrame(ByteBuffer.allocateDirect(100 * 100), 100, 100, 100);
        // Without a valid licence, the frame ends in barcodeDecodeFailed.
        assertTrue(failed[0]);
    }

    @Test
    public void pageOptionsReachTheDecoderSettings() {
        CodeDecoder decoder = CodeDecoder.getInstance(RuntimeEnvironment.getApplication(), "nocamera");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("scannerOptions", Context.MODE_PRIVATE);
        // The options JSON mixes string values and a JSON boolean. commit writes synchronously, so
        // settingOptions reads the new value.
        prefs.edit().putString("options", "{\"code39\":\"true\",\"qr_code\":true,\"codabar\":\"false\",\"interleaved_2_of_5\":\"true\"}").commit();
        ScanOptionSet.settingOptions(prefs, decoder);
        // The native settings object is private and static, so it is read by reflection.
        NativeLib decoderLib = ReflectionHelpers.getStaticField(CodeDecoder.class, "nativeLib");
        assertEquals(1, decoderLib.CRD_Get(1, 111, 0));
        assertEquals(1, decoderLib.CRD_Get(1, 500, 0));
        assertEquals(1, decoderLib.CRD_Get(1, 102, 0));
        assertEquals(0, decoderLib.CRD_Get(1, 114, 0));
        assertEquals(1, decoderLib.CRD_Get(1, 113, 0));
        assertEquals(2, decoderLib.CRD_Get(1, 204, 0));
    }

    @Test
    public void decoderInfo() {
        CodeDecoder decoder = CodeDecoder.getInstance(RuntimeEnvironment.getApplication(), "nocamera");
        assertEquals("stand-in", decoder.getDecoderVersion());
        // getSymbologyName is static and maps each enum value to its display name, such as "Code
        // 11".
        assertEquals("TLC39", CodeDecoder.getSymbologyName(SymbologyType.SymbologyType_TLC39));
        assertEquals("Code 11", CodeDecoder.getSymbologyName(SymbologyType.SymbologyType_Code11));
    }
}
