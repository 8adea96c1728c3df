package com.quasavex.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.quasavex.license.LicenseStatus;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Camera-less decoder activation: the licence check stays in force and refuses a key it can't verify. */
@RunWith(RobolectricTestRunner.class)
public class CodeDecoderLicenseTest {
    @Test
    public void activationWithoutValidLicenceIsRefused() {
        CodeDecoder decoder = CodeDecoder.getInstance(RuntimeEnvironment.getApplication(), "nocamera");
        List<LicenseStatus> results = new ArrayList<>();
        decoder.setActivationListener(results::add);
        decoder.activate2("SOME-KEY");
        assertEquals(LicenseStatus.LicenseStatus_LicenseInvalid, results.get(0));
        assertFalse(decoder.isLicenseValid());
    }
}
