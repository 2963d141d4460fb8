package com.fenriro.sdk.core.license

/**
 * Receives the result of a license state check on the main thread.
 */
fun interface LicenseStateCallback {

    /**
     * @param isValid true only if the license is active (neither revoked nor expired)
     */
    fun onLicenseState(isValid: Boolean)
}
