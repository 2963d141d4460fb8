package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License

/**
 * What the licence allows the video editor. Both need a licence read from the token by
 * [FenriroLicenseManager.initialize]; without one the editor does not open and exports are
 * watermarked.
 */
object VideoEditorLicenceUtils {

    @JvmStatic
    val supportsVeSdk: Boolean
        get() = loadedLicense() != null

    @JvmStatic
    val supportsExportApi: Boolean
        get() = loadedLicense() != null

    /**
     * [FenriroLicenseManager.getLicense] throws IllegalArgumentException while no licence is
     * loaded.
     */
    private fun loadedLicense(): License? = try {
        FenriroLicenseManager.getLicense()
    } catch (e: IllegalArgumentException) {
        null
    }
}
