/*
 * STAND-IN for the licence library (x_license_utils), which is an outside part that cannot be
 * had. It ALWAYS refuses: no token, date or setting ever yields a valid licence.
 */
package com.fenriro.sdk.x_license_utils;

/**
 * State of a licence as reported by the licence library.
 */
public enum LicenseStatus {
    VALID,
    EXPIRED,
    REVOKED,
    INVALID
}
