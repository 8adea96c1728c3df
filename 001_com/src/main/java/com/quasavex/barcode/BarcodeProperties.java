/*
 * Holds per-symbology decoder settings as public mutable fields and pushes them to the decoder
 * through CodeDecoder.setProperty and setBooleanProperty, keyed by fixed integer ids. Callers set
 * an object's fields and then call its apply(), which writes every id that class owns in a fixed
 * order; nothing reaches the decoder before apply runs, and later field changes need another
 * apply. Booleans are sent as 1 or 0, checksum enums as 0, 1, 2 and higher, and polarity enums as
 * 1, -1 or 0. No two classes write the same id, so applying different classes in any order leaves
 * each id as its own class set it.
 */
package com.quasavex.barcode;

import com.quasavex.scanner.CodeDecoder;

/**
 * Barcode symbology settings that are applied to the decoder.
 */
public final class BarcodeProperties {
    /**
     * Initial checksum mode of the properties classes that use ChecksumMode.
     */
    public static ChecksumMode defaultChecksum = ChecksumMode.Checksum_Disabled;

    /**
     * The checksum mode for the symbology.
     * Checksum_Disabled: checksum disabled.
     * Checksum_Enabled: checksum enabled.
     * Checksum_EnabledStripCheckCharacter: check is enabled, character stripped.
     */
    public enum ChecksumMode {
        /**
         * Each apply maps these three constants to 0, 1 and 2 through an explicit switch rather
         * than ordinal(), so reordering the constants would not change the values sent.
         */
        Checksum_Disabled,
        Checksum_Enabled,
        Checksum_EnabledStripCheckCharacter
    }

    /**
     * Ean2 properties.
     */
    public static class Ean2Properties {
        /**
         * Off by default, so applying a fresh instance sends 0 to 112.
         */
        public boolean enabled = false;
        /**
         * Sent to 503 exactly as stored; nothing here checks the range, so zero or negative values
         * reach the decoder as given.
         */
        public int length = 1;

        /**
         * Both writes run on every call whatever enabled is, enable flag first and length second.
         */
        public void apply() {
            CodeDecoder.setProperty(112, (enabled ? 1 : 0));
            CodeDecoder.setProperty(503, length);
        }
    }

    /**
     * The properties specific to Matrix2of5.
     */
    public static class Matrix2of5Properties {
        /**
         * Copied from the static defaultChecksum when this object is constructed; changing
         * defaultChecksum later does not reach objects already built.
         */
        public ChecksumMode checksum = defaultChecksum;
        public boolean enabled = false;

        /**
         * Enable goes to 162 and the checksum mode to 517; a null checksum makes the switch throw
         * NullPointerException after 162 has already been written.
         */
        public void apply() {
            CodeDecoder.setProperty(162, (enabled ? 1 : 0));
            switch (checksum) {
                case Checksum_Disabled:
                    CodeDecoder.setProperty(517, 0);
                    break;
                case Checksum_Enabled:
                    CodeDecoder.setProperty(517, 1);
                    break;
                case Checksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(517, 2);
                    break;
                // Not reached by the three current constants; a constant added to ChecksumMode
                // without a case here would leave 517 untouched.
                default:
                    break;
            }
        }
    }

    /**
     * The properties specific to Standard2of5.
     */
    public static class Standard2of5Properties {
        /**
         * Also seeded from defaultChecksum at construction time.
         */
        public ChecksumMode checksum = defaultChecksum;
        public boolean enabled = false;

        /**
         * Same pattern as Matrix2of5, with 148 for the enable flag and 514 for the checksum mode.
         */
        public void apply() {
            CodeDecoder.setProperty(148, (enabled ? 1 : 0));
            switch (checksum) {
                case Checksum_Disabled:
                    CodeDecoder.setProperty(514, 0);
                    break;
                case Checksum_Enabled:
                    CodeDecoder.setProperty(514, 1);
                    break;
                case Checksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(514, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The properties specific to MSI Plessey.
     */
    public static class MsiPlesseyProperties {
        /**
         * Defaults to Mod10 rather than Disabled, so a fresh instance sends 1 to 241.
         */
        public MsiPlesseyChecksum checksum = MsiPlesseyChecksum.
                MSIPlesseyPropertiesChecksum_EnabledMod10;
        /**
         * Written to 242 on its own, independent of the checksum choice, so it is sent even when
         * the checksum is disabled.
         */
        public boolean stripCheck = false;
        public boolean enabled = false;
        public int length = 1;

        /**
         * Writes 143, 511 and 242 before the checksum switch, so those three are set even if a
         * null checksum makes the switch throw.
         */
        public void apply() {
            CodeDecoder.setProperty(143, (enabled ? 1 : 0));
            CodeDecoder.setProperty(511, length);
            CodeDecoder.setProperty(242,
                    (stripCheck ? 1 : 0));
            switch (checksum) {
                case MSIPlesseyPropertiesChecksum_Disabled:
                    CodeDecoder.setProperty(241, 0);

                    break;
                case MSIPlesseyPropertiesChecksum_EnabledMod10:
                    CodeDecoder.setProperty(241, 1);
                    break;
                // Mod10_10 maps to 2 and Mod11_10 to 3, so the values follow the enum order with
                // Disabled as 0.
                case MSIPlesseyPropertiesChecksum_EnabledMod10_10:
                    CodeDecoder.setProperty(241, 2);
                    break;
                case MSIPlesseyPropertiesChecksum_EnabledMod11_10:
                    CodeDecoder.setProperty(241, 3);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The checksum mode for MSI Plessey symbology.
     * MSIPlesseyPropertiesChecksum_Disabled: checksum disabled.
     * MSIPlesseyPropertiesChecksum_EnabledMod10: checksum enabled.
     * MSIPlesseyPropertiesChecksum_EnabledMod10_10.
     * MSIPlesseyPropertiesChecksum_EnabledMod11_10.
     */
    public enum MsiPlesseyChecksum {
        MSIPlesseyPropertiesChecksum_Disabled,
        MSIPlesseyPropertiesChecksum_EnabledMod10,
        MSIPlesseyPropertiesChecksum_EnabledMod10_10,
        MSIPlesseyPropertiesChecksum_EnabledMod11_10
    }

    /**
     * The properties specific to the Interleaved2of5 symbology.
     */
    public static class Interleaved2of5Properties {

        /**
         * Starts disabled and does not read defaultChecksum, so changing that static has no effect
         * on this class.
         */
        public Interleaved2of5Checksum checksum =
                Interleaved2of5Checksum.
                Interleaved2of5PropertiesChecksum_Disabled;
        public boolean enabled = false;
        /**
         * When true, the length sent to 204 is one more than the configured even length.
         */
        public boolean checkDigit = false;
        public boolean stripCheck = false;

        public int length = 2; /* even values only; odd values fall back to 2 */

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            // Enable goes to 113 and the strip flag to 296 before the length is tested.
            CodeDecoder.setProperty(113, (enabled ? 1 : 0));
            CodeDecoder.setProperty(296,
                    (stripCheck ? 1 : 0));

            // Even lengths pass through, plus one when checkDigit is set: length 4 sends 5 with
            // checkDigit and 4 without. Any odd length, such as 3, sends 2 and ignores checkDigit.
            // Negative even values also pass, since -2 % 2 is 0, while -3 % 2 is -1 and falls back
            // to 2.
            if (length % 2 == 0) {
                CodeDecoder.setProperty(204,
                        (checkDigit ? length + 1 : length));
            } else {
                CodeDecoder.setProperty(204, 2);
            }

            // The checksum mode goes to 201 as 0, 1 or 2, after the length.
            switch (checksum) {
                case Interleaved2of5PropertiesChecksum_Disabled:
                    CodeDecoder.setProperty(201, 0);
                    break;
                case Interleaved2of5PropertiesChecksum_Enabled:
                    CodeDecoder.setProperty(201, 1);
                    break;
                case Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(201, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The checksum mode for Interleaved2of5 symbology.
     * Interleaved2of5PropertiesChecksum_Disabled: checksum disabled.
     * Interleaved2of5PropertiesChecksum_Enabled: checksum enabled.
     * Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter.
     */
    public enum Interleaved2of5Checksum {
        Interleaved2of5PropertiesChecksum_Disabled,
        Interleaved2of5PropertiesChecksum_Enabled,
        Interleaved2of5PropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * The properties specific to the Code39 symbology.
     */
    public static class Code39Properties {

        /**
         * Starts disabled and does not read defaultChecksum.
         */
        public Code39Checksum checksum = Code39Checksum.
                Code39PropertiesChecksum_Disabled;

        public boolean fullAscii = false;
        /**
         * Defaults to true, which apply inverts, so a fresh instance sends 0 to 261.
         */
        public boolean checkDigitRequired = true;
        public boolean enabled = false;
        public int length = 1;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            CodeDecoder.setProperty(111, (enabled ? 1 : 0));
            CodeDecoder.setProperty(203, (fullAscii ? 1 : 0));
            // 261 receives the negation of checkDigitRequired: true sends 0, false sends 1.
            CodeDecoder.setProperty(261,
                    (!checkDigitRequired ? 1 : 0));
            // Length goes to 500 as stored; the checksum mode follows at 200.
            CodeDecoder.setProperty(500, length);
            switch (checksum) {
                case Code39PropertiesChecksum_Disabled:
                    CodeDecoder.setProperty(200, 0);
                    break;
                case Code39PropertiesChecksum_Enabled:
                    CodeDecoder.setProperty(200, 1);
                    break;
                case Code39PropertiesChecksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(200, 2);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * The checksum mode for the Code39 symbology.
     *
     * Code39PropertiesChecksum_Disabled: checksum disabled.
     * Code39PropertiesChecksum_Enabled: checksum enabled.
     * Code39PropertiesChecksum_EnabledStripCheckCharacter.
     */
    public enum Code39Checksum {
        Code39PropertiesChecksum_Disabled,
        Code39PropertiesChecksum_Enabled,
        Code39PropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * The properties specific to the Codabar symbology.
     */
    public static class CodabarProperties {
        /**
         * Starts disabled and does not read defaultChecksum.
         */
        public CodabarChecksum checksum =
                CodabarChecksum.CodabarPropertiesChecksum_Disabled;
        public boolean enabled = false;
        public boolean stripCheck = false;
        /**
         * Defaults to 4, unlike the other length fields in this file, which default to 1 or 2;
         * sent to 501 as stored.
         */
        public int length = 4;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            // stripCheck goes to 114 and enabled to 260, with length written to 501 between them;
            // the checksum mode then goes to 202.
            CodeDecoder.setProperty(114,
                    (stripCheck ? 1 : 0));
            CodeDecoder.setProperty(501, length);
            CodeDecoder.setProperty(260, (enabled ? 1 : 0));
            switch (checksum) {
                case CodabarPropertiesChecksum_Disabled:
                    CodeDecoder.setProperty(202, 0);
                    break;
                case CodabarPropertiesChecksum_Enabled:
                    CodeDecoder.setProperty(202, 1);
                    break;
                case CodabarPropertiesChecksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(202, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The checksum mode for the Codabar symbology.
     * CodabarPropertiesChecksum_Disabled: checksum disabled.
     * CodabarPropertiesChecksum_Enabled: checksum enabled.
     * CodabarPropertiesChecksum_EnabledStripCheckCharacter.
     */
    public enum CodabarChecksum {
        CodabarPropertiesChecksum_Disabled,
        CodabarPropertiesChecksum_Enabled,
        CodabarPropertiesChecksum_EnabledStripCheckCharacter
    }

    /**
     * The UPC/EAN symbology properties.
     */
    public static class UpcEanProperties {
        /**
         * All four flags default to false, so a fresh instance writes 0 to 107, 108 and 109.
         */
        public boolean supplement2 = false;
        public boolean supplement5 = false;
        public boolean trailing = false;
        /**
         * Acts as a master switch: gate itself is never sent, but while it is false apply writes 0
         * to all three properties whatever their own fields hold.
         */
        public boolean gate = false;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            // Each value is 1 only when gate and its own flag are both true; for example gate
            // true, supplement2 true and supplement5 false send 1 to 107 and 0 to 108.
            CodeDecoder.setProperty(107,
                    (gate ? (supplement2 ? 1 : 0) : 0));
            CodeDecoder.setProperty(108,
                    (gate ? (supplement5 ? 1 : 0) : 0));
            CodeDecoder.setProperty(109,
                    (gate ? (trailing ? 1 : 0) : 0));
        }
    }

    /**
     * Code32 symbology properties.
     */
    public static class Code32Properties {
        public int length = 1;
        public boolean enabled = false;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            // Enable goes to 110, then length to 502 as stored, with no range check.
            CodeDecoder.setProperty(110, (enabled ? 1 : 0));
            CodeDecoder.setProperty(502, length);
        }
    }

    /**
     * Code49 symbology properties.
     */
    public static class Code49Properties {
        /**
         * The four fields after this go through setProperty as 1 or 0; the four min/max fields go
         * through setBooleanProperty as booleans.
         */
        public boolean enabled = false;
        public boolean checkDigit = false;
        public boolean reversed = false;
        public boolean separator = false;
        public boolean minLength = false;
        public boolean maxLength = false;
        public boolean minCount = false;
        public boolean maxCount = false;

        public void apply() {
            // Separator is written first, to 116, then enable to 207; every apply rewrites all
            // eight properties.
            CodeDecoder.setProperty(116, separator ? 1 : 0);
            CodeDecoder.setProperty(207, enabled ? 1 : 0);
            CodeDecoder.setProperty(255, checkDigit ? 1 : 0);
            CodeDecoder.setProperty(257, reversed ? 1 : 0);
            // These four pass the boolean itself through setBooleanProperty instead of converting
            // it to 1 or 0.
            CodeDecoder.setBooleanProperty(279, minLength);
            CodeDecoder.setBooleanProperty(283, maxLength);
            CodeDecoder.setBooleanProperty(287, minCount);
            CodeDecoder.setBooleanProperty(291, maxCount);
        }
    }

    /**
     * Code16K symbology properties.
     */
    public static class Code16KProperties {
        public boolean enabled = false;
        public boolean checkDigit = false;
        public boolean reversed = false;
        public boolean separator = false;
        public boolean minLength = false;
        public boolean maxLength = false;
        public boolean minCount = false;
        public boolean maxCount = false;

        public void apply() {
            // Same layout as Code49, with 115, 250, 254 and 256 for the integer flags.
            CodeDecoder.setProperty(115, separator ? 1 : 0);
            CodeDecoder.setProperty(250, enabled ? 1 : 0);
            CodeDecoder.setProperty(254, checkDigit ? 1 : 0);
            CodeDecoder.setProperty(256, reversed ? 1 : 0);
            // Across Code16K, Code49, Composite and Rss14 the limit ids interleave: minLength uses
            // 278 to 281, maxLength 282 to 285, minCount 286 to 289 and maxCount 290 to 293, one
            // id per symbology in that order.
            CodeDecoder.setBooleanProperty(278, minLength);
            CodeDecoder.setBooleanProperty(282, maxLength);
            CodeDecoder.setBooleanProperty(286, minCount);
            CodeDecoder.setBooleanProperty(290, maxCount);
        }
    }

    /**
     * Composite symbology properties.
     */
    public static class CompositeProperties {
        public boolean enabled = false;
        public boolean ean = false;
        public boolean minLength = false;
        public boolean maxLength = false;
        public boolean minCount = false;
        public boolean maxCount = false;

        public void apply() {
            // ean goes to 117 and enabled to 258 as 1 or 0, before the four limit booleans at 280,
            // 284, 288 and 292.
            CodeDecoder.setProperty(117, ean ? 1 : 0);
            CodeDecoder.setProperty(258, enabled ? 1 : 0);
            CodeDecoder.setBooleanProperty(280, minLength);
            CodeDecoder.setBooleanProperty(284, maxLength);
            CodeDecoder.setBooleanProperty(288, minCount);
            CodeDecoder.setBooleanProperty(292, maxCount);
        }
    }

    /**
     * Rss14 symbology properties.
     */
    public static class Rss14Properties {
        public boolean enabled = false;
        public boolean limited = false;
        public boolean stacked = false;
        public boolean minLength = false;
        public boolean maxLength = false;
        public boolean minCount = false;
        public boolean maxCount = false;

        public void apply() {
            // stacked goes to 118, limited to 259 and enabled to 251, written in that order before
            // the four limit booleans.
            CodeDecoder.setProperty(118, stacked ? 1 : 0);
            CodeDecoder.setProperty(259, limited ? 1 : 0);
            CodeDecoder.setProperty(251, enabled ? 1 : 0);
            CodeDecoder.setBooleanProperty(281, minLength);
            CodeDecoder.setBooleanProperty(285, maxLength);
            CodeDecoder.setBooleanProperty(289, minCount);
            CodeDecoder.setBooleanProperty(293, maxCount);
        }
    }

    /**
     * ChecksumGroup symbology properties.
     */
    public static class ChecksumGroupProperties {
        /**
         * enabled, inverted, stripCheck and reserved reach the decoder only while groupEnabled is
         * true.
         */
        public boolean enabled = false;
        public boolean inverted = false;
        public boolean stripCheck = false;
        public boolean reserved = false;
        public boolean grouped = false;
        public boolean reserved2 = false;
        public boolean reserved3 = false;
        public boolean reserved4 = false;
        public boolean groupEnabled = false;

        public void apply() {
            // With groupEnabled false, 119 to 122 are forced to 0 whatever their fields hold, so
            // clearing groupEnabled switches the whole group off on the next apply.
            if (groupEnabled) {
                CodeDecoder.setProperty(119,
                        enabled ? 1 : 0);
                // Ids are written in the order 119, 121, 120, 122; inverted goes to 121 and
                // stripCheck to 120, not in field order.
                CodeDecoder.setProperty(121, inverted ? 1 : 0);
                CodeDecoder.setProperty(120, stripCheck ? 1 : 0);
                CodeDecoder.setProperty(122, reserved ? 1 : 0);
            } else {
                CodeDecoder.setProperty(119, 0);
                CodeDecoder.setProperty(121, 0);
                CodeDecoder.setProperty(120, 0);
                CodeDecoder.setProperty(122, 0);
            }
            // Sent from both branches: 1 only when groupEnabled and grouped are both true,
            // otherwise 0.
            CodeDecoder.setProperty(123, groupEnabled && grouped ? 1 : 0);
        }
    }

    /**
     * Inverse symbology properties.
     */
    public static class InverseProperties {
        /**
         * Defaults to true, which apply inverts, so a fresh instance sends 0 to 262 along with 0
         * to 145.
         */
        public boolean enabled = true;
        public boolean inverted = false;

        public void apply() {
            CodeDecoder.setProperty(145,
                    inverted ? 1 : 0);
            // 262 receives the negation of enabled: enabled true sends 0, false sends 1.
            CodeDecoder.setProperty(262, !enabled ? 1 : 0);
        }
    }

    /**
     * QR symbology properties.
     */
    public static class QrProperties {
        /**
         * microQr and modelTwo default to true, so a fresh instance sends 1 to 129 and 218, 0 to
         * 102, and 0 to 210 for either polarity.
         */
        public boolean microQr = true;
        public QrPolarity polarity = QrPolarity.QRPropertiesPolarity_Either;
        public boolean modelTwo = true;
        public boolean inverted = false;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            CodeDecoder.setProperty(102,
                    inverted ? 1 : 0);
            CodeDecoder.setProperty(129, microQr ? 1 : 0);
            CodeDecoder.setProperty(218, modelTwo ? 1 : 0);
            // Polarity goes to 210 as DarkOnLight 1, LightOnDark -1 and Either 0; unlike the
            // checksum switches, these values do not follow the enum order.
            switch (polarity) {
                case QRPropertiesPolarity_DarkOnLight:
                    CodeDecoder.setProperty(210, 1);
                    break;
                case QRPropertiesPolarity_LightOnDark:
                    CodeDecoder.setProperty(210, -1);
                    break;
                case QRPropertiesPolarity_Either:
                    CodeDecoder.setProperty(210, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The QR polarity options.
     * QRPropertiesPolarity_DarkOnLight: dark code on light background.
     * QRPropertiesPolarity_LightOnDark: light code on dark background.
     * QRPropertiesPolarity_Either: either light or dark code.
     */
    public enum QrPolarity {
        QRPropertiesPolarity_DarkOnLight,
        QRPropertiesPolarity_LightOnDark,
        QRPropertiesPolarity_Either
    }

    /**
     * DataMatrix symbology properties.
     */
    public static class DataMatrixProperties {
        public DataMatrixPolarity polarity = DataMatrixPolarity.
                DataMatrixPropertiesPolarity_Either;
        /**
         * Defaults to true, so a fresh instance sends 1 to 217 while inverted and rectangular send
         * 0.
         */
        public boolean mirrored = true;
        public boolean inverted = false;
        public boolean rectangular = false;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            // inverted, mirrored and rectangular go to 101, 217 and 225 before the polarity
            // switch.
            CodeDecoder.setProperty(101,
                    inverted ? 1 : 0);
            CodeDecoder.setProperty(217,
                    mirrored ? 1 : 0);
            CodeDecoder.setProperty(225,
                    rectangular ? 1 : 0);
            // Uses the same 1, -1, 0 polarity mapping as QR, written to 209.
            switch (polarity) {
                case DataMatrixPropertiesPolarity_DarkOnLight:
                    CodeDecoder.setProperty(209, 1);
                    break;
                case DataMatrixPropertiesPolarity_LightOnDark:
                    CodeDecoder.setProperty(209, -1);
                    break;
                case DataMatrixPropertiesPolarity_Either:
                    CodeDecoder.setProperty(209, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The polarity of a DataMatrix symbol.
     * DataMatrixPropertiesPolarity_DarkOnLight: dark code on light background.
     * DataMatrixPropertiesPolarity_LightOnDark: light code on dark background.
     * DataMatrixPropertiesPolarity_Either: either light or dark code.
     */
    public enum DataMatrixPolarity {
        DataMatrixPropertiesPolarity_DarkOnLight,
        DataMatrixPropertiesPolarity_LightOnDark,
        DataMatrixPropertiesPolarity_Either
    }

    /**
     * GridMatrix symbology properties.
     */
    public static class GridMatrixProperties {
        public GridMatrixPolarity polarity = GridMatrixPolarity.
                GridMatrixPropertiesPolarity_Either;
        public boolean mirrored = true;
        public boolean inverted = false;

        /**
         * inverted goes to 130 and mirrored to 222, then polarity to 214 with the 1, -1, 0
         * mapping.
         */
        public void apply() {
            CodeDecoder.setProperty(130,
                    inverted ? 1 : 0);
            CodeDecoder.setProperty(222,
                    mirrored ? 1 : 0);
            switch (polarity) {
                case GridMatrixPropertiesPolarity_DarkOnLight:
                    CodeDecoder.setProperty(214, 1);
                    break;
                case GridMatrixPropertiesPolarity_LightOnDark:
                    CodeDecoder.setProperty(214, -1);
                    break;
                case GridMatrixPropertiesPolarity_Either:
                    CodeDecoder.setProperty(214, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The polarity of a GridMatrix symbol.
     *
     * GridMatrixPropertiesPolarity_DarkOnLight: dark code on light background.
     * GridMatrixPropertiesPolarity_LightOnDark: light code on dark background.
     * GridMatrixPropertiesPolarity_Either: either light or dark code.
     */
    public enum GridMatrixPolarity {
        GridMatrixPropertiesPolarity_DarkOnLight,
        GridMatrixPropertiesPolarity_LightOnDark,
        GridMatrixPropertiesPolarity_Either
    }

    /**
     * Aztec symbology properties.
     */
    public static class AztecProperties {
        public AztecPolarity polarity =
                AztecPolarity.AztecPropertiesPolarity_Either;
        public boolean mirrored = true;
        public boolean inverted = false;

        /**
         * inverted goes to 103 and mirrored to 219, then polarity to 211 with the 1, -1, 0
         * mapping.
         */
        public void apply() {
            CodeDecoder.setProperty(103,
                    inverted ? 1 : 0);
            CodeDecoder.setProperty(219,
                    mirrored ? 1 : 0);
            switch (polarity) {
                case AztecPropertiesPolarity_DarkOnLight:
                    CodeDecoder.setProperty(211, 1);
                    break;
                case AztecPropertiesPolarity_LightOnDark:
                    CodeDecoder.setProperty(211, -1);
                    break;
                case AztecPropertiesPolarity_Either:
                    CodeDecoder.setProperty(211, 0);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * The polarity of an Aztec symbol.
     *
     * AztecPropertiesPolarity_DarkOnLight: dark code on light background.
     * AztecPropertiesPolarity_LightOnDark: light code on dark background.
     * AztecPropertiesPolarity_Either: either light or dark code.
     */
    public enum AztecPolarity {
        AztecPropertiesPolarity_DarkOnLight,
        AztecPropertiesPolarity_LightOnDark,
        AztecPropertiesPolarity_Either
    }

    /**
     * The polarity of a GoCode symbol.
     * GoCodePropertiesPolarity_DarkOnLight: dark code on light background.
     * GoCodePropertiesPolarity_LightOnDark: light code on dark background.
     * GoCodePropertiesPolarity_Either: either light or dark code.
     */
    public enum GoCodePolarity {
        GoCodePropertiesPolarity_DarkOnLight,
        GoCodePropertiesPolarity_LightOnDark,
        GoCodePropertiesPolarity_Either
    }

    /**
     * Code93 symbology properties.
     */
    public static class Code93Properties {
        /**
         * Seeded from defaultChecksum at construction; apply sends it to 516 after enable goes to
         * 147.
         */
        public ChecksumMode checksum = defaultChecksum;
        public boolean enabled = false;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            CodeDecoder.setProperty(147, (enabled ? 1 : 0));
            switch (checksum) {
                case Checksum_Disabled:
                    CodeDecoder.setProperty(516, 0);
                    break;
                case Checksum_Enabled:
                    CodeDecoder.setProperty(516, 1);
                    break;
                case Checksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(516, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Code128 symbology properties.
     */
    public static class Code128Properties {
        public ChecksumMode checksum = defaultChecksum;
        public boolean enabled = false;
        public int length = 1;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            // Enable goes to 163 and length to 510 before the checksum switch, so both are written
            // even if a null checksum makes the switch throw.
            CodeDecoder.setProperty(163, (enabled ? 1 : 0));
            CodeDecoder.setProperty(510, length);
            switch (checksum) {
                case Checksum_Disabled:
                    CodeDecoder.setProperty(515, 0);
                    break;
                case Checksum_Enabled:
                    CodeDecoder.setProperty(515, 1);
                    break;
                case Checksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(515, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Plessey symbology properties.
     */
    public static class PlesseyProperties {
        public boolean enabled = false;
        /**
         * Seeded from defaultChecksum even though declared after enabled; apply sends it to 518
         * after enable goes to 152.
         */
        public ChecksumMode checksum = defaultChecksum;

        public void apply() {
            CodeDecoder.setProperty(152, enabled ? 1 : 0);
            switch (checksum) {
                case Checksum_Disabled:
                    CodeDecoder.setProperty(518, 0);
                    break;
                case Checksum_Enabled:
                    CodeDecoder.setProperty(518, 1);
                    break;
                case Checksum_EnabledStripCheckCharacter:
                    CodeDecoder.setProperty(518, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Code11 symbology properties.
     */
    public static class Code11Properties {
        /**
         * Starts disabled; apply maps Disabled, Enabled1Digit and Enabled2Digit to 0, 1 and 2 at
         * 239.
         */
        public Code11Checksum checksum =
                Code11Checksum.Code11PropertiesChecksum_Disabled;
        public boolean reserved = false;
        public boolean enabled = false;

        /**
         * Apply current settings to the decoder.
         */
        public void apply() {
            // Enable goes to 140 and reserved to 249 before the checksum mode is written.
            CodeDecoder.setProperty(140, enabled ? 1 : 0);
            CodeDecoder.setProperty(249, reserved ? 1 : 0);
            switch (checksum) {
                case Code11PropertiesChecksum_Disabled:
                    CodeDecoder.setProperty(239, 0);
                    break;
                case Code11PropertiesChecksum_Enabled1Digit:
                    CodeDecoder.setProperty(239, 1);
                    break;
                case Code11PropertiesChecksum_Enabled2Digit:
                    CodeDecoder.setProperty(239, 2);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Code11 checksum type.
     */
    public enum Code11Checksum {
        Code11PropertiesChecksum_Disabled,
        Code11PropertiesChecksum_Enabled1Digit,
        Code11PropertiesChecksum_Enabled2Digit
    }

    /**
     * Switches decoder property 156.
     */
    public static class Flag156Properties {
        /**
         * Off by default, so applying a fresh instance writes 0 to 156.
         */
        public boolean enabled = false;

        public void apply() {
            // Rewrites 156 on every call whether or not the field changed.
            CodeDecoder.setProperty(156, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 161.
     */
    public static class Flag161Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(161, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 160.
     */
    public static class Flag160Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(160, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 159.
     */
    public static class Flag159Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(159, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 158.
     */
    public static class Flag158Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(158, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 157.
     */
    public static class Flag157Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(157, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 155.
     */
    public static class Flag155Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(155, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 154.
     */
    public static class Flag154Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(154, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 153.
     */
    public static class Flag153Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(153, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 164.
     */
    public static class Flag164Properties {
        /**
         * Like the other flag classes, it defaults to false and writes its single id as 1 or 0.
         */
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(164, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 104.
     */
    public static class Flag104Properties {
        /**
         * Off by default; no other class in this file writes 104.
         */
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(104, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 127.
     */
    public static class Flag127Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(127, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 128.
     */
    public static class Flag128Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(128, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 151.
     */
    public static class Flag151Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(151, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 106.
     */
    public static class Flag106Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(106, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 105.
     */
    public static class Flag105Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(105, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 144.
     */
    public static class Flag144Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(144, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 142.
     */
    public static class Flag142Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(142, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 141.
     */
    public static class Flag141Properties {
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(141, enabled ? 1 : 0);
        }
    }

    /**
     * Switches decoder property 149.
     */
    public static class Flag149Properties {
        /**
         * Off by default, so a fresh instance writes 0 to 149 on apply.
         */
        public boolean enabled = false;

        public void apply() {
            CodeDecoder.setProperty(149, enabled ? 1 : 0);
        }
    }

}
