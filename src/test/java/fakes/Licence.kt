package fakes

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License

/**
 * Starts a test behind the licence check: the screens that read the licence find one that grants
 * no feature, so each licensed feature shows its gate. The licence stand-in still refuses:
 * isLicenseValid stays false. [leaveTheLicence] puts the unread state back.
 */
fun behindTheLicence() = setLicence(
    License(
        supportsFaceAR = false, maxFaces = 0, arCloudUrl = null, supportsClosedCaptions = false,
        supportsAutoCut = false, supportsBgSeparation = false, supportsPip = false,
        supportsMusicLibrary = false, supportsSoundstripe = false, postProcessingEffects = emptySet(),
        collectAnalytics = false
    )
)

fun leaveTheLicence() = setLicence(null)

private fun setLicence(license: License?) {
    FenriroLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
        .set(FenriroLicenseManager, license)
}
