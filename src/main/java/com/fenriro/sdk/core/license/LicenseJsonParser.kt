package com.fenriro.sdk.core.license

import org.json.JSONObject

/**
 * Reads the [License] from the JSON the license library gives for a token.
 *
 * A feature missing from the JSON is not granted. A text that is not a JSON object throws
 * [org.json.JSONException].
 */
internal object LicenseJsonParser {

    private const val KEY_FACE_AR = "supportsFaceAR"
    private const val KEY_MAX_FACES = "maxFaces"
    private const val KEY_AR_CLOUD_URL = "arCloudUrl"
    private const val KEY_CLOSED_CAPTIONS = "supportsClosedCaptions"
    private const val KEY_AUTO_CUT = "supportsAutoCut"
    private const val KEY_BG_SEPARATION = "supportsBgSeparation"
    private const val KEY_PIP = "supportsPip"
    private const val KEY_MUSIC_LIBRARY = "supportsMusicLibrary"
    private const val KEY_SOUNDSTRIPE = "supportsSoundstripe"
    private const val KEY_POST_PROCESSING_EFFECTS = "postProcessingEffects"
    private const val KEY_COLLECT_ANALYTICS = "collectAnalytics"

    fun parse(json: String): License {
        val root = JSONObject(json)
        val effects = root.optJSONArray(KEY_POST_PROCESSING_EFFECTS)
        return License(
            supportsFaceAR = root.optBoolean(KEY_FACE_AR, false),
            maxFaces = root.optInt(KEY_MAX_FACES, 0),
            arCloudUrl = root.optString(KEY_AR_CLOUD_URL, "").takeIf { it.isNotEmpty() },
            supportsClosedCaptions = root.optBoolean(KEY_CLOSED_CAPTIONS, false),
            supportsAutoCut = root.optBoolean(KEY_AUTO_CUT, false),
            supportsBgSeparation = root.optBoolean(KEY_BG_SEPARATION, false),
            supportsPip = root.optBoolean(KEY_PIP, false),
            supportsMusicLibrary = root.optBoolean(KEY_MUSIC_LIBRARY, false),
            supportsSoundstripe = root.optBoolean(KEY_SOUNDSTRIPE, false),
            postProcessingEffects = if (effects == null) {
                emptySet()
            } else {
                (0 until effects.length()).map { effects.getLong(it) }.toSet()
            },
            collectAnalytics = root.optBoolean(KEY_COLLECT_ANALYTICS, false),
        )
    }
}
