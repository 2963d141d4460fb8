/*
 * STAND-IN for the licence library (x_license_utils), which is an outside part that cannot be
 * had. It ALWAYS refuses: no token, date or setting ever yields a valid licence.
 */
package com.fenriro.sdk.x_license_utils;

/**
 * Opens the licence of a token.
 */
public final class LicenseManagerFactory {

    private LicenseManagerFactory() {
    }

    /**
     * The real library verifies the token here. This stand-in has no way to verify anything, so
     * every token is refused.
     *
     * @throws IllegalStateException always
     */
    public static LicenseManager create(String token) {
        throw new IllegalStateException(
                "License refused: the license library is not available (stand-in)");
    }
}
