package com.quasavex.license;

/**
 * A listener to notify activation results.
 */
public interface ActivationListener {
    /**
     * Handle result of activation.
     * @param status activation result.
     */
    public void onActivationResult(LicenseStatus status);
}
