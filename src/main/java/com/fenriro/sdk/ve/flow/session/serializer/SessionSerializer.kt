/*
 * Builds a JSON description of the last camera sessions and writes it, together with copies of the
 * media files those sessions reference, through the injected writeToOutput callback. serialize()
 * first asks every session provider to update its current session data, then getJsonMeta walks the
 * sessions and dispatches each one to a type-specific overload. The overloads turn tracks, video
 * records, effects and text appearance into plain maps. Whenever a Uri appears, copyFile streams
 * it out under a generated name and stores that name in its place. filesCache shares these names
 * across the whole run, and the meta file is written last, after all media copies.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import com.fenriro.sdk.cameraui.data.CameraSessionHelper
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.Session
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.session.SessionProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.session.EditorSession
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.session.VideoTrimmerSession
import com.fenriro.sdk.veui.session.VideoTrimmerSessionProvider
import java.io.IOException
import java.io.OutputStream
import org.json.JSONArray
import org.json.JSONObject

/**
 * This is the name of the meta file; serialize() writes the same literal.
 */
private const val META_FILE_NAME = "exported_draft_meta.json"
/**
 * Stored under "version" in the meta object.
 */
private const val CURRENT_VERSION = 1
/**
 * This id is written for timed effects of type 4, which are not looked up by effect class.
 */
private const val EDITOR_MASK_EFFECT_ID = 100L

private const val KEY_VERSION = "version"
private const val KEY_ENTRY_POINT = "entryPoint"
private const val KEY_CAMERA_TRACK = "track"
private const val KEY_SOURCE_URI = "sourceUri"
private const val KEY_TRIMMER_TRANSITIONS = "transitions"
private const val KEY_TRIMMER_ASPECT = "aspect"
private const val KEY_VIDEO_RECORDS = "records"
private const val KEY_PIP_APPLIED = "isPIP"
private const val KEY_DURATION_MS = "durationMs"
private const val KEY_CONTAINS_AUDIO = "containsAudio"

private const val KEY_VIDEO_RECORD_FROM_MS = "fromMs"
private const val KEY_VIDEO_RECORD_TO_MS = "toMs"
private const val KEY_VIDEO_RECORD_ROTATION = "rotation"
private const val KEY_VIDEO_RECORD_TYPE = "type"
private const val KEY_VIDEO_RECORD_SPEED = "speed"

private const val KEY_EDITOR_VISUAL_EFFECTS = "visualEffects"
private const val KEY_EDITOR_STICKER_EFFECTS = "stickerEffects"
private const val KEY_EDITOR_TEXT_EFFECTS = "textEffects"
private const val KEY_EDITOR_MUSIC_EFFECTS = "musicEffects"

private const val KEY_EDITOR_TIMED_EFFECT_ID = "id"
private const val KEY_EDITOR_TIMED_INFO = "info"

private const val KEY_EDITOR_EFFECT_TIMESTAMP = "order"
private const val KEY_EDITOR_EFFECT_TIMELINE_INDEX = "timelineIndex"
private const val KEY_EDITOR_EFFECT_START_ON_TIMELINE_MS = "startOnTimelineMs"
private const val KEY_EDITOR_EFFECT_COORDINATES = "coordinates"
private const val KEY_EDITOR_COORDINATES_X = "x1"
private const val KEY_EDITOR_COORDINATES_Y = "y1"
private const val KEY_EDITOR_COORDINATES_WIDTH_X = "x2"
private const val KEY_EDITOR_COORDINATES_HEIGHT_Y = "y2"
private const val KEY_EDITOR_COORDINATES_ROTATION = "rotation"
private const val KEY_EDITOR_COORDINATES_SCALE = "scale"

private const val KEY_EDITOR_TEXT_PARAMS = "appearanceParams"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT = "text"
private const val KEY_EDITOR_TEXT_APPEARANCE_FOREGROUND_COLOR = "foregroundColor"
private const val KEY_EDITOR_TEXT_APPEARANCE_BACKGROUND_COLOR = "backgroundColor"
private const val KEY_EDITOR_TEXT_APPEARANCE_FILL_BACKGROUND = "isTextFillBackground"
private const val KEY_EDITOR_TEXT_APPEARANCE_ALIGNMENT_TYPE = "alignmentType"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT_STYLE_ID = "textStyleId"
private const val KEY_EDITOR_TEXT_APPEARANCE_LINK = "link"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT_SEGMENTS = "textSegments"
private const val KEY_EDITOR_TEXT_APPEARANCE_IS_CAPTION_EFFECT = "isCaptionEffect"
private const val KEY_EDITOR_TEXT_APPEARANCE_TYPEFACE_INDEX = "typefaceIndex"
private const val KEY_EDITOR_TEXT_APPEARANCE_FONT_NAME = "textFontName"
private const val KEY_EDITOR_TEXT_APPEARANCE_TEXT_FONT_SIZE = "textFontSize"

private const val KEY_EDITOR_MUSIC_VOLUME = "volume"
private const val KEY_EDITOR_MUSIC_START_ON_SOURCE_MS = "startOnSourceMs"
private const val KEY_EDITOR_MUSIC_EFFECT_DURATION_MS = "effectDurationMs"
private const val KEY_EDITOR_MUSIC_EQUALIZER_EFFECT_ID = "equalizerId"
private const val KEY_EDITOR_MUSIC_TYPE = "type"
private const val KEY_EDITOR_MUSIC_PLAY_URI = "playUri"
private const val KEY_EDITOR_MUSIC_TITLE = "title"
private const val KEY_EDITOR_MUSIC_ARTIST = "artist"
private const val KEY_EDITOR_MUSIC_SOURCE_DURATION_MS = "sourceDurationMs"

private const val KEY_EDITOR_COLOR_EFFECT = "color"
private const val KEY_EDITOR_VOLUME = "volume"

/**
 * writeToOutput receives a file name plus a callback that writes that file's bytes; the serializer
 * never opens output files itself.
 */
class SessionSerializer(
    private val context: Context,
    private val cameraSessionHelper: CameraSessionHelper,
    private val editorSessionHelper: EditorSessionHelper,
    private val sessionProviders: List<SessionProvider<*>>,
    private val editorEffects: EditorEffects,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val writeToOutput: (String, (OutputStream) -> Unit) -> Unit
) {
    /**
     * Maps each source Uri to the name it was copied under, so a Uri met twice (for example as
     * both sourceUri and playUri) is copied only once.
     */
    private val filesCache = mutableMapOf<Uri, String>()

    /**
     * The generated name is nanoTime plus the extension, e.g. 123456789.mp4. If openInputStream
     * returns null, the IOException is thrown inside getOrPut, so no cache entry is stored.
     */
    private fun copyFile(uri: Uri): String {
        return filesCache.getOrPut(uri) {
            (System.nanoTime().toString() + "." + getExtension(uri)).also { name ->
                context.contentResolver.openInputStream(uri).use { stream ->
                    stream?.let {
                        writeToOutput(name) { output ->
                            it.copyTo(output)
                        }
                    } ?: throw IOException("Can't copy")
                }
            }
        }
    }

    /**
     * For content Uris the extension comes from the MIME type via MimeTypeMap. Any other Uri goes
     * through toFile, which throws IllegalArgumentException unless the scheme is file. An unknown
     * type gives "", so the copied name ends in a dot.
     */
    private fun getExtension(uri: Uri): String {
        return if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            MimeTypeMap.getSingleton().getExtensionFromMimeType(context.contentResolver.getType(uri))
        } else {
            uri.toFile().extension
        } ?: ""
    }

    /**
     * Each session goes under its lowercased type name (camera, trimmer or editor); a later
     * session of the same type replaces an earlier one under that key.
     */
    private fun getJsonMeta(): JSONObject {
        val session = JSONObject()
        cameraSessionHelper.lastSession.forEach { s ->
            session.put(s.type.name.lowercase(), s.let { serialize(it) })
        }
        session.put(
            "entryPoint",
            editorSessionHelper.entryPoint.name.lowercase()
        )
        session.put(KEY_VERSION, CURRENT_VERSION)
        return session
    }

    /**
     * The track's fromMs and toMs are stored under startOnSourceMs and effectDurationMs, and its
     * localUri is replaced by the copied file name.
     */
    private fun serialize(track: TrackData) = mapOf(
        "title" to track.title,
        "artist" to track.artist,
        "startOnSourceMs" to track.fromMs,
        "effectDurationMs" to track.toMs,
        "sourceUri" to copyFile(track.localUri),
    )

    /**
     * Rotation is stored as its angle, the type as a lowercased string, and sourceUri as the
     * copied file name.
     */
    private fun serialize(details: VideoDetails) = mapOf(
        "sourceUri" to copyFile(details.sourceUri),
        "durationMs" to details.durationMs,
        "fromMs" to details.playFromMs,
        "speed" to details.speed,
        "toMs" to details.playToMs,
        "rotation" to details.rotation.angle,
        "type" to details.type.toString().lowercase(),
        "isPIP" to details.pipApplied,
        "containsAudio" to details.containsAudio,
    )

    /**
     * Converts pixel coordinates into fractions of the resolved editor video size. For example,
     * with a width of 720, x = 180 and width 360 give x1 = 0.25 and x2 = 0.75; y is handled the
     * same way against the height.
     */
    private fun serialize(params: ObjectEffectCoordinatesParams): Map<String, Float> {
        val resolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        // The editor's aspect settings take precedence; the provider's ratio is used only when
        // none are set.
        val aspectRatio =
            editorSessionHelper.aspectSettings?.aspectRatio
                ?: aspectRatioProvider.provide()
        val size = mediaSizeResolver.resolveSize(resolution, aspectRatio)

        return mapOf(
            "x1" to params.x / size.width,
            "y1" to params.y / size.height,
            "x2" to (params.x + params.width) / size.width,
            "y2" to (params.y + params.height) / size.height,
            "scale" to params.scale,
            "rotation" to params.rotation
        )
    }

    private fun serialize(it: SerializableMusicEffectParams): Map<String, Any?> {
        // Finds the equalizer whose filter graph equals the effect's filter and stores the id of
        // that effect class; 0L when nothing matches.
        val equalizerId: Long =
            editorEffects.equalizer.firstOrNull { eq ->
                (eq.provide() as EqualizerEffect).filterGraph == it.equalizerEffectFilter
            }?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) }
                ?: 0L
        // Both sourceUri and playUri are copied, and identical Uris share one file through
        // filesCache. durationMs holds the normal-speed effect duration.
        return mapOf(
            "sourceUri" to copyFile(it.sourceUri),
            "title" to it.sourceTitle,
            "artist" to it.sourceArtist,
            "timelineIndex" to it.timelineIndex,
            "sourceDurationMs" to it.sourceDurationMs,
            "startOnSourceMs" to it.startOnSourceMs,
            "durationMs" to it.normalSpeedEffectDurationMs,
            "startOnTimelineMs" to it.startOnTimelineMs,
            "volume" to it.volume,
            "playUri" to copyFile(it.playUri),
            "equalizerId" to equalizerId,
            "type" to it.type.name.lowercase(),
        )
    }

    /**
     * The sticker image is copied, and "order" holds the effect's creation timestamp.
     */
    private fun serialize(params: SerializableObjectEffectParams.Sticker) = mapOf(
        "sourceUri" to copyFile(params.uri),
        "startOnTimelineMs" to params.startOnTimelineMs,
        "durationMs" to params.effectDurationMs,
        "coordinates" to serialize(params.coordinatesParams),
        "order" to params.creationTimestampMs
    )

    /**
     * sourceUri here is the text's bitmap Uri, copied like any media file; appearance and
     * coordinates are nested as maps.
     */
    private fun serialize(params: SerializableObjectEffectParams.Text) = mapOf(
        "sourceUri" to copyFile(params.bitmapUri),
        "startOnTimelineMs" to params.startOnTimelineMs,
        "durationMs" to params.effectDurationMs,
        "appearanceParams" to serialize(params.appearanceParams),
        "coordinates" to serialize(params.coordinatesParams),
        "order" to params.creationTimestampMs
    )

    // Resolves the effect id by effect type; types without an id give an empty map
    private fun serialize(params: SerializableTimedEffectParams) = when (params.type) {
        // Types 1, 8 and 3 look up an effect by class simple name in the visual, transition and
        // time lists respectively; if none matches, the result is null and then an empty map.
        1 -> editorEffects.visual.find { it.clazz.simpleName == params.drawableClassName }
            ?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) }
        8 -> editorEffects.transitions.find { it.clazz.simpleName == params.drawableClassName }
            ?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) }
        3 -> editorEffects.time.find { it.clazz.simpleName == params.drawableClassName }
            ?.let { VideoEffectsHelper.getIdByEffectClass(it.clazz) }
        4 -> EDITOR_MASK_EFFECT_ID
        else -> null
    }?.let {
        // "info" keeps only the last path segment of additionalInfo, e.g. a/b/lut.png gives
        // lut.png; a string with no path segment is stored as it is.
        val uri = Uri.parse(params.additionalInfo)
        mapOf(
            "startOnTimelineMs" to params.startOnTimelineMs,
            "durationMs" to params.effectDurationMs,
            "id" to it,
            "info" to (uri.lastPathSegment ?: params.additionalInfo)
        )
    } ?: mapOf()

    /**
     * Color resources are resolved to ARGB ints with ContextCompat.getColor, so the export holds
     * colors rather than resource ids. typefaceIndex is stored as a string, and textSegments is
     * wrapped in a JSONArray.
     */
    private fun serialize(appearance: JallaLioAppearanceParams) = mapOf(
        "text" to appearance.text,
        "alignmentType" to appearance.alignmentType,
        "typefaceIndex" to appearance.typefaceIndex.toString(),
        "isTextFillBackground" to appearance.isTextFillBackground,
        "foregroundColor" to ContextCompat.getColor(context, appearance.foregroundColorRes),
        "backgroundColor" to ContextCompat.getColor(context, appearance.backgroundColorRes),
        "textFontName" to appearance.textFontName,
        "isCaptionEffect" to appearance.isCaptionEffect,
        "link" to appearance.link,
        "textStyleId" to appearance.textStyleId,
        "textFontSize" to appearance.textFontSize,
        "textSegments" to JSONArray(appearance.textSegments)
    )

    /**
     * Reads one snapshot of effects.value; text and sticker effects are split out of the same
     * objectEffects list by subclass.
     */
    private fun serialize(editorSession: EditorSession): Map<String, Any?> =
        editorSession.effects.value.let { sessionJson ->
            mapOf(
                "volume" to sessionJson.videoVolume,
                "color" to sessionJson.color?.title?.lowercase(),
                "musicEffects" to sessionJson.musicEffects.map { serialize(it) },
                // Visual effects of type 6 are left out of the export
                "visualEffects" to sessionJson.visualEffects.filter {
                    // Remaining effects whose type yields no id still appear in the list, as empty
                    // maps.
                    it.type != 6
                }.map { serialize(it) },
                "textEffects" to sessionJson.objectEffects.filterIsInstance<SerializableObjectEffectParams.Text>()
                    .map { serialize(it) },
                "stickerEffects" to sessionJson.objectEffects.filterIsInstance<SerializableObjectEffectParams.Sticker>()
                    .map { serialize(it) }
            )
        }

    /**
     * Each transition class name becomes its effect id, or 0L when not found. The aspect is 0.0
     * for Original or a missing ratio, otherwise the ratio's aspect value.
     */
    private fun serialize(videoTrimmerSession: VideoTrimmerSession) = mapOf(
        "transitions" to videoTrimmerSession.transitions.value.map {
            (editorEffects.transitions.find { trans ->
                trans.clazz.simpleName == it
            }?.let { res -> VideoEffectsHelper.getIdByEffectClass(res.clazz) } ?: 0L)
        },
        "aspect" to (videoTrimmerSession.aspect.value
            .takeIf { x -> x !is EditorAspectSettings.Original }?.aspectRatio?.aspect
            ?: 0.0)
    )

    /**
     * The records list is added to whichever type-specific map is built, so every session carries
     * its video records.
     */
    private fun serialize(session: Session): JSONObject {
        val records = mapOf(
            "records" to session.videoRecords.map {
                serialize(it)
            }
        )
        return JSONObject(
            when (session.type) {
                SessionType.CAMERA -> mapOf(
                    "track" to session.musicTrack?.let { serialize(it) }
                )
                // first throws NoSuchElementException when no provider of that kind is in the
                // list, and the cast throws ClassCastException when its current session has
                // another class.
                SessionType.TRIMMER -> serialize(
                    sessionProviders.first { it is VideoTrimmerSessionProvider }
                        .currentSession as VideoTrimmerSession
                )
                SessionType.EDITOR -> serialize(
                    sessionProviders.first { it is EditorSessionProvider }
                        .currentSession as EditorSession
                )
            } + records
        )
    }

    /**
     * Providers update their current session data first, so the session snapshots read below are
     * up to date.
     */
    fun serialize() {
        sessionProviders.forEach {
            it.updateCurrentSessionData()
        }
        // Building the meta already writes every referenced media file through copyFile, so the
        // meta file is the last one written.
        val meta = this.getJsonMeta()
        writeToOutput("exported_draft_meta.json") {
            // toByteArray encodes the JSON text as UTF-8.
            it.write(meta.toString().toByteArray())
        }
    }
}
