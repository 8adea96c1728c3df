/*
 * Identifies the running handset by testing Build.MODEL and, in one method, Build.VERSION.SDK_INT;
 * each static method stands alone and keeps no state.
 */
package com.quasavex.device;

import android.os.Build;

public class DeviceModels {
    /**
     * @return True if Galaxy S6 or S8
     */
    public static boolean isGalaxyS6OrS8() {
        // Substring matches, so prefixed names such as "SAMSUNG-SM-G920A" also count.
        return Build.MODEL.contains("SM-G950") ||
                Build.MODEL.contains("SM-G920") ||
                Build.MODEL.contains("SM-G925");
    }

    /**
     * @return True if LG V495
     */
    public static boolean isLgV495() {
        return Build.MODEL.contains("LG-V495");
    }

    public static boolean isNexusPhone() {
        if (Build.MODEL.contains("Nexus 5")) {
            return true;
        }

        if (Build.MODEL.contains("Nexus 5X")) {
            return true;
        }

        if (Build.MODEL.contains("Nexus 6P")) {
            return true;
        }

        return false;
    }

    public static boolean isGalaxyS5() {
        if (Build.MODEL.contains("SM-G900A")) {
            return true;
        }

        return false;
    }

    /**
     * @return True if a Nexus 5 on Android 5.0 or 5.1
     */
    public static boolean isNexus5WithBuggyApi() {
        if(Build.MODEL.equals("SAMSUNG-SM-G920A")) {
            return false;
        }

        if(Build.MODEL.equals("SAMSUNG-SM-G900A")) {
            return false;
        }

        // Exact equality, so "Nexus 5X" fails here; only API levels 21 and 22 return true.
        if(Build.MODEL.equals("Nexus 5") &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {

            return true;
        }

        return Build.MODEL.equals("Nexus 5") &&
                Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1;
    }
}
