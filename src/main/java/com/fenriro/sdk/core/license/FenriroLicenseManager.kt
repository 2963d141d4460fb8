/*
 * A singleton that builds a license manager from a token on the first successful initialize,
 * parses its JSON into a License and sends an init analytics event. Later calls for effect
 * support, analytics and validity read that shared state. The validity status is fetched once and
 * cached until release clears everything. A native library is loaded when the object is first
 * used.
 */
package com.fenriro.sdk.core.license

import android.os.Build
import com.fenriro.sdk.x_license_utils.LicenseAnalytics
import com.fenriro.sdk.x_license_utils.LicenseManager
import com.fenriro.sdk.x_license_utils.LicenseManagerFactory
import com.fenriro.sdk.x_license_utils.LicenseStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object FenriroLicenseManager : AnalyticsSender {

    private const val TAG = "FenriroLicenseManager"
    private const val EVENT_INIT = "init"

    const val ERR_MESSAGE_LICENSE_INVALID = "Your license has been revoked or expired. " +
                "Please contact Fenriro https://www.fenriro.com/faq/kb-tickets/new"

    /**
     * Load failures are swallowed, so the object still initialises if the library is absent.
     */
    init {
        try {
            System.loadLibrary("bnb_license_utils")
        } catch (t: Throwable) {
            // Loading failures are ignored.
        }
    }

    lateinit var token: String

    @Volatile
    private var licenseManager: LicenseManager? = null

    /**
     * Parsed from the manager's JSON; null until initialize succeeds and again after release.
     */
    private var license: License? = null

    private fun sendSkdInitializedEvent() {
        val eventValue = JSONObject(buildVideoEditorSdkInfo()).toString()
        send(EVENT_INIT, eventValue)
    }

    /**
     * Returns true at once if a manager already exists, whatever token is passed. The license is
     * assigned before the init event is sent because send reads it through getLicense. Any
     * exception makes the result false, but a manager assigned before the failure stays set.
     */
    @Synchronized
    fun initialize(token: String): Boolean {
        if (licenseManager != null) {
            return true
        }
        var isInitialized = true
        try {
            licenseManager = LicenseManagerFactory.create(token)
            this.token = token
            val json = licenseManager?.getJson() ?: ""
            license = LicenseJsonParser.parse(json)
            sendSkdInitializedEvent()
        } catch (e: Exception) {
            isInitialized = false
        }
        return isInitialized
    }

    @Synchronized
    internal fun release() {
        licenseManager = null
        license = null
        token = ""
        sessionLicenseState = null
    }

    /**
     * Asks the manager once and caches the status. With no manager the cache stays null, the
     * result is false and a later call asks again.
     */
    suspend fun isLicenseValid(): Boolean {
        if (sessionLicenseState == null) {
            sessionLicenseState = licenseManager?.isExpired()
        }
        return sessionLicenseState == LicenseStatus.VALID
    }


    /**
     * Throws IllegalArgumentException with setup guidance when no license has been parsed.
     */
    fun getLicense(): License {
        return license ?: throw IllegalArgumentException(
            """Video Editor License is unknown!
           Please initialize SDK
            
           val videoEditorSDK = FenriroVideoEditor.initilize(token)
           
           if (videoEditorSDK == null) {
            // ❌ FAILED: license token is undefined or invalid
           } else {
                FenriroVideoEditor.getLicenseState { isValid ->
                	if(isValid) {
                        // ✅ License is active, all good
                    } else {
                     // ❌ License is either revoked or expired
	            }
           }
           """.trimIndent()
        )
    }

    @JvmStatic
    fun supportsPostProcessingEffect(effectId: Long): Boolean {
        return getLicense().postProcessingEffects.contains(effectId)
    }

    /**
     * Forwards the event only when the license allows analytics; getLicense throws if nothing has
     * been initialised.
     */
    override fun send(key: String, value: String) {
        if(getLicense().collectAnalytics) {
            LicenseAnalytics.sendEvent(licenseManager, key, value)
        }
    }

    /**
     * The lock covers only the launch. The status is fetched and cached in a background coroutine,
     * and the callback runs on the main thread with true only for VALID.
     */
    @JvmStatic
    @Synchronized
    fun getLicenseState(callback: LicenseStateCallback) {
        GlobalScope.launch {
            if (sessionLicenseState == null) {
                sessionLicenseState = licenseManager?.isExpired()
            }
            withContext(Dispatchers.Main) {
                callback.onLicenseState(sessionLicenseState == LicenseStatus.VALID)
            }
        }
    }

    /**
     * A cache shared by isLicenseValid and getLicenseState; release resets it.
     */
    private var sessionLicenseState: LicenseStatus? = null
}

private const val KEY_OS_VERSION = "os_version"
private const val KEY_SDK_VERSION = "sdk_version"

/**
 * Pairs the device's Android release string with a fixed SDK version string for the init event.
 */
fun buildVideoEditorSdkInfo(): Map<String, String> =
    mapOf(KEY_OS_VERSION to Build.VERSION.RELEASE, KEY_SDK_VERSION to "1.10.0")
