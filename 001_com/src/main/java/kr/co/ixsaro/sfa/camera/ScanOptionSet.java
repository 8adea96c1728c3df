package kr.co.ixsaro.sfa.camera;

import android.content.SharedPreferences;
import android.util.Log;

import com.quasavex.preview.d_2;
import com.quasavex.scanner.a_2;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Applies scanner options stored as one JSON object string under the "options" preference to the
 * decoder library passed in. Each JSON key is handled on its own, and a key that isn't recognised
 * is logged and skipped.
 */
public class ScanOptionSet {
    private final static String TAG = "ScanOptionSet";

    public static a_2 mCortexDecoderLibrary;

    /**
     * Every failure ends in the single catch at the bottom: a null argument, a missing or non-JSON
     * preference, or a value of the wrong type. The stack trace is printed and the method returns
     * normally, so callers get no signal. Keys handled before the failure stay applied and the
     * rest are skipped.
     */
    public static void settingOptions(SharedPreferences preferences,
                                      a_2 cortexDecoderLibrary) {
        Log.e(TAG, "=== settingOptions() ===");

        // The reference is stored before any call, so it is kept even when parsing fails. A null
        // argument is also stored and then throws on the next line.
        mCortexDecoderLibrary = cortexDecoderLibrary;

        try {
            // This runs before the preferences are read, so it happens even when no valid options
            // are stored.
            mCortexDecoderLibrary.e(true);

            // When the preference is missing, the default "NONE" is not a JSON object, so the
            // constructor throws and none of the options below are applied. For example,
            // {"flash":true,"qr_code":"true"} sets exactly two options and leaves everything else
            // as it was.
            JSONObject temp = new JSONObject(preferences.getString("options", "NONE"));
            // Nothing is reset first. Any option absent from the JSON keeps whatever the library
            // held before this call.
            Iterator<String> iter = temp.keys();
            // Keys are handled in the order the JSON object yields them. Because one exception
            // ends the whole loop, a bad value early in that order stops every later key from
            // being applied.
            while (iter.hasNext()) {
                // Scanner options
                boolean IsEnable = false;
                // Keys are matched exactly and case-sensitively. The symbology keys mix
                // underscores and hyphens ("upc-a", "upc-e"), so the stored JSON must use these
                // exact spellings.
                String key = iter.next();

                if (key.equals("frontBack")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getString(key));
                    // Any value other than exactly "back" selects the front camera, including
                    // "Back" or an empty string.
                    if (temp.getString(key).equals("back")) {
                        mCortexDecoderLibrary.a(com.quasavex.a.a_2.BackFacing);
                    }
                    else {
                        mCortexDecoderLibrary.a(com.quasavex.a.a_2.FrontFacing);
                    }
                }
                else if (key.equals("flash")) {
                    // getBoolean throws for a value it can't read as a boolean, and that ends the
                    // whole loop through the catch.
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getBoolean(key));
                    if (temp.getBoolean(key)) {
                        mCortexDecoderLibrary.c(true);
                    }
                    else {
                        mCortexDecoderLibrary.c(false);
                    }
                }
                else if (key.equals("vibrateOnScan")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getBoolean(key));
                    if (temp.getBoolean(key)) {
                        mCortexDecoderLibrary.a(true);
                    }
                    else {
                        mCortexDecoderLibrary.a(false);
                    }
                }
                else if (key.equals("beepOnScan")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getBoolean(key));
                    if (temp.getBoolean(key)) {
                        mCortexDecoderLibrary.b(true);
                    }
                    else {
                        mCortexDecoderLibrary.b(false);
                    }
                }
                else if (key.equals("beepSound")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getString(key));
                    // The string is passed on as stored, with no check here.
                    mCortexDecoderLibrary.c(temp.getString(key));
                }
                else if (key.equals("resolution")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getString(key));
                    // Matching uses the exact text with single spaces around "x", so "1920x1080"
                    // would not match any case.
                    if (temp.getString(key).equals("3840 x 2160")) {
                        mCortexDecoderLibrary.a(d_2.Resolution_3840x2160);
                    }
                    else if (temp.getString(key).equals("1920 x 1080")) {
                        mCortexDecoderLibrary.a(d_2.Resolution_1920x1080);
                    }
                    else if (temp.getString(key).equals("1280 x 720")) {
                        mCortexDecoderLibrary.a(d_2.Resolution_1280x720);
                    }
                    else if (temp.getString(key).equals("640 x 480")) {
                        mCortexDecoderLibrary.a(d_2.Resolution_640x480);
                    }
                    else {
                        mCortexDecoderLibrary.a(d_2.Resolution_640x480);
                    }
                }
                else {
                    // Only the text "true" enables a symbology. getString turns a JSON boolean
                    // true into "true", so both true and "true" work, while "1", "TRUE" or "yes"
                    // disable it. Every key not handled above reaches this branch, so an unknown
                    // key is still read with getString before the final else rejects it.
                    if (temp.getString(key).equals("true")) {
                        IsEnable = true;
                    }
                    else {
                        IsEnable = false;
                    }

                    com.quasavex.e.a_2.b(TAG,"Symbology "+key+" enabled? "+IsEnable);
                    // Every symbology follows the same pattern. A fresh property object is built
                    // per key and the enable flag goes into a field that differs by class.
                    // Sub-settings are assigned only when enabled, and then a() is called. When
                    // disabled, the other fields keep the values the constructor gave them.
                    if (key.equals("aztec")) {
                        com.quasavex.g.a_2.b_2 prop = new com.quasavex.g.a_2.b_2();
                        prop.c = IsEnable;
                        prop.a();
                    }
                    else if (key.equals("code11")) {
                        com.quasavex.g.a_2.h prop = new com.quasavex.g.a_2.h();
                        prop.c = IsEnable;
                        if (IsEnable) {
                            // checksum option is fixed to "0"
                            switch("0") {
                                case "0":
                                    prop.a = com.quasavex.g.a_2.i.Code11PropertiesChecksum_Disabled;
                                    prop.b = false;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.i.Code11PropertiesChecksum_Enabled1Digit;
                                    prop.b = false;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.i.Code11PropertiesChecksum_Enabled1Digit;
                                    prop.b = true;
                                    break;
                                case "3":
                                    prop.a = com.quasavex.g.a_2.i.Code11PropertiesChecksum_Enabled2Digit;
                                    prop.b = false;
                                    break;
                                case "4":
                                    prop.a = com.quasavex.g.a_2.i.Code11PropertiesChecksum_Enabled2Digit;
                                    prop.b = true;
                                    break;
                            }
                        }
                        prop.a();
                    }
                    else if(key.equals("code128")){
                        com.quasavex.g.a_2.j prop = new com.quasavex.g.a_2.j();
                        prop.b = IsEnable;
                        if(IsEnable)
                            prop.a = 1;
                        prop.a();
                    }
                    else if(key.equals("code32")){
                        com.quasavex.g.a_2.k prop = new com.quasavex.g.a_2.k();
                        prop.a = IsEnable;
                        prop.a();
                    }
                    else if(key.equals("code39")){
                        com.quasavex.g.a_2.l prop = new com.quasavex.g.a_2.l();
                        prop.d = IsEnable;
                        if(IsEnable){
                            prop.e = 1;
                            prop.b = false;
                            // As with Code 11, the selector is the constant "0", so only the first
                            // case runs and the checksum is always set to disabled. The other
                            // cases record the mapping for other selector values, but none of them
                            // can be reached.
                            switch("0") {
                                case "0":
                                    prop.a = com.quasavex.g.a_2.m.Code39PropertiesChecksum_Disabled;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.m.Code39PropertiesChecksum_Enabled;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.m.Code39PropertiesChecksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();

                    }
                    else if(key.equals("code49")){
                        com.quasavex.g.a_2.n prop = new com.quasavex.g.a_2.n();
                        prop.a = IsEnable;
                        prop.a();
                    }
                    else if(key.equals("code93")){
                        com.quasavex.g.a_2.o prop = new com.quasavex.g.a_2.o();
                        prop.a = IsEnable;
                        if(IsEnable)
                            prop.b = 1;
                        prop.a();

                    }
                    else if(key.equals("codabar")){
                        com.quasavex.g.a_2.e_2 prop = new com.quasavex.g.a_2.e_2();
                        prop.c = IsEnable;
                        if(IsEnable) {
                            prop.d = 4;
                            switch ("0") {
                                case "0":
                                    prop.a = com.quasavex.g.a_2.f_2.CodabarPropertiesChecksum_Disabled;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.f_2.CodabarPropertiesChecksum_Enabled;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.f_2.CodabarPropertiesChecksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();

                    }
                    else if(key.equals("codablockf")){
                        com.quasavex.g.a_2.g prop = new com.quasavex.g.a_2.g();
                        prop.a = IsEnable;
                        prop.a();
                    }
                    else if(key.equals("composite_code")){
                        com.quasavex.g.a_2.p prop = new com.quasavex.g.a_2.p();
                        prop.d = IsEnable;
                        if(IsEnable){
                            prop.a = true;
                            prop.b = true;
                            prop.c = true;
                        }
                        prop.a();

                    }
                    else if(key.equals("data_matrix")){
                        com.quasavex.g.a_2.q prop = new com.quasavex.g.a_2.q();
                        // Both fields take the same flag, so they are always enabled or disabled
                        // together.
                        prop.c = IsEnable;
                        prop.d = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("ean13")){
                        com.quasavex.g.a_2.t prop = new com.quasavex.g.a_2.t();
                        prop.b = IsEnable;
                        if(IsEnable){
                            prop.c = false;
                            prop.d = false;
                            prop.e = false;
                            prop.f = false;
                        }
                        prop.a();

                    }
                    else if(key.equals("ean8")){
                        com.quasavex.g.a_2.u prop = new com.quasavex.g.a_2.u();
                        prop.c = IsEnable;
                        if(IsEnable){
                            prop.d = false;
                            prop.e = false;
                            prop.f = false;
                            prop.g = false;
                        }
                        prop.a();

                    }
                    else if(key.equals("grid_matrix")){
                        com.quasavex.g.a_2.x prop = new com.quasavex.g.a_2.x();
                        prop.c = IsEnable;
                        prop.a();

                    } else if(key.equals("gs1_databar")){
                        com.quasavex.g.a_2.v prop = new com.quasavex.g.a_2.v();
                        prop.i = IsEnable;
                        if(IsEnable){
                            prop.a = true;
                            prop.c = true;
                            prop.b = true;
                            prop.d = true;
                            prop.e = true;
                        }
                        prop.a();

                    } else if(key.equals("hanxin_code")){
                        com.quasavex.g.a_2.z prop = new com.quasavex.g.a_2.z();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("hong_kong_2_of_5")){
                        com.quasavex.g.a_2.aa prop = new com.quasavex.g.a_2.aa();
                        prop.a = IsEnable;
                        if(IsEnable) {
                            // The same three-way checksum mapping with a constant "0" selector is
                            // repeated for the 2 of 5 variants below. Only Checksum_Disabled is
                            // ever assigned in them.
                            switch ("0") {
                                case "0":
                                    prop.b = com.quasavex.g.a_2.at.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.b = com.quasavex.g.a_2.at.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.b = com.quasavex.g.a_2.at.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();

                    }
                    else if(key.equals("iata_2_of_5")){
                        com.quasavex.g.a_2.ab prop = new com.quasavex.g.a_2.ab();
                        prop.b = IsEnable;
                        if(IsEnable){
                            prop.c = 1;
                            switch ("0"){
                                case "0":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();

                    }
                    else if(key.equals("interleaved_2_of_5")){
                        com.quasavex.g.a_2.ac prop = new com.quasavex.g.a_2.ac();
                        prop.b = IsEnable;
                        if(IsEnable){
                            prop.e = 2;
                            prop.d = false;
                            prop.c = false;
                            switch ("0"){
                                case "0":
                                    prop.a = com.quasavex.g.a_2.ad.Interleaved2of5PropertiesChecksum_Disabled;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.ad.Interleaved2of5PropertiesChecksum_Enabled;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.ad.Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();

                    }
                    else if(key.equals("maxi_code")){
                        com.quasavex.g.a_2.aj prop = new com.quasavex.g.a_2.aj();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("matrix_2_of_5")){
                        com.quasavex.g.a_2.ai prop = new com.quasavex.g.a_2.ai();
                        prop.b = IsEnable;
                        if(IsEnable) {
                            switch ("0") {
                                case "0":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();

                    }
                    else if(key.equals("micropdf417")){
                        com.quasavex.g.a_2.ak prop = new com.quasavex.g.a_2.ak();
                        prop.a = IsEnable;
                        prop.a();


                    }
                    else if(key.equals("microqr")){
                        com.quasavex.g.a_2.al prop = new com.quasavex.g.a_2.al();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("msi_plessey")){
                        com.quasavex.g.a_2.ag prop = new com.quasavex.g.a_2.ag();
                        prop.c = IsEnable;
                        if(IsEnable) {
                            prop.d = 1;
                            // Seven selector values map to three checksum modes, each paired with
                            // the second field set false or true. The constant "0" picks the
                            // disabled mode with false.
                            switch ("0") {
                                case "0":
                                    prop.a = com.quasavex.g.a_2.ah.MSIPlesseyPropertiesChecksum_Disabled;
                                    prop.b = false;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.ah.MSIPlesseyPropertiesChecksum_EnabledMod10;
                                    prop.b = false;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.ah.MSIPlesseyPropertiesChecksum_EnabledMod10;
                                    prop.b = true;
                                    break;
                                case "3":
                                    prop.a = com.quasavex.g.a_2.ah.MSIPlesseyPropertiesChecksum_EnabledMod10_10;
                                    prop.b = false;
                                    break;
                                case "4":
                                    prop.a = com.quasavex.g.a_2.ah.MSIPlesseyPropertiesChecksum_EnabledMod10_10;
                                    prop.b = true;
                                    break;
                                case "5":
                                    prop.a = com.quasavex.g.a_2.ah.MSIPlesseyPropertiesChecksum_EnabledMod11_10;
                                    prop.b = false;
                                    break;
                                case "6":
                                    prop.a = com.quasavex.g.a_2.ah.MSIPlesseyPropertiesChecksum_EnabledMod11_10;
                                    prop.b = true;
                                    break;
                            }
                        }
                        prop.a();


                    }
                    else if(key.equals("nec_2_of_5")){
                        com.quasavex.g.a_2.am prop = new com.quasavex.g.a_2.am();
                        prop.b = IsEnable;
                        if(IsEnable) {
                            switch ("0") {
                                case "0":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();

                    }
                    else if(key.equals("pdf417")){
                        com.quasavex.g.a_2.an prop = new com.quasavex.g.a_2.an();
                        prop.a = IsEnable;
                        prop.a();


                    }
                    else if(key.equals("plessey")){
                        com.quasavex.g.a_2.ao prop = new com.quasavex.g.a_2.ao();
                        prop.a = IsEnable;
                        prop.a();


                    }
                    else if(key.equals("qr_code")){
                        com.quasavex.g.a_2.ap prop = new com.quasavex.g.a_2.ap();
                        prop.d = IsEnable;
                        prop.a();


                    }
                    else if(key.equals("straight_2_of_5")){
                        com.quasavex.g.a_2.as prop = new com.quasavex.g.a_2.as();
                        prop.b = IsEnable;
                        if(IsEnable) {
                            switch ("0") {
                                case "0":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.a = com.quasavex.g.a_2.at.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.a();


                    }
                    else if(key.equals("telepen")){
                        com.quasavex.g.a_2.au prop = new com.quasavex.g.a_2.au();
                        prop.a = IsEnable;
                        prop.a();
                    }
                    else if(key.equals("trioptic")){
                        com.quasavex.g.a_2.av prop = new com.quasavex.g.a_2.av();
                        prop.b = IsEnable;
                        prop.a();
                    }
                    else if(key.equals("upc-a")){
                        com.quasavex.g.a_2.aw prop = new com.quasavex.g.a_2.aw();
                        prop.d = IsEnable;
                        if(IsEnable) {
                            prop.e = false;
                            prop.f = false;
                            prop.g = false;
                            prop.h = false;
                        }
                        prop.a();

                    }
                    else if(key.equals("upc-e")){
                        com.quasavex.g.a_2.ax prop = new com.quasavex.g.a_2.ax();
                        prop.d = IsEnable;
                        if(IsEnable) {
                            prop.e = false;
                            prop.f = false;
                            prop.g = false;
                            prop.h = false;
                            prop.a = false;
                        }
                        prop.a();
                    }
                    else if(key.equals("australia_post")){
                        com.quasavex.g.a_2.a_3 prop = new com.quasavex.g.a_2.a_3();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("canada_post")){
                        com.quasavex.g.a_2.d_2 prop = new com.quasavex.g.a_2.d_2();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("dutch_post")){
                        com.quasavex.g.a_2.s prop = new com.quasavex.g.a_2.s();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("japan_post")){
                        com.quasavex.g.a_2.ae prop = new com.quasavex.g.a_2.ae();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("korea_post")){
                        com.quasavex.g.a_2.af prop = new com.quasavex.g.a_2.af();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("royal_mail")){
                        com.quasavex.g.a_2.ar prop = new com.quasavex.g.a_2.ar();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("usps_intelligent_mail")){
                        com.quasavex.g.a_2.az prop = new com.quasavex.g.a_2.az();
                        prop.a = IsEnable;
                        prop.a();
                    }
                    else if(key.equals("usps_planet")){
                        com.quasavex.g.a_2.ba prop = new com.quasavex.g.a_2.ba();
                        prop.a = IsEnable;
                        prop.a();

                    }
                    else if(key.equals("usps_postnet")){
                        com.quasavex.g.a_2.bb prop = new com.quasavex.g.a_2.bb();
                        prop.a = IsEnable;
                        prop.a();
                    }
                    else if(key.equals("upu")){
                        com.quasavex.g.a_2.ay prop = new com.quasavex.g.a_2.ay();
                        prop.a = IsEnable;
                        prop.a();
                    }
                    else
                    {
                        // This is reached for any key missing from the lists above. It is logged
                        // and the loop continues with the next key.
                        Log.e(TAG,"Unknown preference key"+key);
                    }
                }
            }
        } catch (Exception ex) {
            // Exceptions stop here and nothing is rethrown. Options applied before the failure
            // remain in effect on the library.
            ex.printStackTrace();
        }
    }
}
