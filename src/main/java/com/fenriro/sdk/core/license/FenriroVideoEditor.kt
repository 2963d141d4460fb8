/*
 * Wraps the license singleton in an instance that initialize returns only when license setup
 * succeeds, and null otherwise; state queries and release delegate to it.
 */
package com.fenriro.sdk.core.license

class FenriroVideoEditor private constructor() {

    fun getLicenseState(callback: LicenseStateCallback) {
        FenriroLicenseManager.getLicenseState(callback)
    }

    companion object {
        fun initialize(token: String): FenriroVideoEditor? =
            if (FenriroLicenseManager.initialize(token)) {
                FenriroVideoEditor()
            } else {
                null
            }

        fun release() {
            FenriroLicenseManager.release()
        }
    }
}
