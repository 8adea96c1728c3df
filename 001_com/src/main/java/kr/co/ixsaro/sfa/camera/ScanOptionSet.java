/*
 * Reads a JSON object of scanner settings from SharedPreferences and passes each entry on to a
 * CodeDecoder or to a BarcodeProperties object. settingOptions first stores the decoder in a
 * shared static field and turns on auto focus on stall. It then parses the "options" string and
 * walks its keys one by one. Camera, torch, vibrate, beep, sound and resolution keys call decoder
 * setters. Every other key is read as a "true"/"false" flag and mapped to one BarcodeProperties
 * subclass, which is filled in and applied. An exception stops the walk and is printed, and
 * settings applied before it stay in place.
 */
package kr.co.ixsaro.sfa.camera;

import android.content.SharedPreferences;
import android.util.Log;

import com.quasavex.barcode.BarcodeProperties;
import com.quasavex.logging.Logger;
import com.quasavex.preview.CameraFacing;
import com.quasavex.preview.CameraResolution;
import com.quasavex.scanner.CodeDecoder;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Has no instance state: callers use the static method, and the static field keeps the decoder it
 * was last given.
 */
public class ScanOptionSet {
    private final static String TAG = "ScanOptionSet";

    /**
     * Public and static, so it is shared by every caller and replaced on each settingOptions call.
     * It keeps the last decoder passed in, even when that call then fails inside the try block.
     */
    public static CodeDecoder mCortexDecoderLibrary;

    /**
     * Applies the saved options to the given decoder and returns nothing. Failures are never
     * reported to the caller; they are printed and the remaining keys are skipped. The preferences
     * must hold an "options" string that parses as a JSON object for anything beyond auto focus to
     * be set.
     */
    public static void settingOptions(SharedPreferences preferences,
                                      CodeDecoder cortexDecoderLibrary) {
        Log.e(TAG, "=== settingOptions() ===");

        // Assigned before the try block, so the field is updated even if the decoder is null or
        // the JSON is bad.
        mCortexDecoderLibrary = cortexDecoderLibrary;

        try {
            // Runs before the JSON is read, so auto focus on stall is turned on even when the
            // options string is missing or malformed. A null decoder throws here, and the catch
            // block below absorbs it.
            mCortexDecoderLibrary.setAutoFocusOnStall(true);

            // When the "options" key is absent, the default "NONE" is not a JSON object, so the
            // constructor throws JSONException. That jumps to the catch block, and no option
            // besides auto focus is applied.
            JSONObject temp = new JSONObject(preferences.getString("options", "NONE"));
            // Keys are handled one at a time in the order this iterator returns them. A getString
            // or getBoolean failure on one key ends the whole loop, so keys after it are never
            // applied.
            Iterator<String> iter = temp.keys();
            while (iter.hasNext()) {
                // Scanner options
                boolean IsEnable = false;
                // Each key is matched with exact, case-sensitive equals, so "FrontBack" or
                // "QR_CODE" fall through to the unknown-key branch.
                String key = iter.next();

                // The decoder-level keys are checked first; only keys that match none of them
                // reach the symbology branch below.
                if (key.equals("frontBack")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getString(key));
                    // Only the exact string "back" selects the back camera. Any other value, such
                    // as "Back" or "rear", selects the front camera.
                    if (temp.getString(key).equals("back")) {
                        mCortexDecoderLibrary.setCameraFacing(CameraFacing.BackFacing);
                    }
                    else {
                        mCortexDecoderLibrary.setCameraFacing(CameraFacing.FrontFacing);
                    }
                }
                else if (key.equals("flash")) {
                    // getBoolean throws JSONException when the value cannot be read as a boolean,
                    // which ends the loop for all remaining keys.
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getBoolean(key));
                    // The torch is set both ways, so a stored false turns the torch off rather
                    // than leaving it as it was.
                    if (temp.getBoolean(key)) {
                        mCortexDecoderLibrary.setTorch(true);
                    }
                    else {
                        mCortexDecoderLibrary.setTorch(false);
                    }
                }
                else if (key.equals("vibrateOnScan")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getBoolean(key));
                    // Vibration on scan follows the stored boolean, so false actively disables it.
                    if (temp.getBoolean(key)) {
                        mCortexDecoderLibrary.setVibrateOnScan(true);
                    }
                    else {
                        mCortexDecoderLibrary.setVibrateOnScan(false);
                    }
                }
                else if (key.equals("beepOnScan")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getBoolean(key));
                    // Beep on scan follows the stored boolean in the same way as vibration.
                    if (temp.getBoolean(key)) {
                        mCortexDecoderLibrary.setBeepOnScan(true);
                    }
                    else {
                        mCortexDecoderLibrary.setBeepOnScan(false);
                    }
                }
                else if (key.equals("beepSound")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getString(key));
                    // The stored string goes to changeBeepSound unchanged; this method does not
                    // check it.
                    mCortexDecoderLibrary.changeBeepSound(temp.getString(key));
                }
                else if (key.equals("resolution")) {
                    Log.d(TAG, "Scanner Option " + key + " = " + temp.getString(key));
                    // Matching uses the exact label with spaces around the "x". For example, "1920
                    // x 1080" picks 1920x1080, while "1920x1080" matches nothing and falls to the
                    // 640x480 default.
                    if (temp.getString(key).equals("3840 x 2160")) {
                        mCortexDecoderLibrary.setResolution(CameraResolution.Resolution_3840x2160);
                    }
                    else if (temp.getString(key).equals("1920 x 1080")) {
                        mCortexDecoderLibrary.setResolution(CameraResolution.Resolution_1920x1080);
                    }
                    else if (temp.getString(key).equals("1280 x 720")) {
                        mCortexDecoderLibrary.setResolution(CameraResolution.Resolution_1280x720);
                    }
                    else if (temp.getString(key).equals("640 x 480")) {
                        mCortexDecoderLibrary.setResolution(CameraResolution.Resolution_640x480);
                    }
                    else {
                        // Any unrecognised resolution label ends up at 640x480, the same as an
                        // explicit "640 x 480".
                        mCortexDecoderLibrary.setResolution(CameraResolution.Resolution_640x480);
                    }
                }
                else {
                    // getString turns a JSON boolean true into "true", so both true and "true"
                    // enable the entry. "TRUE", "1" or "yes" count as disabled.
                    if (temp.getString(key).equals("true")) {
                        IsEnable = true;
                    }
                    else {
                        IsEnable = false;
                    }

                    // Logged with Logger.debug rather than android.util.Log, so this line goes to
                    // whichever sink that logger uses.
                    Logger.debug(TAG,"Symbology "+key+" enabled? "+IsEnable);
                    // From here on, each key creates a new properties object, sets the field named
                    // for it from IsEnable, adds any extra fields, and calls apply(). Fields not
                    // set keep the values of a newly constructed object. For "aztec", only
                    // inverted follows the flag.
                    if (key.equals("aztec")) {
                        BarcodeProperties.AztecProperties prop = new BarcodeProperties.AztecProperties();
                        prop.inverted = IsEnable;
                        prop.apply();
                    }
                    else if (key.equals("code11")) {
                        // For "code11", enabled follows the flag. The checksum and reserved fields
                        // are set only when the flag is true.
                        BarcodeProperties.Code11Properties prop = new BarcodeProperties.Code11Properties();
                        prop.enabled = IsEnable;
                        if (IsEnable) {
                            // checksum option is fixed to "0"
                            switch("0") {
                                // Case "0" sets a disabled checksum with reserved false. The other
                                // cases pair a 1-digit or 2-digit checksum with reserved false or
                                // true.
                                case "0":
                                    prop.checksum = BarcodeProperties.Code11Checksum.Code11PropertiesChecksum_Disabled;
                                    prop.reserved = false;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.Code11Checksum.Code11PropertiesChecksum_Enabled1Digit;
                                    prop.reserved = false;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.Code11Checksum.Code11PropertiesChecksum_Enabled1Digit;
                                    prop.reserved = true;
                                    break;
                                case "3":
                                    prop.checksum = BarcodeProperties.Code11Checksum.Code11PropertiesChecksum_Enabled2Digit;
                                    prop.reserved = false;
                                    break;
                                case "4":
                                    prop.checksum = BarcodeProperties.Code11Checksum.Code11PropertiesChecksum_Enabled2Digit;
                                    prop.reserved = true;
                                    break;
                            }
                        }
                        prop.apply();
                    }
                    else if(key.equals("code128")){
                        // The "code128" key fills a Code32Properties object: enabled follows the
                        // flag, and length is set to 1 only when enabled.
                        BarcodeProperties.Code32Properties prop = new BarcodeProperties.Code32Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable)
                            prop.length = 1;
                        prop.apply();
                    }
                    else if(key.equals("code32")){
                        // The "code32" key fills Flag105Properties and sets only enabled. The same
                        // enabled-only pattern is used below for each FlagNNNProperties key.
                        BarcodeProperties.Flag105Properties prop = new BarcodeProperties.Flag105Properties();
                        prop.enabled = IsEnable;
                        prop.apply();
                    }
                    else if(key.equals("code39")){
                        // For "code39", enabling also sets length 1 and fullAscii false. The
                        // switch on the literal "0" then sets a disabled checksum.
                        BarcodeProperties.Code39Properties prop = new BarcodeProperties.Code39Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable){
                            prop.length = 1;
                            prop.fullAscii = false;
                            switch("0") {
                                case "0":
                                    prop.checksum = BarcodeProperties.Code39Checksum.Code39PropertiesChecksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.Code39Checksum.Code39PropertiesChecksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.Code39Checksum.Code39PropertiesChecksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();

                    }
                    else if(key.equals("code49")){
                        // The "code49" key fills Flag106Properties and sets only enabled.
                        BarcodeProperties.Flag106Properties prop = new BarcodeProperties.Flag106Properties();
                        prop.enabled = IsEnable;
                        prop.apply();
                    }
                    else if(key.equals("code93")){
                        // The "code93" key fills Ean2Properties: enabled follows the flag, with
                        // length 1 when enabled.
                        BarcodeProperties.Ean2Properties prop = new BarcodeProperties.Ean2Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable)
                            prop.length = 1;
                        prop.apply();

                    }
                    else if(key.equals("codabar")){
                        BarcodeProperties.CodabarProperties prop = new BarcodeProperties.CodabarProperties();
                        // For "codabar", the flag goes to stripCheck, not to an enabled field.
                        // When true, length becomes 4 and the switch on "0" sets a disabled
                        // checksum.
                        prop.stripCheck = IsEnable;
                        if(IsEnable) {
                            prop.length = 4;
                            switch ("0") {
                                case "0":
                                    prop.checksum = BarcodeProperties.CodabarChecksum.CodabarPropertiesChecksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.CodabarChecksum.CodabarPropertiesChecksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.CodabarChecksum.CodabarPropertiesChecksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();

                    }
                    else if(key.equals("codablockf")){
                        // The "codablockf" key fills Flag104Properties and sets only enabled.
                        BarcodeProperties.Flag104Properties prop = new BarcodeProperties.Flag104Properties();
                        prop.enabled = IsEnable;
                        prop.apply();
                    }
                    else if(key.equals("composite_code")){
                        // The "composite_code" key fills UpcEanProperties with gate set from the
                        // flag. When true, supplement2, supplement5 and trailing are all set to
                        // true. When false, those three keep their constructed defaults.
                        BarcodeProperties.UpcEanProperties prop = new BarcodeProperties.UpcEanProperties();
                        prop.gate = IsEnable;
                        if(IsEnable){
                            prop.supplement2 = true;
                            prop.supplement5 = true;
                            prop.trailing = true;
                        }
                        prop.apply();

                    }
                    else if(key.equals("data_matrix")){
                        BarcodeProperties.DataMatrixProperties prop = new BarcodeProperties.DataMatrixProperties();
                        // For "data_matrix", both inverted and rectangular take the same flag
                        // value, so they are always equal here.
                        prop.inverted = IsEnable;
                        prop.rectangular = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("ean13")){
                        // The "ean13" key fills CompositeProperties with ean set from the flag.
                        // When true, the four min/max length and count fields are forced to false.
                        BarcodeProperties.CompositeProperties prop = new BarcodeProperties.CompositeProperties();
                        prop.ean = IsEnable;
                        if(IsEnable){
                            prop.minLength = false;
                            prop.maxLength = false;
                            prop.minCount = false;
                            prop.maxCount = false;
                        }
                        prop.apply();

                    }
                    else if(key.equals("ean8")){
                        // The "ean8" key fills Rss14Properties with stacked set from the flag.
                        // When true, the same four length and count fields are forced to false.
                        BarcodeProperties.Rss14Properties prop = new BarcodeProperties.Rss14Properties();
                        prop.stacked = IsEnable;
                        if(IsEnable){
                            prop.minLength = false;
                            prop.maxLength = false;
                            prop.minCount = false;
                            prop.maxCount = false;
                        }
                        prop.apply();

                    }
                    else if(key.equals("grid_matrix")){
                        BarcodeProperties.GridMatrixProperties prop = new BarcodeProperties.GridMatrixProperties();
                        // For "grid_matrix", only inverted follows the flag.
                        prop.inverted = IsEnable;
                        prop.apply();

                    } else if(key.equals("gs1_databar")){
                        // The "gs1_databar" key fills ChecksumGroupProperties with groupEnabled
                        // from the flag. When true, the five other boolean fields are all set to
                        // true. When false, they keep their constructed defaults.
                        BarcodeProperties.ChecksumGroupProperties prop = new BarcodeProperties.ChecksumGroupProperties();
                        prop.groupEnabled = IsEnable;
                        if(IsEnable){
                            prop.enabled = true;
                            prop.stripCheck = true;
                            prop.inverted = true;
                            prop.reserved = true;
                            prop.grouped = true;
                        }
                        prop.apply();

                    } else if(key.equals("hanxin_code")){
                        // The "hanxin_code" key fills Flag127Properties and sets only enabled.
                        BarcodeProperties.Flag127Properties prop = new BarcodeProperties.Flag127Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("hong_kong_2_of_5")){
                        // The "hong_kong_2_of_5" key fills PlesseyProperties. When enabled, the
                        // switch on "0" picks Checksum_Disabled.
                        BarcodeProperties.PlesseyProperties prop = new BarcodeProperties.PlesseyProperties();
                        prop.enabled = IsEnable;
                        if(IsEnable) {
                            switch ("0") {
                                case "0":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();

                    }
                    else if(key.equals("iata_2_of_5")){
                        // The "iata_2_of_5" key fills Code128Properties. When enabled, it sets
                        // length 1 and, through the switch on "0", a disabled checksum.
                        BarcodeProperties.Code128Properties prop = new BarcodeProperties.Code128Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable){
                            prop.length = 1;
                            switch ("0"){
                                case "0":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();

                    }
                    else if(key.equals("interleaved_2_of_5")){
                        // For "interleaved_2_of_5", enabling sets length 2, turns off stripCheck
                        // and checkDigit, and selects the disabled checksum through case "0".
                        BarcodeProperties.Interleaved2of5Properties prop = new BarcodeProperties.Interleaved2of5Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable){
                            prop.length = 2;
                            prop.stripCheck = false;
                            prop.checkDigit = false;
                            switch ("0"){
                                case "0":
                                    prop.checksum = BarcodeProperties.Interleaved2of5Checksum.Interleaved2of5PropertiesChecksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.Interleaved2of5Checksum.Interleaved2of5PropertiesChecksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.Interleaved2of5Checksum.Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();

                    }
                    else if(key.equals("maxi_code")){
                        // The "maxi_code" key fills Flag128Properties and sets only enabled.
                        BarcodeProperties.Flag128Properties prop = new BarcodeProperties.Flag128Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("matrix_2_of_5")){
                        // For "matrix_2_of_5", enabling sets the disabled ChecksumMode through
                        // case "0".
                        BarcodeProperties.Matrix2of5Properties prop = new BarcodeProperties.Matrix2of5Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable) {
                            switch ("0") {
                                case "0":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();

                    }
                    else if(key.equals("micropdf417")){
                        // The "micropdf417" and "microqr" keys fill Flag141Properties and
                        // Flag142Properties, each setting only enabled.
                        BarcodeProperties.Flag141Properties prop = new BarcodeProperties.Flag141Properties();
                        prop.enabled = IsEnable;
                        prop.apply();


                    }
                    else if(key.equals("microqr")){
                        BarcodeProperties.Flag142Properties prop = new BarcodeProperties.Flag142Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("msi_plessey")){
                        // For "msi_plessey", enabling sets length 1, then the switch on "0" sets a
                        // disabled checksum with stripCheck false.
                        BarcodeProperties.MsiPlesseyProperties prop = new BarcodeProperties.MsiPlesseyProperties();
                        prop.enabled = IsEnable;
                        if(IsEnable) {
                            prop.length = 1;
                            // The numbered cases pair each of Mod10, Mod10_10 and Mod11_10 with
                            // stripCheck false or true. Case "0" is the only one with the checksum
                            // disabled.
                            switch ("0") {
                                case "0":
                                    prop.checksum = BarcodeProperties.MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_Disabled;
                                    prop.stripCheck = false;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10;
                                    prop.stripCheck = false;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10;
                                    prop.stripCheck = true;
                                    break;
                                case "3":
                                    prop.checksum = BarcodeProperties.MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10_10;
                                    prop.stripCheck = false;
                                    break;
                                case "4":
                                    prop.checksum = BarcodeProperties.MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod10_10;
                                    prop.stripCheck = true;
                                    break;
                                case "5":
                                    prop.checksum = BarcodeProperties.MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod11_10;
                                    prop.stripCheck = false;
                                    break;
                                case "6":
                                    prop.checksum = BarcodeProperties.MsiPlesseyChecksum.MSIPlesseyPropertiesChecksum_EnabledMod11_10;
                                    prop.stripCheck = true;
                                    break;
                            }
                        }
                        prop.apply();


                    }
                    else if(key.equals("nec_2_of_5")){
                        // The "nec_2_of_5" key fills Code93Properties. When enabled, the switch on
                        // "0" sets Checksum_Disabled.
                        BarcodeProperties.Code93Properties prop = new BarcodeProperties.Code93Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable) {
                            switch ("0") {
                                case "0":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();

                    }
                    else if(key.equals("pdf417")){
                        // The "pdf417" and "plessey" keys fill Flag144Properties and
                        // Flag149Properties, each setting only enabled.
                        BarcodeProperties.Flag144Properties prop = new BarcodeProperties.Flag144Properties();
                        prop.enabled = IsEnable;
                        prop.apply();


                    }
                    else if(key.equals("plessey")){
                        BarcodeProperties.Flag149Properties prop = new BarcodeProperties.Flag149Properties();
                        prop.enabled = IsEnable;
                        prop.apply();


                    }
                    else if(key.equals("qr_code")){
                        BarcodeProperties.QrProperties prop = new BarcodeProperties.QrProperties();
                        // For "qr_code", the flag goes to inverted; no enabled field is set.
                        prop.inverted = IsEnable;
                        prop.apply();


                    }
                    else if(key.equals("straight_2_of_5")){
                        // For "straight_2_of_5", enabling selects Checksum_Disabled through case
                        // "0", the same as the other ChecksumMode branches.
                        BarcodeProperties.Standard2of5Properties prop = new BarcodeProperties.Standard2of5Properties();
                        prop.enabled = IsEnable;
                        if(IsEnable) {
                            switch ("0") {
                                case "0":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Disabled;
                                    break;
                                case "1":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_Enabled;
                                    break;
                                case "2":
                                    prop.checksum = BarcodeProperties.ChecksumMode.Checksum_EnabledStripCheckCharacter;
                                    break;
                            }
                        }
                        prop.apply();


                    }
                    else if(key.equals("telepen")){
                        // The "telepen" key fills Flag151Properties and sets only enabled.
                        BarcodeProperties.Flag151Properties prop = new BarcodeProperties.Flag151Properties();
                        prop.enabled = IsEnable;
                        prop.apply();
                    }
                    else if(key.equals("trioptic")){
                        // The "trioptic" key fills InverseProperties, and only inverted follows
                        // the flag.
                        BarcodeProperties.InverseProperties prop = new BarcodeProperties.InverseProperties();
                        prop.inverted = IsEnable;
                        prop.apply();
                    }
                    else if(key.equals("upc-a")){
                        // The "upc-a" key fills Code16KProperties with separator from the flag.
                        // When true, the four length and count fields are forced to false.
                        BarcodeProperties.Code16KProperties prop = new BarcodeProperties.Code16KProperties();
                        prop.separator = IsEnable;
                        if(IsEnable) {
                            prop.minLength = false;
                            prop.maxLength = false;
                            prop.minCount = false;
                            prop.maxCount = false;
                        }
                        prop.apply();

                    }
                    else if(key.equals("upc-e")){
                        // The "upc-e" key fills Code49Properties with separator from the flag.
                        // When true, the four length and count fields and enabled are all set to
                        // false. So a true flag leaves enabled false, and a false flag leaves it
                        // at its constructed default.
                        BarcodeProperties.Code49Properties prop = new BarcodeProperties.Code49Properties();
                        prop.separator = IsEnable;
                        if(IsEnable) {
                            prop.minLength = false;
                            prop.maxLength = false;
                            prop.minCount = false;
                            prop.maxCount = false;
                            prop.enabled = false;
                        }
                        prop.apply();
                    }
                    else if(key.equals("australia_post")){
                        // The postal keys from here to "upu" each map to their own
                        // FlagNNNProperties class and set only enabled from the flag.
                        BarcodeProperties.Flag153Properties prop = new BarcodeProperties.Flag153Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("canada_post")){
                        BarcodeProperties.Flag154Properties prop = new BarcodeProperties.Flag154Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("dutch_post")){
                        BarcodeProperties.Flag155Properties prop = new BarcodeProperties.Flag155Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("japan_post")){
                        BarcodeProperties.Flag156Properties prop = new BarcodeProperties.Flag156Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("korea_post")){
                        BarcodeProperties.Flag157Properties prop = new BarcodeProperties.Flag157Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("royal_mail")){
                        BarcodeProperties.Flag158Properties prop = new BarcodeProperties.Flag158Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("usps_intelligent_mail")){
                        BarcodeProperties.Flag160Properties prop = new BarcodeProperties.Flag160Properties();
                        prop.enabled = IsEnable;
                        prop.apply();
                    }
                    else if(key.equals("usps_planet")){
                        BarcodeProperties.Flag161Properties prop = new BarcodeProperties.Flag161Properties();
                        prop.enabled = IsEnable;
                        prop.apply();

                    }
                    else if(key.equals("usps_postnet")){
                        BarcodeProperties.Flag164Properties prop = new BarcodeProperties.Flag164Properties();
                        prop.enabled = IsEnable;
                        prop.apply();
                    }
                    else if(key.equals("upu")){
                        BarcodeProperties.Flag159Properties prop = new BarcodeProperties.Flag159Properties();
                        prop.enabled = IsEnable;
                        prop.apply();
                    }
                    else
                    {
                        // Unknown keys are logged and skipped, and the loop goes on. Their value
                        // has already been read through getString above, so a missing value would
                        // still throw first.
                        Log.e(TAG,"Unknown preference key"+key);
                    }
                }
            }
        } catch (Exception ex) {
            // Catches every exception from JSON parsing, decoder calls and apply(). It only prints
            // the stack trace, so the caller cannot tell that some options were not applied.
            ex.printStackTrace();
        }
    }
}
