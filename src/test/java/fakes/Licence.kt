package fakes

import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.license.License
import org.robolectric.shadows.ShadowBuild

/**
 * Starts a test behind the licence check: the screens that read the licence find one that grants
 * no feature, so each licensed feature shows its gate, unless the test grants it here (a test
 * behind a feature's own check). The licence stand-in still refuses: isLicenseValid stays false.
 * The token is set as a read licence sets it. [leaveTheLicence] puts the unread state back.
 */
fun behindTheLicence(
    supportsFaceAR: Boolean = false,
    arCloudUrl: String? = null,
    supportsClosedCaptions: Boolean = false,
    supportsAutoCut: Boolean = false,
    supportsBgSeparation: Boolean = false,
    supportsPip: Boolean = false,
    supportsMusicLibrary: Boolean = false,
    supportsSoundstripe: Boolean = false
) {
    setLicence(
        License(
            supportsFaceAR = supportsFaceAR, maxFaces = if (supportsFaceAR) 1 else 0, arCloudUrl = arCloudUrl,
            supportsClosedCaptions = supportsClosedCaptions, supportsAutoCut = supportsAutoCut,
            supportsBgSeparation = supportsBgSeparation, supportsPip = supportsPip,
            supportsMusicLibrary = supportsMusicLibrary, supportsSoundstripe = supportsSoundstripe,
            postProcessingEffects = emptySet(), collectAnalytics = false
        )
    )
    FenriroLicenseManager.token = "test-licence-token"
}

/**
 * Behind the licence's face AR, with its AR cloud at [arCloudUrl], on a phone whose hardware class
 * runs face AR effects (HardwareCapabilitiesDetector).
 */
fun behindFaceAr(arCloudUrl: String) {
    ShadowBuild.setModel("SM-A105F")
    behindTheLicence(supportsFaceAR = true, arCloudUrl = arCloudUrl)
}

fun leaveTheLicence() {
    setLicence(null)
    FenriroLicenseManager.token = ""
}

private fun setLicence(license: License?) {
    FenriroLicenseManager::class.java.getDeclaredField("license").apply { isAccessible = true }
        .set(FenriroLicenseManager, license)
}
