package com.fenriro.sdk.core.license

/**
 * Features granted by the license token, as read by [LicenseJsonParser].
 */
class License(
    private val supportsFaceAR: Boolean,
    private val maxFaces: Int,
    private val arCloudUrl: String?,
    val supportsClosedCaptions: Boolean,
    val supportsAutoCut: Boolean,
    val supportsBgSeparation: Boolean,
    val supportsPip: Boolean,
    val supportsMusicLibrary: Boolean,
    val supportsSoundstripe: Boolean,
    /**
     * Ids of the post processing effects the license allows.
     */
    val postProcessingEffects: Set<Long>,
    /**
     * Whether SDK analytics events may be sent.
     */
    val collectAnalytics: Boolean,
) {
    fun getSupportsFaceAR(): Boolean = supportsFaceAR

    /**
     * Maximum number of faces tracked at once by face AR effects.
     */
    fun getMaxFaces(): Int = maxFaces

    /**
     * Address of the AR effects cloud, or null if the license has none.
     */
    fun getArCloudUrl(): String? = arCloudUrl
}
