/*
 * Converts camera recordings between SerializableCameraRecording values and JSON objects kept in a
 * JSONArray under "cameraRecordings". Writing goes through toJsonObject, which both the create and
 * add helpers use. Reading goes through extractCameraRecording, which deserializeList applies to
 * each entry. The add and remove helpers change the array they are given and return that same
 * array, so callers may chain calls or ignore the return value.
 */
package com.fenriro.sdk.core.domain

import android.net.Uri
import org.json.JSONArray
import org.json.JSONObject

/**
 * JSON serializers for video edit session fields.
 *
 * Each child object below contains serialization methods for one session field.
 */
object CoreSessionJsonSerializer {

    /**
     * Nested object for camera recording collection serialization.
     *
     * Stores a list of camera recordings as a JSONArray under key "cameraRecordings".
     * Provides helpers for serializing, deserializing, and transforming the collection.
     */
    object CameraRecordings {
        const val KEY = "cameraRecordings"
        private const val FIELD_RECORDING_URI = "uri"
        private const val FIELD_EFFECTS = "effects"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_TYPE = "type"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additionalAudioSourceUri"

        /** Returns all effect IDs used across every recording in the array, in order with duplicates. */
        fun getCameraEffects(recordings: JSONArray): List<String> =
            (0 until recordings.length()).flatMap { i ->
                val effects = recordings.getJSONObject(i).optJSONArray(FIELD_EFFECTS)
                    ?: return@flatMap emptyList()
                (0 until effects.length()).map { j -> effects.getString(j) }
            }

        /**
         * Missing fields get defaults: pipApplied is false, containsAudio is true, and type is
         * CAMERA when it is absent or not known to fromName. Non-string or empty effect entries
         * are dropped. A missing or empty uri returns null, so deserializeList leaves that entry
         * out.
         */
        private fun extractCameraRecording(jsonObject: JSONObject): SerializableCameraRecording? {
            val uri = jsonObject.optString(FIELD_RECORDING_URI, "")
            val pipApplied = jsonObject.optBoolean(FIELD_PIP_APPLIED, false)
            val type = VideoSourceType.fromName(jsonObject.optString(FIELD_TYPE, "")) ?: VideoSourceType.CAMERA
            val effects = jsonObject.optJSONArray(FIELD_EFFECTS)?.let { arr ->
                (0 until arr.length()).mapNotNull { arr.get(it) as? String }.filter { it.isNotEmpty() }
            } ?: emptyList()
            val containsAudio = jsonObject.optBoolean(FIELD_CONTAINS_AUDIO, true)
            val additionalAudioSourceUriString = jsonObject.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI, "")
            // An empty or missing string becomes Uri.EMPTY instead of being parsed, which matches
            // toJsonObject writing Uri.EMPTY as an empty string.
            val additionalAudioSourceUri = if (additionalAudioSourceUriString.isEmpty()) {
                Uri.EMPTY
            } else {
                Uri.parse(additionalAudioSourceUriString)
            }
            return if (uri.isNotEmpty()) {
                SerializableCameraRecording(uri, effects, pipApplied, type, containsAudio, additionalAudioSourceUri)
            } else {
                null
            }
        }

        /**
         * The effects list is stored as a JSON array, which getCameraEffects and
         * extractCameraRecording read back with optJSONArray.
         */
        private fun SerializableCameraRecording.toJsonObject() = JSONObject(
            mapOf(
                FIELD_RECORDING_URI to uri,
                FIELD_EFFECTS to effects,
                FIELD_PIP_APPLIED to pipApplied,
                FIELD_TYPE to type.name,
                FIELD_CONTAINS_AUDIO to containsAudio,
                FIELD_ADDITIONAL_AUDIO_SOURCE_URI to additionalAudioSourceUri.toString(),
            )
        )

        /**
         * Appends without checking for an existing entry with the same uri, so duplicates are
         * possible.
         */
        fun addCameraRecordingToJsonArray(recordings: JSONArray, params: SerializableCameraRecording): JSONArray =
            recordings.put(params.toJsonObject())

        fun createCameraRecordingsJsonArray(params: SerializableCameraRecording): JSONArray =
            JSONArray(listOf(params.toJsonObject()))

        /**
         * Removes only the first entry whose uri matches exactly; if nothing matches, the array is
         * returned unchanged.
         */
        fun removeCameraRecordingFromJsonArray(recordings: JSONArray, uri: String): JSONArray {
            for (i in 0 until recordings.length()) {
                val jsonObject = recordings.getJSONObject(i)
                if (jsonObject.optString(FIELD_RECORDING_URI) == uri) {
                    recordings.remove(i)
                    // Stopping here matters because remove shifts later entries down and shortens
                    // the array, so the loop's precomputed range would no longer fit.
                    break
                }
            }
            return recordings
        }

        /**
         * Deserializes the "cameraRecordings" array from [rootJson].
         * Returns an empty list if the field is absent.
         */
        fun deserializeList(rootJson: JSONObject): List<SerializableCameraRecording> {
            // An absent or non-array value gives an empty list; getJSONObject throws if an entry
            // is not an object.
            val javaArray = rootJson.optJSONArray(KEY) ?: return emptyList()
            return (0 until javaArray.length()).mapNotNull { i ->
                extractCameraRecording(javaArray.getJSONObject(i))
            }
        }
    }
}
