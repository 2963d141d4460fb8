/*
 * Reads the config.json stored under an effect's directory URI and answers three questions:
 * whether the effect supports intensity, what its first user text area is, and how long it
 * records. Each query rebuilds the path, reads the whole file as UTF-8 and parses it again, so
 * nothing is cached. Read and parse failures are logged and turned into defaults: false, null or
 * 0.
 */
package com.fenriro.sdk.core

import android.net.Uri
import android.util.Log
import com.fenriro.sdk.core.ext.getBooleanOrNull
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class EffectConfigParser {

    /**
     * Maps a percentage onto a scale from 0 to 1.5. Example: 40 gives 40 * 1.5 / 100 = 0.6, and
     * 100 gives 1.5.
     */
    fun calculateIntensityValue(valueInPercents: Int): Float = valueInPercents * 1.5f / 100

    fun isEffectSupportsIntensity(effectUri: String): Boolean {
        val uri = Uri.parse(effectUri)
        val configJson = loadEffectConfigJson(getConfigFilePath(uri)) ?: return false

        return try {
            JSONObject(configJson).getBooleanOrNull(KEY_SUPPORTS_INTENSITY) ?: false
        } catch (e: JSONException) {
            Log.w(LOG_TAG, e)
            false
        }
    }

    fun getEffectTextArea(effectUri: Uri): String? {
        val configJson = loadEffectConfigJson(getConfigFilePath(effectUri))
        return if (configJson != null) {
            extractMaskTextArea(configJson)
        } else {
            null
        }
    }

    fun getEffectDuration(effectUri: Uri): Long {
        val configJson = loadEffectConfigJson(getConfigFilePath(effectUri))

        // A missing config file also gives 0, the same as a missing key.
        return configJson?.let { extractRecordingDuration(it) } ?: 0
    }


    private fun getConfigFilePath(effectUri: Uri): String {
        // Appends config.json as a path segment. The resulting string is then opened directly as a
        // File, so it works as a path only when the URI has no scheme.
        return effectUri.buildUpon()
            .appendPath(CONFIG_FILE_NAME)
            .build().toString()
    }

    private fun loadEffectConfigJson(configJsonPath: String): String? {
        return try {
            val stream = FileInputStream(File(configJsonPath))

            // Allocates available() bytes, reads them in one call and decodes them as UTF-8.
            val buffer = ByteArray(stream.available())
            stream.read(buffer)
            stream.close()
            String(buffer, Charset.forName("UTF-8"))
        } catch (e: IOException) {
            Log.w("EffectConfigParser", e)
            null
        }
    }

    private fun extractMaskTextArea(json: String): String? =
        try {
            // Only the first user text area is used. An empty array gives null, and a missing key
            // throws JSONException, which also gives null.
            JSONObject(json).getJSONArray(KEY_TEXT_ON_MASK_AREAS).run {
                if (length() > 0) {
                    getJSONObject(0).getString(KEY_TEXT_AREA)
                } else {
                    null
                }
            }
        } catch (e: JSONException) {
            Log.w("EffectConfigParser", e)
            null
        }

    private fun extractRecordingDuration(json: String): Long {
        return try {
            // The config holds whole seconds. Example: 15 becomes 15000 ms. A missing or
            // non-numeric key gives 0.
            val duration = JSONObject(json).getLong(KEY_RECORDING_DURATION)
            TimeUnit.SECONDS.toMillis(duration)
        } catch (e: JSONException) {
            Log.w(LOG_TAG, e)
            0L
        }
    }

    companion object {
        private const val KEY_TEXT_ON_MASK_AREAS = "userTextAreas"
        private const val KEY_TEXT_AREA = "area"
        private const val KEY_SUPPORTS_INTENSITY = "supportsIntensity"
        private const val KEY_RECORDING_DURATION = "recordDuration"

        private const val CONFIG_FILE_NAME = "config.json"

        private const val LOG_TAG = "EffectPlayerHelper"
    }
}
