/*
 * Gathers export metadata from the editor session and the exported videos into one Bundle.
 * createBundleAsync runs four extractors on an IO coroutine: createExportData builds an analytics
 * JSON string, extractMusicEffects and extractTextLinks turn session entries into Parcelable
 * arrays, and extractBlurEffects turns blur rectangles into percentage-based JSON. Each extractor
 * reads sessionHelper.sessionParamsFile again on its own, so no parsed state is shared between
 * them. The per-video effect stacks in VideoInfo are matched to the session entries by UUID.
 */
package com.fenriro.sdk.ve.flow.export

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.Serialization
import com.fenriro.sdk.core.data.SessionSerializer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.effects.ve.mask.MaskDrawable
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.SessionJsonSerializer
import com.fenriro.sdk.veui.domain.SerializableObjectEffectParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import kotlin.math.hypot
import kotlin.math.max

/**
 * Extended implementation of [ExportBundleProvider] interface.
 */
class ExtendedExportBundleProvider(
    private val sessionHelper: EditorSessionHelper,
    private val sessionSerializer: SessionSerializer
) : ExportBundleProvider {

    /**
     * Every createBundleAsync call launches in this IO-dispatcher scope, so the file reads and
     * parsing stay off the caller's thread.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.IO)

    internal fun createExportData(videosInfo: List<VideoInfo>): String {
        val typedEffects =
            SessionJsonSerializer.deserializeTypedEffects(sessionHelper.sessionParamsFile)
        val editorEffects =
            typedEffects.filterIsInstance<SerializableObjectEffectParams>()

        // getOrNull keeps an empty list from throwing, and the duration then becomes 0. Only the
        // first video's exported duration is reported.
        val firstVideoInfo = videosInfo.getOrNull(0)
        val data: Map<String, Any?> = mapOf(
            "video_duration" to CoreTimeUtils.milli2sec(firstVideoInfo?.exportedVideoDurationMs ?: 0L),
            "video_resolutions" to videosInfo.map { it.size.toString() }.toList(),
            "camera_effects" to sessionSerializer.deserializeCameraEffects().toList(),
            "post_processing_effects" to videosInfo.map {
                // Effect names from all videos are flattened into one list in videosInfo order, so
                // the same effect in two videos appears twice.
                getEffectsInfo(
                    it.effects,
                    editorEffects
                )
            }.flatten().toList(),
            "video_count" to videosInfo.flatMap { it.sources }.toList().size,
            "video_sources" to videosInfo.flatMap { it.sources }.toList().map {
                mapOf(
                    "title" to it.title,
                    "type" to it.type,
                    "duration" to it.duration,
                    "startTime" to CoreTimeUtils.milli2sec(it.startMs),
                    "endTime" to CoreTimeUtils.milli2sec(it.endMs)
                )
            }
        )
        return JSONObject(data).toString()
    }

    /**
     * Produces one entry per blur that matches a video's effect by UUID. The effect must be a
     * VisualTimedEffect whose drawable uses RectParams with non-null render params, and any other
     * blur is silently skipped. The result is a JSON array string, which is "[]" when nothing
     * matches.
     */
    internal fun extractBlurEffects(videosInfo: List<VideoInfo>): String {
        val blurEffects =
            SessionJsonSerializer.deserializeBlurEffects(sessionHelper.sessionParamsFile)
        val exportBlurDataList = mutableListOf<ExportBlurData>()

        for (videoInfo in videosInfo) {
            blurEffects.forEach { serializedBlur ->
                videoInfo.effects.getEffect(serializedBlur.uuid.uuid)?.let { effect ->
                    if (effect is VisualTimedEffect) {
                        val renderParamsProvider = effect.drawable.renderParamsProvider
                        if (renderParamsProvider is RectParams && renderParamsProvider.renderParams != null) {
                            // Copy render params from the FloatBuffer into a float array
                            val byteBuffer = requireNotNull(renderParamsProvider.renderParams)

                            // get(array) advances the buffer's position, and rewind puts it back
                            // so the drawable's buffer can still be read from the start
                            // afterwards.
                            val array = FloatArray(byteBuffer.capacity())
                            byteBuffer.get(array)
                            byteBuffer.rewind()

                            // The buffer must hold at least 8 floats. Indices 0–1 and 6–7 are read
                            // as opposite corners of the rectangle.
                            val bottomLeftX = array[0]
                            val bottomLeftY = array[1]

                            val topRightX = array[6]
                            val topRightY = array[7]

                            val videoWidth = videoInfo.size.width.toFloat()
                            val videoHeight = videoInfo.size.height.toFloat()

                            val sideX = topRightX - bottomLeftX
                            val sideY = topRightY - bottomLeftY

                            // The centre is given as a percentage of each video dimension. For
                            // example, bottomLeftX 100 and topRightX 300 with width 1000 give
                            // sideX 200 and a centre of 200, so xCoordinate is 20.
                            val xCoordinate =
                                ((bottomLeftX + sideX / 2) / videoWidth) * 100
                            val yCoordinate =
                                ((bottomLeftY + sideY / 2) / videoHeight) * 100

                            val maxVideoSize = max(videoWidth, videoHeight)
                            val maxSide = max(sideX, sideY)

                            // Both shapes are normalised by the larger video dimension. With
                            // maxSide 200 and maxVideoSize 1000, a circle gives (200/1000)/2 =
                            // 0.1, which becomes 10 after the ×100 below. A square gives
                            // hypot(200, 200) ≈ 282.8, so 0.283, which becomes 28.3. Any other
                            // shape type gets 0.
                            val radius = when {
                                ObjectEffect.BlurEffect.ShapeType.isCircle(serializedBlur.type) -> (((maxSide / maxVideoSize) / 2))
                                ObjectEffect.BlurEffect.ShapeType.isSquare(serializedBlur.type) ->
                                    hypot(maxSide.toDouble(), maxSide.toDouble())
                                        .toFloat() / maxVideoSize
                                else -> 0f
                            }

                            val coordinateParams = ExportBlurData.CoordinateParams(
                                xCoordinate,
                                yCoordinate,
                                videoWidth,
                                videoHeight,
                                radius * 100
                            )
                            // The end time is the timeline start plus the effect duration, in the
                            // same millisecond units.
                            exportBlurDataList += ExportBlurData(
                                serializedBlur.uuid.toString(),
                                serializedBlur.type,
                                serializedBlur.startOnTimelineMs,
                                serializedBlur.startOnTimelineMs + serializedBlur.effectDurationMs,
                                coordinateParams
                            )
                        }
                    }
                }
            }
        }

        val jsonList = JSONArray()

        exportBlurDataList.forEach {
            jsonList.put(ExportBlurSerializer.createExportBlurDataJsonObject(it))
        }

        return jsonList.toString()
    }

    /**
     * Maps each music entry in the session one-to-one, keeping its title, type and source URI.
     */
    internal fun extractMusicEffects(): List<MusicEffectExportData> {
        return SessionJsonSerializer
            .deserializeMusicEffects(sessionHelper.sessionParamsFile)
            .map {
                MusicEffectExportData(it.sourceTitle, it.type, it.sourceUri)
            }
    }

    /**
     * Only text effects that have a non-null link are exported, each with its text and time span
     * on the timeline.
     */
    internal fun extractTextLinks(): List<TextLinkData> {
        return SessionJsonSerializer
            .deserializeEditorEffects(sessionHelper.sessionParamsFile)
            .objectEffects
            .asSequence()
            .filterIsInstance<SerializableObjectEffectParams.Text>()
            .filter { it.appearanceParams.link != null }
            .map { textEffect ->
                val startTimeMs = textEffect.startOnTimelineMs
                val endTimeMs = startTimeMs + textEffect.effectDurationMs
                TextLinkData(textEffect.appearanceParams.text,
                    textEffect.appearanceParams.link ?: "",
                    startTimeMs, endTimeMs)
            }
            .toList()
    }

    /**
     * Walks the visual stack and then the speed stack, chooses a naming routine from the
     * drawable's integer type, and keeps only the non-null results. Types 0 and 4 cast the effect
     * without checking, so a non-VisualTimedEffect with those types throws a ClassCastException.
     */
    private fun getEffectsInfo(
        effects: Effects,
        editorEffects: List<SerializableObjectEffectParams>
    ): List<String> {
        val effectsInfo: MutableList<String> = mutableListOf()

        (effects.visualStack + effects.speedStack).forEach { effect ->
            val effectName = when (effect.drawable.type) {
                // lut effect
                0 -> {
                    val cacheKey =
                        (effect as VisualTimedEffect).drawable.cacheKey
                    // The LUT name is the cache key's file name without its extension, so a key of
                    // "/cache/warm.png" yields "warm".
                    val file = File(cacheKey)
                    Serialization.prepareLutEffect(file.nameWithoutExtension)
                }
                // fx effect
                1 -> {
                    // Drawables are looked up by simple class name. A class with no resource id
                    // yields null, and the effect is left out.
                    val effectId = VideoEffectsHelper.getResIdByEffectClass(
                        effect.drawable.javaClass.simpleName
                    )
                    // skip unknown custom fx
                    effectId?.run { Serialization.prepareFxEffect(effectId) }
                }
                // time effect
                3 -> {
                    val effectId = VideoEffectsHelper.getResIdByEffectClass(
                        effect.drawable.javaClass.simpleName
                    )
                    // skip unknown custom time effects
                    effectId?.run { Serialization.prepareTimeEffect(effectId) }
                }
                // mask effect
                4 -> {
                    getName(
                        (effect as VisualTimedEffect).drawable as MaskDrawable
                    )
                }
                // transition effect
                8 -> {
                    val effectId = VideoEffectsHelper.getResIdByEffectClass(
                        effect.drawable.javaClass.simpleName
                    )
                    // skip unknown custom transitions
                    effectId?.run { Serialization.prepareTransitionEffect(effectId) }
                }
                // object effects described in the editor session
                2, 7, 10 -> {
                    // Takes the first session entry whose UUID matches the drawable. Text entries
                    // contribute their text and stickers their title, while no match or any other
                    // kind yields null.
                    val editorEffect = editorEffects.firstOrNull { editorEffect ->
                        editorEffect.uuid.uuid == effect.drawable.uuid
                    }
                    when (editorEffect) {
                        is SerializableObjectEffectParams.Text ->
                            Serialization.prepareTextEffect(editorEffect.appearanceParams.text)
                        is SerializableObjectEffectParams.Sticker ->
                            Serialization.prepareStickerEffect(editorEffect.title)
                        else -> null
                    }
                }
                else -> null
            }
            // Null names come from unknown or unmatched effects and are dropped here.
            effectName?.run { effectsInfo.add(this) }
        }
        return effectsInfo
    }

    private fun getName(maskDrawable: MaskDrawable): String {
        // A null URI or a URI without a path segment passes an empty string to prepareMaskEffect.
        val file = maskDrawable.effectUri?.lastPathSegment.orEmpty()
        return Serialization.prepareMaskEffect(file)
    }

    /**
     * The result Bundle holds inputData unchanged under "export_input" and a nested Bundle under
     * "export_output" with the four keys below. If any extractor throws, the Deferred completes
     * with that exception.
     */
    override fun createBundleAsync(
        inputData: Parcelable?,
        videosInfo: List<VideoInfo>
    ): Deferred<Bundle> {
        return scope.async {
            val extra = Bundle()
            extra.putString(EXPORT_ANALYTICS_KEY, createExportData(videosInfo))
            extra.putParcelableArray(EXPORT_MUSIC_KEY, extractMusicEffects().toTypedArray())
            extra.putString(EXPORT_PIXELATE_KEY, extractBlurEffects(videosInfo))
            extra.putParcelableArray(EXPORT_LINKS_KEY, extractTextLinks().toTypedArray())
            return@async bundleOf(
                "export_input" to inputData,
                "export_output" to extra
            )
        }
    }

    /**
     * These key names are used inside the nested "export_output" bundle, not in the top-level
     * bundle.
     */
    companion object {
        // keys to put into export bundle
        private const val EXPORT_ANALYTICS_KEY = "analytics"
        private const val EXPORT_MUSIC_KEY = "audio"
        private const val EXPORT_PIXELATE_KEY = "pixelate"
        private const val EXPORT_LINKS_KEY = "links"
    }
}
