/*
 * Rebuilds an editing session from an exported draft. It reads the meta JSON through the injected
 * readFile callback, copies each referenced media file into the session's storage folders,
 * validates audio and video, and writes the rebuilt parameters to the session params file through
 * SessionJsonSerializer. deserialize is the only public entry: it writes the entry point, then
 * handles the camera, trimmer and editor sections in that order, and each section is optional. The
 * instance keeps two pieces of state across these steps: a cache from draft file name to copied
 * Uri, and the aspect ratio of the first valid video, which the trimmer step falls back on. Audio
 * or video that fails validation is deleted and dropped instead of failing the restore, while
 * missing required JSON fields throw JSONException, except in the visual effects list, which falls
 * back to empty.
 */
package com.fenriro.sdk.ve.flow.session.serializer

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Log
import android.webkit.URLUtil
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.arcloud.data.source.model.EffectsLoadingResult
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaSessionStorageProvider
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.data.SessionType
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.domain.SerializableCameraTrackParams
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.ext.getBooleanOrNull
import com.fenriro.sdk.core.ext.getFloat
import com.fenriro.sdk.core.ext.getFloatOrNull
import com.fenriro.sdk.core.ext.getIntArray
import com.fenriro.sdk.core.ext.getJSONArrayOrNull
import com.fenriro.sdk.core.ext.getLongOrNull
import com.fenriro.sdk.core.ext.getStringOrNull
import com.fenriro.sdk.core.media.VideoDetails
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.SerializableAutoCutEffectsParams
import com.fenriro.sdk.veui.domain.SerializableColorParams
import com.fenriro.sdk.veui.domain.SerializableMusicEffectParams
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.SerializableTimedEffectParams
import com.fenriro.sdk.veui.domain.SerializableVideoParams
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.jallalio.JallaLioAppearanceParams
import com.fenriro.sdk.veui.ui.JallaLioColorProvider
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.util.UUID
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Class to restore the session from the dedicated serialized file.
 */
class SessionDeserializer(
        private val context: Context,
        private val editorSessionHelper: EditorSessionHelper,
        private val storageProvider: MediaSessionStorageProvider,
        private val editorEffects: EditorEffects,
        private val mediaSizeResolver: MediaSizeResolver,
        private val mediaResolutionProvider: MediaResolutionProvider,
        private val aspectRatioProvider: AspectRatioProvider,
        private val colorProvider: JallaLioColorProvider,
        private val arEffectsRepository: ArEffectsRepository,
        private val trackValidator: TrackDataValidator,
        private val videoValidator: MediaDataGalleryValidator,
        private val readFile: (name: String, block: (inputStream: InputStream) -> Unit) -> Unit,
) {
    /**
     * Zero means no video aspect ratio is known yet. It is filled once, from the first video
     * record that passes validation, and then kept for the life of this instance, so reusing the
     * instance keeps the first draft's value.
     */
    private var firstVideoAspectRatio = 0.0
    /**
     * Maps a draft file name to the Uri of its copy. It is keyed on the name alone, so a repeated
     * name returns the first copy even when a different target directory is asked for.
     */
    private val filesCache = mutableMapOf<String, Uri>()

    private fun calculateFirstVideoAspectRatio(uri: Uri) {
        // Only the first successful lookup sticks. If the metadata retriever yields null, the
        // value stays 0.0 and the next validated video gets a chance.
        if (firstVideoAspectRatio == 0.0)
            firstVideoAspectRatio = FileMetadataRetriever.getForUri(uri)?.aspectRatio ?: 0.0
    }

    /**
     * Read file specified by name [name] into [fileDir] and return its [Uri]
     */
    private fun copyFile(name: String, fileDir: File): Uri {
        // A hit skips both the path check and the copy, so a draft file referenced by several
        // effects is copied only once.
        val cachedFile = filesCache[name]
        if (cachedFile != null) return cachedFile
        // The target path is checked before anything is written, so a name such as ../x never
        // creates a file outside fileDir.
        val file = resolveInside(fileDir, name)
        // The output stream stays open while readFile streams the draft entry into it, and use
        // closes it even if readFile throws.
        file.outputStream().use { os ->
            readFile(name) { inputStream ->
                inputStream.copyTo(os)
            }
        }
        // The Uri is cached only after the copy finished without an exception.
        return Uri.fromFile(file).also {
            filesCache[name] = it
        }
    }

    /**
     * Resolves name under fileDir and throws IOException unless the canonical result lies inside
     * it; canonical paths resolve .. segments and symbolic links before the comparison.
     */
    private fun resolveInside(fileDir: File, name: String): File {
        val file = File(fileDir, name)
        val basePath = fileDir.canonicalPath
        // The trailing separator keeps a sibling folder from passing as inside: without it,
        // /data/app2/x would start with /data/app and be accepted for base /data/app.
        val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
        if (!file.canonicalPath.startsWith(prefix)) {
            throw IOException("Invalid file name: $name")
        }
        return file
    }

    /**
     * Each record goes through deserializeVideoRecord, which copies and validates its media and
     * may set firstVideoAspectRatio for the later trimmer step.
     */
    private fun deserializeCamera(cameraJson: JSONObject) {
        val file = editorSessionHelper.sessionParamsFile
        val recordsJsonArray = cameraJson.getJSONArray("records")
        val records = mutableListOf<VideoRecordRange?>()
        for (recordIndex in 0 until recordsJsonArray.length()) {
            val record = recordsJsonArray.getJSONObject(recordIndex)
            records.add(deserializeVideoRecord(record))
        }

        val trackParams = cameraJson.optJSONObject("track")?.let {
            deserializeCameraTrack(trackJson = it)
        }

        // trackParams is null when there is no track object or when its audio failed validation.
        SessionJsonSerializer.serialize(file, trackParams)
    }

    /**
     * Copies and validates the track audio into the audio directory. On rejection the copy is
     * removed and null is returned, so the session restores without a camera track.
     */
    private fun deserializeCameraTrack(trackJson: JSONObject): SerializableCameraTrackParams? {
        // audioSourceUri
        val playUri = trackJson.getString("sourceUri")

        // copy file
        val copiedUri = copyFile(
                name = playUri,
                fileDir = storageProvider.audioDir
        )

        // check that source file exists/can access and mb audio format validation
        if (trackValidator.validateByUri(copiedUri, 0) != TrackDataValidationResult.ACCEPTABLE) {
            copiedUri.toFile().delete() // delete wrong saved file
            return null // now just not set data
        }

        val id = UUID.randomUUID() // can be random after deserialize
        val title = trackJson.getString("title")
        val artist = trackJson.getStringOrNull("artist")
        // The start on the audio comes from startOnSourceMs, and startPlayOnVideoMs is read from
        // the key effectDurationMs.
        val startCutOnAudioMs = trackJson.getLong("startOnSourceMs")
        val startPlayOnVideoMs = trackJson.getLong("effectDurationMs")

        return SerializableCameraTrackParams(
                id,
                copiedUri,
                title,
                artist,
                startCutOnAudioMs,
                startPlayOnVideoMs
        )
    }

    /**
     * Writes the editor video list first, then gathers music, text, sticker and visual effects and
     * writes them together. It suspends while the AR effects repository is queried and while
     * remote masks are downloaded.
     */
    private suspend fun deserializeEditor(editorJson: JSONObject) {
        val file = editorSessionHelper.sessionParamsFile

        // serialize editor videoData
        val videoRecordsJson = editorJson.getJSONArray("records")
        // Records whose media fails validation are dropped, and the editor session carries no
        // transitions.
        val videoParam: SerializableVideoParams = (0 until videoRecordsJson.length()).mapNotNull { videoRecordIndex ->
            val videoRecordJson = videoRecordsJson.getJSONObject(videoRecordIndex)
            deserializeVideoRecord(videoRecordJson)?.toSerializableData()
        }.let { SerializableVideoParams(it, emptyList()) }

        SessionJsonSerializer.serializeEditorSession(file, videoParam)

        // map music effects
        val musicEffectsArr = editorJson.getJSONArray("musicEffects")
        // mapNotNull drops music effects whose audio copies were rejected.
        val musicEffects = (0 until musicEffectsArr.length()).mapNotNull {
            deserializeMusicEffect(musicEffectsArr.getJSONObject(it))
        }

        // map text effects
        val textEffectsArr = editorJson.getJSONArray("textEffects")
        // timelineIndex is the position within each list, so texts and stickers both count from 0.
        // The reset before the stickers is what restarts the count.
        var index = 0
        val textEffects = (0 until textEffectsArr.length()).map {
            deserializeTextEffect(textEffectsArr.getJSONObject(it), index++)
        }

        // map sticker effects
        index = 0
        val stickerEffectsArr = editorJson.getJSONArray("stickerEffects")
        val stickerEffects = (0 until stickerEffectsArr.length()).map {
            deserializeStickerEffect(stickerEffectsArr.getJSONObject(it), index++)
        }

        // A failed load is treated as an empty catalog. In that case any mask effect in the draft
        // throws IOException from deserializeTimedEffect.
        val availableEffects = arEffectsRepository.getEffects().let {
            if (it is EffectsLoadingResult.Success) return@let it
            // else return empty success means empty local cloud effects
            return@let EffectsLoadingResult.Success(emptyList<ArEffect>())
        }

        // map visual effects
        val visualEffects: List<SerializableTimedEffectParams> = try {
            // Only JSONException is caught here. The IOException thrown for a missing or
            // undownloadable mask escapes and ends the editor step after the editor video list was
            // already written.
            val visualsArr = editorJson.getJSONArray("visualEffects")
            (0 until visualsArr.length()).map {
                deserializeTimedEffect(visualsArr.getJSONObject(it), availableEffects.data)
            }
        } catch (e: JSONException) {
            Log.w(TAG, "Can't parse effect JSON", e)
            emptyList()
        }

        SessionJsonSerializer.serializeEditorEffects(file) {
            // color is optional, while volume is required and becomes the additional source
            // volume. The video volume is restored as 1 regardless of the draft, and texts precede
            // stickers in the combined object list.
            val textColor = editorJson.getStringOrNull("color")?.let { SerializableColorParams(it) }
            val musicVolume = editorJson.getFloat("volume")
            val videoVolume = 1f
            SessionJsonSerializer.SerializedEditorEffects(
                    color = textColor,
                    additionalSourceVolume = musicVolume,
                    videoVolume = videoVolume,
                    musicEffects = musicEffects,
                    objectEffects = textEffects + stickerEffects,
                    visualEffects = visualEffects,
                    autoCutEffects = SerializableAutoCutEffectsParams()
            )
        }
    }

    /**
     * x1, y1, x2 and y2 are fractions of the frame, scaled to the editor size for the current
     * aspect ratio. For example, with a 720x1280 size, x1=0.25 and x2=0.75 give x=180 and
     * width=360. The size is recomputed on each call, so it follows aspectSettings as they are at
     * that moment.
     */
    private fun deserializeEffectCoordinates(effectCoordinatesJson: JSONObject): ObjectEffectCoordinatesParams {
        val videoResolution = mediaResolutionProvider.provideOptimalEditorVideoSize()
        val aspectSettings = editorSessionHelper.aspectSettings
        // Falls back to the provider's ratio when the session helper has no aspect settings.
        val aspectRatio = aspectSettings?.aspectRatio ?: aspectRatioProvider.provide()
        val desiredSize = mediaSizeResolver.resolveSize(videoResolution, aspectRatio)

        return ObjectEffectCoordinatesParams(
                x = effectCoordinatesJson.getFloat("x1") * desiredSize.width,
                y = effectCoordinatesJson.getFloat("y1") * desiredSize.height,
                width = (effectCoordinatesJson.getFloat("x2") - effectCoordinatesJson.getFloat("x1")) * desiredSize.width,
                height = (effectCoordinatesJson.getFloat("y2") - effectCoordinatesJson.getFloat("y1")) * desiredSize.height,
                scale = effectCoordinatesJson.getFloat("scale"),
                rotation = effectCoordinatesJson.getFloat("rotation")
        )
    }

    /**
     * Resolves the equalizer filter by matching provider class simple names against the class
     * found for equalizerId, which is 0 when absent; no match leaves the filter string null. Both
     * audio files are copied into the audio directory and validated, and if either fails, null is
     * returned.
     */
    private fun deserializeMusicEffect(musicEffectJson: JSONObject): SerializableMusicEffectParams? {
        // equalizer
        val eqId = musicEffectJson.getLongOrNull("equalizerId") ?: 0L
        val eqClass = VideoEffectsHelper.getClassByEffectId(eqId)
        val equalizerFilterString = (editorEffects
                .equalizer
                .firstOrNull {
                    (it as VideoEffectProvider<*>).clazz.simpleName == eqClass?.simpleName
                } as VideoEffectProvider<EqualizerEffect>?)?.provide()?.filterGraph

        // sourceUri
        val playUri = musicEffectJson.getString("sourceUri")

        // copy file
        val copiedSourceUri = copyFile(
                name = playUri,
                fileDir = storageProvider.audioDir
        )

        // check that source file exists/can access and mb audio format validation
        if (trackValidator.validateByUri(copiedSourceUri, 0) != TrackDataValidationResult.ACCEPTABLE) {
            copiedSourceUri.toFile().delete() // delete wrong saved file
            return null // now just not set data
        }

        // playUri
        val sourceUri = musicEffectJson.getString("playUri")

        // copy file
        val copiedPlayUri = copyFile(
                name = sourceUri,
                fileDir = storageProvider.audioDir
        )

        // check that source file exists/can access and mb audio format validation
        if (trackValidator.validateByUri(copiedPlayUri, 0) != TrackDataValidationResult.ACCEPTABLE) {
            copiedPlayUri.toFile().delete() // delete wrong saved file
            return null // now just not set data
        }

        // type must match a MusicEffectType name after uppercasing, otherwise valueOf throws
        // IllegalArgumentException. durationMs and the source copy each fill two parameters, and
        // the fade and the trailing strings are left empty.
        return SerializableMusicEffectParams(
                ParcelUuid(UUID.randomUUID()),
                copiedSourceUri,
                copiedPlayUri,
                equalizerFilterString,
                musicEffectJson.getLong("durationMs"),
                musicEffectJson.getLong("startOnSourceMs"),
                musicEffectJson.getLong("startOnTimelineMs"),
                musicEffectJson.getFloat("volume"),
                musicEffectJson.getInt("timelineIndex"),
                musicEffectJson.getString("title"),
                musicEffectJson.getLong("sourceDurationMs"),
                MusicEffectType.valueOf(musicEffectJson.getString("type").uppercase()),
                musicEffectJson.getLong("durationMs"),
                copiedSourceUri,
                musicEffectJson.getStringOrNull("artist"),
                FadeEffect.EMPTY,
                "",
                "",
                ""
        )
    }

    /**
     * Sticker images are copied into the movies directory without validation. The draft's order
     * value becomes creationTimestampMs, and the title and hiResUrl are empty.
     */
    private fun deserializeStickerEffect(stickerEffectJson: JSONObject, timelineIndex: Int): SerializableObjectEffectParams.Sticker {
        // sourceUri
        val sourceUri = stickerEffectJson.getString("sourceUri")

        // copy file
        val stickerData = copyFile(
                name = sourceUri,
                fileDir = storageProvider.moviesDir
        )

        return SerializableObjectEffectParams.Sticker(
                uuid = ParcelUuid(UUID.randomUUID()),
                coordinatesParams = deserializeEffectCoordinates(stickerEffectJson.getJSONObject("coordinates")),
                startOnTimelineMs = stickerEffectJson.getLong("startOnTimelineMs"),
                effectDurationMs = stickerEffectJson.getLong("durationMs"),
                timelineIndex = timelineIndex,
                creationTimestampMs = stickerEffectJson.getLong("order"),
                uri = stickerData,
                title = "",
                isHiRes = true,
                hiResUrl = ""
        )
    }

    /**
     * Uses the same layout as stickers, with the rendered text bitmap copied into the movies
     * directory and the text appearance rebuilt from appearanceParams.
     */
    private fun deserializeTextEffect(textEffectJson: JSONObject, timelineIndex: Int): SerializableObjectEffectParams.Text {
        return SerializableObjectEffectParams.Text(
                uuid = ParcelUuid(UUID.randomUUID()),
                coordinatesParams = deserializeEffectCoordinates(textEffectJson.getJSONObject("coordinates")),
                startOnTimelineMs = textEffectJson.getLong("startOnTimelineMs"),
                effectDurationMs = textEffectJson.getLong("durationMs"),
                timelineIndex = timelineIndex,
                creationTimestampMs = textEffectJson.getLong("order"),
                bitmapUri = copyFile(
                        name = textEffectJson.getString("sourceUri"),
                        fileDir = storageProvider.moviesDir
                ),
                appearanceParams = deserializeTextParams(textEffectJson.getJSONObject("appearanceParams"))
        )
    }

    /**
     * Colors are stored as ARGB ints and mapped back to color resources by resolving each
     * candidate in the provider's list and taking the first equal one, so two resources with the
     * same color resolve to the earlier one.
     */
    private fun deserializeTextParams(appearanceParamsJson: JSONObject): JallaLioAppearanceParams {
        val fgColorInt = appearanceParamsJson.getInt("foregroundColor")
        // An unknown foreground color falls back to the default foreground resource.
        val fgColorRes = colorProvider.textColorResourcesList.firstOrNull {
            ContextCompat.getColor(context, it) == fgColorInt
        }?: colorProvider.defaultForegroundColorResource

        val bgColorInt = appearanceParamsJson.getInt("backgroundColor")
        // An unknown background color is derived from the chosen foreground resource through
        // findColorResource.
        val bgColorRes = colorProvider.textColorResourcesList.firstOrNull {
            ContextCompat.getColor(context, it) == bgColorInt
        } ?: colorProvider.findColorResource(fgColorRes, isForForeground = true)

        // Optional fields get defaults. typefaceIndex is stored as a string, and a missing or
        // non-numeric value gives 0; a missing font name gives an empty string, a missing style
        // gives TextStyleType.None, a missing size gives 0 and missing segments give an empty
        // array.
        return JallaLioAppearanceParams(
            text = appearanceParamsJson.getString("text"),
            alignmentType = appearanceParamsJson.getInt("alignmentType"),
            typefaceIndex = appearanceParamsJson.getStringOrNull("typefaceIndex")?.toIntOrNull() ?: 0,
            isTextFillBackground = appearanceParamsJson.getBoolean("isTextFillBackground"),
            textFontName = appearanceParamsJson.getStringOrNull("textFontName") ?: "",
            isCaptionEffect = appearanceParamsJson.getBooleanOrNull("isCaptionEffect") ?: false,
            foregroundColorRes = fgColorRes,
            backgroundColorRes = bgColorRes,
            link = appearanceParamsJson.getStringOrNull("link"),
            textStyleId = appearanceParamsJson.getLongOrNull("textStyleId") ?: TextStyleType.None.id,
            textFontSize = appearanceParamsJson.getFloatOrNull("textFontSize") ?: 0f,
            textSegments = (appearanceParamsJson.getJSONArrayOrNull("textSegments")
                ?: JSONArray()).getIntArray(),
        )
    }

    /**
     * Builds the drawable class name plus extra info. For masks, the info is the mask's Uri
     * string; for other ids, it is empty, and an unknown id yields an empty class name.
     */
    private suspend fun deserializeTimedEffect(timedEffectJson: JSONObject, availableEffects: List<ArEffect>): SerializableTimedEffectParams {
        val id = timedEffectJson.getLong("id")
        val (className, uri) = when (id) {
            MASK_EFFECT_ID -> {
                // Names are compared in lowercase on both sides, so Glow and GLOW match the same
                // catalog entry.
                val effectName = timedEffectJson.getString("info").lowercase()
                // take the mask from the available effects, download it if it is remote
                val effect = availableEffects.firstOrNull {
                    it.name.lowercase() == effectName.lowercase()
                } ?: throw IOException("Cant find mask")
                // A non-network Uri from the catalog is used as it stands. A network Uri is
                // replaced by the Uri of the downloaded effect data, and any non-success result
                // throws IOException.
                val uri = if (!URLUtil.isNetworkUrl(effect.uri)) {
                    effect.uri
                } else {
                    val loadedEffect = arEffectsRepository.getEffectData(effect)
                    if (loadedEffect !is EffectsLoadingResult.Success) {
                        throw IOException("Cant download mask")
                    }
                    (loadedEffect.data as ArEffect).uri
                }

                MaskDrawable::class.java.simpleName to uri
            }
            else -> {
                // get class for deserialize
                val clazz = VideoEffectsHelper.getClassByEffectId(id)
                // return ready class and empty info
                clazz?.simpleName.orEmpty() to ""
            }
        }
        return SerializableTimedEffectParams(
                drawableClassName = className,
                startOnTimelineMs = timedEffectJson.getLong("startOnTimelineMs"),
                effectDurationMs = timedEffectJson.getLong("durationMs"),
                // effect group is chosen by the id range
                type = when {
                    // For example, id 100 gives 4, id 250 gives 3, ids 300 and 499 give 8, and ids
                    // 150 or 500 fall through to 1.
                    id == MASK_EFFECT_ID -> 4
                    id >= 200L && id < 300L -> 3
                    id >= 300L && id < 500L -> 8
                    else -> 1
                },
                additionalInfo = uri
        )
    }

    /**
     * Writes the trimmer video list with its transitions, then the aspect settings, both to the
     * session params file.
     */
    private fun deserializeTrimmer(trimmerJson: JSONObject) {
        val file = editorSessionHelper.sessionParamsFile

        // serialize trimmer videoData
        val videoParam: SerializableVideoParams = trimmerJson.getJSONArray("records").let { videoRecordsJson ->
            (0 until videoRecordsJson.length()).mapNotNull { index ->
                val videoRecordJson = videoRecordsJson.getJSONObject(index)
                deserializeVideoRecord(videoRecordJson)?.toSerializableData()
            }
        }.let { videoRecords ->
            val trimmerTransitions = trimmerJson.getJSONArray("transitions")
            // Transition ids without a known class become empty strings, so the list keeps one
            // entry per stored id.
            val transitions = (0 until trimmerTransitions.length()).map { index ->
                VideoEffectsHelper.getClassByEffectId(trimmerTransitions.getLong(index))?.simpleName.orEmpty()
            }
            SerializableVideoParams(videoRecords, transitions)
        }
        SessionJsonSerializer.serializeTrimmerSession(file, videoParam)

        // getDouble throws if aspect is missing. A zero aspect uses firstVideoAspectRatio, which
        // is set by the camera or trimmer records processed before this line and stays 0.0 if no
        // video passed validation.
        val aspectRatio = trimmerJson.getDouble("aspect").let {
            if (it != 0.0) {
                EditorAspectSettings.detectAspectSettings(it)
            } else {
                // no aspect stored, use the aspect ratio of the first video
                EditorAspectSettings.Original(AspectRatio(firstVideoAspectRatio))
            }
        }
        SessionJsonSerializer.serialize(file, aspectRatio)
    }

    /**
     * Parses one clip and copies its media into the storage folder for its source type. It deletes
     * the copy and returns null when the gallery validator does not report a valid file.
     */
    private fun deserializeVideoRecord(videoRecordJson: JSONObject): VideoRecordRange? {
        // type is uppercased before the enum lookup, so camera and CAMERA both work; an unknown
        // value throws IllegalArgumentException.
        val sourceType = VideoSourceType.valueOf(videoRecordJson.getString("type").uppercase())

        // get uri from type
        var dir = when (sourceType) {
            VideoSourceType.CAMERA, VideoSourceType.PIP -> editorSessionHelper.cameraStorage
            VideoSourceType.GALLERY -> editorSessionHelper.moviesStorage
            VideoSourceType.SLIDESHOW,
            VideoSourceType.CAMERA_SLIDESHOW -> editorSessionHelper.slideshowStorage
        }
        val videoRecordSourceUri = videoRecordJson.getString("sourceUri")

        // copy file
        val copiedUri = copyFile(
                name = videoRecordSourceUri,
                fileDir = dir
        )
        // check that source file exists/can access and mb video format validation
        if (videoValidator.getValidationResult(copiedUri) != MediaValidationResultType.VALID_FILE) {
            copiedUri.toFile().delete() // delete wrong saved file
            return null // now just not set data
        }

        // Runs only after validation, so rejected files never set the session aspect ratio.
        calculateFirstVideoAspectRatio(copiedUri)

        // speed defaults to 1, and isPIP and containsAudio default to false; the other fields are
        // required.
        return VideoRecordRange(
                durationMs = videoRecordJson.getLong("durationMs"),
                speed = videoRecordJson.optDouble("speed", 1.0).toFloat(),
                sourceUri = copiedUri,
                playFromMs = videoRecordJson.getLong("fromMs"),
                playToMs = videoRecordJson.getLong("toMs"),
                rotation = Rotation.fromAngle(videoRecordJson.getInt("rotation")),
                type = sourceType,
                pipApplied = videoRecordJson.optBoolean("isPIP", false),
                containsAudio = videoRecordJson.optBoolean("containsAudio", false)
        )
    }

    /**
     * Relies on readFile calling the block before it returns. If the block is never called, result
     * stays null and an IOException is thrown. The meta is decoded as UTF-8.
     */
    private fun readMetaJson(): JSONObject {
        var result: JSONObject? = null
        readFile("exported_draft_meta.json") { input ->
            result = JSONObject(input.readBytes().toString(Charsets.UTF_8))
        }

        return result ?: throw IOException("Cant read meta")
    }

    /**
     * Maps fields for the session params file: playFromMs and playToMs become fromPositionMs and
     * toPositionMs, and the other fields keep their names.
     */
    private fun VideoDetails.toSerializableData(): SerializableVideoParams.SerializableVideoSourceParams =
            SerializableVideoParams.SerializableVideoSourceParams(
                    sourceUri = sourceUri,
                    fromPositionMs = playFromMs,
                    toPositionMs = playToMs,
                    rotation = rotation,
                    durationMs = durationMs,
                    type = type,
                    pipApplied = pipApplied,
                    additionalAudioSourceUri = additionalAudioSourceUri,
                    containsAudio = containsAudio)

    /**
     * Order matters. The entry point is written first, camera records can set the first video
     * aspect ratio before the trimmer reads it, and the editor step runs last. Sections absent
     * from the meta are skipped, and a missing entryPoint is written as an empty string.
     */
    suspend fun deserialize() {
        // read all meta file
        val meta = readMetaJson()

        val sessionParamsFile = editorSessionHelper.sessionParamsFile
        // entryPoint
        SessionJsonSerializer.serializeEntryPoint(sessionParamsFile, meta.optString("entryPoint").uppercase())

        // Camera mode
        meta.optJSONObject(SessionType.CAMERA.name.lowercase())?.let {
            deserializeCamera(it)
        }

        // Trimmer mode
        meta.optJSONObject(SessionType.TRIMMER.name.lowercase())?.let {
            deserializeTrimmer(it)
        }

        // Editor mode
        meta.optJSONObject(SessionType.EDITOR.name.lowercase())?.let {
            deserializeEditor(it)
        }
    }

    companion object {
        private const val TAG = "SessionDeserializer"

        /**
         * Timed effects with this id are masks, resolved by name from the AR effects catalog
         * instead of by class id.
         */
        private const val MASK_EFFECT_ID = 100L
    }
}
