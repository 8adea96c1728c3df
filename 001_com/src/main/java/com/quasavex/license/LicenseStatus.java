/*
 * Lists the activation results passed to ActivationListener, ending with
 * LicenseStatus_LicenseValid.
 */
package com.quasavex.license;

public enum LicenseStatus {
    LicenseStatus_LicenseNotFound,
    LicenseStatus_LicenseDeviceMismatch,
    LicenseStatus_LicenseNetworkError,
    LicenseStatus_LicenseInvalid,
    LicenseStatus_LicenseNotActivated,
    LicenseStatus_LicenseExpired,
    LicenseStatus_LicenseBlocked,
    LicenseStatus_LicenseInternetBlocked,
    LicenseStatus_LicenseBlockedNoCheckin,
    LicenseStatus_LicenseValid;

    /**
     * Built once from values(), so ordinal lookups avoid allocating a new array per call.
     */
    public static final LicenseStatus[] ALL_VALUES = LicenseStatus.values();
}
