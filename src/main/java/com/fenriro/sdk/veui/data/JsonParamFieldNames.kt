/*
 * Builds and reads the small JSON objects that carry editing parameters: volumes, camera duration,
 * aspect, color, captions language, editor and trimmer sessions, camera track and entry point.
 * Each nested object pairs a public KEY with private field names. Its create function puts values
 * into a map and wraps it in a JSONObject. Its extract function reads the same fields back.
 * Extractors catch every Throwable and return null instead of throwing, except the captions
 * extractor, which falls back to ENGLISH. Extractors expect the layout their matching create
 * function writes. No state is kept between calls.
 */
package com.fenriro.sdk.veui.data

import android.net.Uri
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Contains the names of fields that are stored in json objects,
 * along with helpers to create and parse these objects.
 */
internal object JsonParamFieldNames {

    /**
     * Stores one float under "volume"; extractFromJson gives null when the field is absent or
     * cannot be read as a float.
     */
    object VideoVolume {
        const val KEY = "volume"
        private const val FIELD_VOLUME = "volume"

        fun createJsonObject(volume: Float) =
            JSONObject(mapOf(FIELD_VOLUME to volume))

        @Suppress("SwallowedException", "TooGenericExceptionCaught")
        fun extractFromJson(jsonObject: JSONObject): Float? =
            try {
                jsonObject.getFloat(FIELD_VOLUME)
            } catch (e: Throwable) {
                null
            }
    }

    /**
     * Uses the same "volume" field name as VideoVolume, so the two objects differ only in the KEY
     * a caller stores them under.
     */
    object AdditionalSourceVolume {
        const val KEY = "additionalVolume"
        private const val FIELD_VOLUME = "volume"

        fun createJsonObject(volume: Float) =
            JSONObject(mapOf(FIELD_VOLUME to volume))

        @Suppress("SwallowedException", "TooGenericExceptionCaught")
        fun extractFromJson(jsonObject: JSONObject): Float? =
            try {
                jsonObject.getFloat(FIELD_VOLUME)
            } catch (e: Throwable) {
                null
            }
    }

    /**
     * The Long is written as a JSON number; org.json's getLong also accepts a numeric string or a
     * fractional number, truncating 1500.7 to 1500.
     */
    object MaxCameraVideoDuration {
        const val KEY = "maxCameraVideoDuration"
        private const val FIELD_MAX_CAMERA_VIDEO_DURATION = "maxCameraVideoDuration"

        fun createJsonObject(maxCameraVideoDuration: Long) =
            JSONObject(mapOf(FIELD_MAX_CAMERA_VIDEO_DURATION to maxCameraVideoDuration))

        @Suppress("SwallowedException", "TooGenericExceptionCaught")
        fun extractFromJson(jsonObject: JSONObject): Long? =
            try {
                jsonObject.getLong(FIELD_MAX_CAMERA_VIDEO_DURATION)
            } catch (e: Throwable) {
                 null
            }
    }

    /**
     * Stores the ratio value together with the concrete class name so the extractor can rebuild
     * the same AspectSettings subtype by reflection.
     */
    object Aspect {
        const val KEY = "aspect"
        private const val FIELD_ASPECT = "aspect"
        private const val FIELD_CLASS_NAME = "class_name"

        /**
         * A null aspect becomes an empty object; reading that back fails on the missing class
         * name, so null round-trips to null.
         */
        fun createAspectJsonObject(aspect: AspectSettings?) =
            if (aspect != null) {
                JSONObject(
                    mapOf(
                        FIELD_ASPECT to aspect.aspectRatio.aspect,
                        FIELD_CLASS_NAME to aspect::class.java.name
                    )
                )
            } else {
                JSONObject(emptyMap<String, Any>())
            }

        @Suppress("SwallowedException", "TooGenericExceptionCaught")
        fun extractAspectFromJson(jsonObject: JSONObject): AspectSettings? {
            return try {
                // The stored value is the JVM binary class name, so renaming or moving an
                // AspectSettings subclass makes earlier JSON come back as null.
                val className = jsonObject.getString(FIELD_CLASS_NAME)
                // Class.forName throws when the class no longer exists, and the catch turns that
                // into null.
                val kClass = Class.forName(className).kotlin
                // Object instance first, then a constructor taking AspectRatio, then a no-arg constructor
                kClass.objectInstance as AspectSettings?
                    ?: kClass.constructors.find {
                        // Only the first constructor parameter is checked, but call passes a
                        // single argument, so a constructor needing more required arguments throws
                        // and the result is null. The aspect field is read only in this branch.
                        it.parameters
                            .firstOrNull()
                            ?.type
                            ?.classifier == AspectRatio::class
                    }
                        ?.call(AspectRatio(jsonObject.getDouble(FIELD_ASPECT))) as AspectSettings?
                    ?: kClass.constructors.find {
                        // The last fallback is a no-arg constructor; if none exists the whole
                        // chain ends in null. A class that is not an AspectSettings fails the
                        // cast, which is also caught.
                        it.parameters.isEmpty()
                    }?.call() as AspectSettings?
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Only the title is written, and extraction rebuilds the params from that title alone; a
     * missing title yields null.
     */
    object Color {
        const val KEY = "colorOnVideo"
        private const val FIELD_TITLE = "title"

        fun createColorJsonObject(color: SerializableColorParams) =
            JSONObject(mapOf(FIELD_TITLE to color.title))

        @Suppress("SwallowedException")
        fun extractColorFromJson(jsonObject: JSONObject): SerializableColorParams? =
            try {
                SerializableColorParams(title = jsonObject.getString(FIELD_TITLE))
            } catch (e: Throwable) {
                null
            }
    }

    object CaptionsMetadata {
        const val KEY = "captionsMetadata"
        private const val CAPTIONS_LANGUAGE = "captions_language"

        /**
         * Writing uses toString() and reading uses valueOf, so the two match only while toString()
         * returns the constant name, as an enum's default does.
         */
        fun createCaptionsMetadataJsonObject(captionsLanguage: CaptionsLanguage) =
            JSONObject(mapOf(CAPTIONS_LANGUAGE to captionsLanguage.toString()))

        @Suppress("SwallowedException")
        fun extractFromJson(jsonObject: JSONObject): CaptionsLanguage =
            try {
                // An unknown name or a missing field falls back to ENGLISH, so this extractor
                // never returns null.
                CaptionsLanguage.valueOf(jsonObject.getString(CAPTIONS_LANGUAGE))
            } catch (e: Throwable) {
                null
            } ?: CaptionsLanguage.ENGLISH
    }

    /**
     * Writes only the list of sources; transitions are not stored and always read back as an empty
     * list.
     */
    object Editor {
        internal const val FIELD_CAPTIONS_LOCATION = "captionsLocation"
        const val KEY = "editor"
        private const val FIELD_SOURCES = "sources"
        private const val FIELD_SOURCE_URI = "uri"
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_DURATION_MS = "duration"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additional_audio_source_uri"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"

        /**
         * Returns a plain map; JSONObject's map constructor wraps it, and the array of maps, into
         * nested JSON. Rotation and type are written by enum name so valueOf can read them back.
         */
        private fun SerializableVideoParams.SerializableVideoSourceParams.toJsonObject(): Map<String, Any>? =
            mapOf(
                FIELD_SOURCE_URI to sourceUri.toString(),
                FIELD_SOURCE_FROM_MS to fromPositionMs,
                FIELD_SOURCES_TO_MS to toPositionMs,
                FIELD_DURATION_MS to durationMs,
                FIELD_SOURCES_ROTATION to rotation.name,
                FIELD_SOURCES_TYPE to type.name,
                FIELD_PIP_APPLIED to pipApplied,
                FIELD_ADDITIONAL_AUDIO_SOURCE_URI to additionalAudioSourceUri.toString(),
                FIELD_CONTAINS_AUDIO to containsAudio
            )

        /**
         * Each source becomes one element of the array under "sources", in list order.
         */
        fun createEditorSessionJsonObject(params: SerializableVideoParams) =
            JSONObject(mapOf(
                FIELD_SOURCES to params.sources.map { it.toJsonObject() }.toTypedArray(),
            ))

        @Suppress("UNCHECKED_CAST", "SwallowedException", "TooGenericExceptionCaught")
        fun extractEditorSessionFromJson(editorJsonObject: JSONObject): SerializableVideoParams? {
            return try {
                // A missing "sources" array throws, so the whole session is null.
                val sourcesArray = editorJsonObject.getJSONArray(FIELD_SOURCES)
                val sources = mutableListOf<SerializableVideoParams.SerializableVideoSourceParams>()
                for (i in 0 until sourcesArray.length()) {
                    val sourceJsonObject = sourcesArray.getJSONObject(i)
                    val sourceUri = Uri.parse(sourceJsonObject.getString(FIELD_SOURCE_URI).replace("\\", ""))
                    // from, to, duration, rotation and type are required. One missing field or
                    // unknown enum name in any source makes the whole result null; the source is
                    // not just skipped.
                    val from = sourceJsonObject.getLong(FIELD_SOURCE_FROM_MS)
                    val to = sourceJsonObject.getLong(FIELD_SOURCES_TO_MS)
                    val duration = sourceJsonObject.getLong(FIELD_DURATION_MS)
                    val rotation = Rotation.valueOf(sourceJsonObject.getString(FIELD_SOURCES_ROTATION))
                    val type = VideoSourceType.valueOf(sourceJsonObject.getString(FIELD_SOURCES_TYPE))
                    // pipApplied and containsAudio default to false when absent.
                    val pipApplied = sourceJsonObject.optBoolean(FIELD_PIP_APPLIED, false)
                    // optString gives an empty string when the field is absent, so an absent field
                    // still becomes a parsed Uri rather than null.
                    val additionalAudioSourceUri = Uri.parse(sourceJsonObject.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI).replace("\\", ""))
                    val containsAudio = sourceJsonObject.optBoolean(FIELD_CONTAINS_AUDIO)
                    sources.add(
                        SerializableVideoParams.SerializableVideoSourceParams(
                            sourceUri = sourceUri,
                            fromPositionMs = from,
                            toPositionMs = to,
                            durationMs = duration,
                            rotation = rotation,
                            type = type,
                            pipApplied = pipApplied,
                            additionalAudioSourceUri = additionalAudioSourceUri,
                            containsAudio = containsAudio
                        )
                    )
                }
                // Transitions are always empty, whatever the original params held.
                SerializableVideoParams(
                    sources = sources,
                    transitions = emptyList()
                )
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Uses the same per-source layout as Editor and adds a transitions array, which is required
     * when reading.
     */
    object Trimmer {
        const val KEY = "trimmer"
        private const val FIELD_SOURCES = "sources"
        private const val FIELD_SOURCE_URI = "uri"
        private const val FIELD_SOURCE_FROM_MS = "from"
        private const val FIELD_SOURCES_TO_MS = "to"
        private const val FIELD_DURATION_MS = "duration"
        private const val FIELD_SOURCES_ROTATION = "rotation"
        private const val FIELD_SOURCES_TYPE = "type"
        private const val FIELD_PIP_APPLIED = "pipApplied"
        private const val FIELD_ADDITIONAL_AUDIO_SOURCE_URI = "additional_audio_source_uri"
        private const val FIELD_CONTAINS_AUDIO = "containsAudio"
        private const val FIELD_TRANSITIONS = "transitions"

        private fun SerializableVideoParams.SerializableVideoSourceParams.toJsonObject(): Map<String, Any>? =
            mapOf(
                FIELD_SOURCE_URI to sourceUri.toString(),
                FIELD_SOURCE_FROM_MS to fromPositionMs,
                FIELD_SOURCES_TO_MS to toPositionMs,
                FIELD_DURATION_MS to durationMs,
                FIELD_SOURCES_ROTATION to rotation.name,
                FIELD_SOURCES_TYPE to type.name,
                FIELD_PIP_APPLIED to pipApplied,
                FIELD_ADDITIONAL_AUDIO_SOURCE_URI to additionalAudioSourceUri.toString(),
                FIELD_CONTAINS_AUDIO to containsAudio
            )

        /**
         * Transitions are written as an array in list order next to the sources array.
         */
        fun createTrimmerSessionJsonObject(params: SerializableVideoParams) =
            JSONObject(
                mapOf(
                    FIELD_SOURCES to params.sources.map { it.toJsonObject() }.toTypedArray(),
                    FIELD_TRANSITIONS to params.transitions.toTypedArray()
                )
            )

        @Suppress("UNCHECKED_CAST", "SwallowedException", "TooGenericExceptionCaught")
        fun extractTrimmerSessionFromJson(trimmerJsonObject: JSONObject): SerializableVideoParams? {
            return try {
                val sourcesArray = trimmerJsonObject.getJSONArray(FIELD_SOURCES)
                val sources = mutableListOf<SerializableVideoParams.SerializableVideoSourceParams>()
                for (i in 0 until sourcesArray.length()) {
                    val sourceJsonObject = sourcesArray.getJSONObject(i)
                    val sourceUri = Uri.parse(sourceJsonObject.getString(FIELD_SOURCE_URI).replace("\\", ""))
                    val from = sourceJsonObject.getLong(FIELD_SOURCE_FROM_MS)
                    val to = sourceJsonObject.getLong(FIELD_SOURCES_TO_MS)
                    val duration = sourceJsonObject.getLong(FIELD_DURATION_MS)
                    val rotation = Rotation.valueOf(sourceJsonObject.getString(FIELD_SOURCES_ROTATION))
                    val type = VideoSourceType.valueOf(sourceJsonObject.getString(FIELD_SOURCES_TYPE))
                    val pipApplied = sourceJsonObject.optBoolean(FIELD_PIP_APPLIED, false)
                    val additionalAudioSourceUri = Uri.parse(sourceJsonObject.optString(FIELD_ADDITIONAL_AUDIO_SOURCE_URI).replace("\\", ""))
                    val containsAudio = sourceJsonObject.optBoolean(FIELD_CONTAINS_AUDIO)
                    sources.add(
                        SerializableVideoParams.SerializableVideoSourceParams(
                            sourceUri = sourceUri,
                            fromPositionMs = from,
                            toPositionMs = to,
                            durationMs = duration,
                            rotation = rotation,
                            type = type,
                            pipApplied = pipApplied,
                            additionalAudioSourceUri = additionalAudioSourceUri,
                            containsAudio = containsAudio
                        )
                    )
                }
                // A missing transitions array throws and the whole session is null, so JSON
                // written by Editor cannot be read here.
                val transitionsArray = trimmerJsonObject.getJSONArray(FIELD_TRANSITIONS)
                val transitions = mutableListOf<String>()
                for (i in 0 until transitionsArray.length()) {
                    // org.json's getString turns a non-string element into its string form and
                    // throws only for null.
                    val transition = transitionsArray.getString(i)
                    transitions.add(transition)
                }
                SerializableVideoParams(
                    sources = sources,
                    transitions = transitions
                )
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Every field is written as a string, including the millisecond bounds, which are read back
     * with optLong.
     */
    object CameraTrack {
        const val KEY = "cameraTrack"
        private const val FIELD_ID = "id"
        private const val FIELD_TITLE = "title"
        private const val FIELD_ARTIST = "artist"
        private const val FIELD_URI = "localUri"
        private const val FIELD_FROM_MS = "fromMS"
        private const val FIELD_TO_MS = "toMs"

        /**
         * The id is written via toString() so UUID.fromString can parse it back, and localUri is
         * written via toString() so Uri.parse can read it.
         */
        fun createCameraTrackObject(trackData: SerializableCameraTrackParams): JSONObject =
            JSONObject(
                mapOf(
                    FIELD_ID to trackData.id.toString(),
                    FIELD_TITLE to trackData.title,
                    FIELD_ARTIST to trackData.artist,
                    FIELD_URI to trackData.localUri.toString(),
                    FIELD_FROM_MS to trackData.fromMs.toString(),
                    FIELD_TO_MS to trackData.toMs.toString()
                )
            )

        @Suppress("SwallowedException", "TooGenericExceptionCaught")
        fun extractCameraTrackFromJson(jsonObject: JSONObject): SerializableCameraTrackParams? {
            return try {
                // A malformed id or a missing title or URI makes the whole result null. fromMs and
                // toMs become 0 when absent or not numeric; optLong also parses numeric strings
                // such as "2500".
                SerializableCameraTrackParams(
                    id = UUID.fromString(jsonObject.getString(FIELD_ID)),
                    title = jsonObject.getString(FIELD_TITLE),
                    artist = jsonObject.getStringOrNull(FIELD_ARTIST),
                    localUri = Uri.parse(jsonObject.getString(FIELD_URI)),
                    fromMs = jsonObject.optLong(FIELD_FROM_MS, 0),
                    toMs = jsonObject.optLong(FIELD_TO_MS, 0),
                )
            } catch (e: Throwable) {
                null
            }
        }
    }

    /**
     * Stores the entry point string under "name"; a missing field reads back as null.
     */
    object EntryPoint {
        const val KEY = "entryPoint"
        private const val FIELD_ENTRY_POINT = "name"

        fun createEntryPointJsonObject(entryPoint: String) =
            JSONObject(mapOf(FIELD_ENTRY_POINT to entryPoint))

        @Suppress("SwallowedException", "TooGenericExceptionCaught")
        fun extractEntryPointFromJson(jsonObject: JSONObject): String? =
            try {
                jsonObject.getString(FIELD_ENTRY_POINT)
            } catch (e: Throwable) {
                null
            }
    }
}
