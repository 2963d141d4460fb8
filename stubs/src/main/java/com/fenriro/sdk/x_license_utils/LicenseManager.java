/*
 * STAND-IN for the licence library (x_license_utils), which is an outside part that cannot be
 * had. It ALWAYS refuses: no token, date or setting ever yields a valid licence.
 */
package com.fenriro.sdk.x_license_utils;

/**
 * A licence opened for one token.
 */
public interface LicenseManager {

    /**
     * @return the licence content as JSON
     */
    String getJson();

    /**
     * @return the current state of the licence
     */
    LicenseStatus isExpired();
}
