/*
 * Turns an ExportFinished analytics event into a flat attribute map, and returns an empty map for
 * any other event. The map holds the success flag, the first aspect title that can be resolved,
 * the video sizes, per-category counts of unique effects and sources, summed export time, the
 * first video's duration and the video count. SDK info is then merged in. Aspect titles are
 * resolved by matching each video's ratio against the provider's available aspects within a small
 * tolerance.
 */
package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.license.buildVideoEditorSdkInfo
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.VideoInfo
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.data.countUniqueSpeedEffects
import com.fenriro.sdk.ve.data.countUniqueVisualEffectsByType
import kotlin.math.abs

/**
 * The base converter for the [InternalAnalyticsEvent].
 */
abstract class BaseInternalAnalyticsConverter(private val aspectsProvider: AspectsProvider) :
    InternalSdkAnalytics.InternalAnalyticsEventConverter {

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> {
        return when (event) {
            is EditorInternalAnalyticsEvent.ExportFinished -> {
                // With an empty info list, the aspect is null, resolutions are empty, both
                // durations convert from 0 ms and the count is 0.
                val info = event.info

                val mapResult = mapOf(
                    KEY_EXPORT_SUCCESS to event.exportSuccess,
                    // the first known aspect title among the videos
                    KEY_ASPECT_RATIO to info.mapNotNull { getAspectTitle(it.aspectRatio) }.firstOrNull(),
                    // the list of video sizes
                    KEY_VIDEO_RESOLUTIONS to info.map { it.size.toString() }.toList(),

                    KEY_PPT_EFFECTS to buildPptEffectsUsage(info),
                    KEY_SOURCES to buildSources(info),
                    // sum of exportTaskDurationMs in the sec
                    KEY_EXPORT_DURATION to CoreTimeUtils.milli2sec(info.sumOf { it.exportTaskDurationMs }),
                    // the exported duration of the first video in the sec
                    KEY_VIDEO_DURATION to CoreTimeUtils.milli2sec(info.firstOrNull()?.exportedVideoDurationMs ?: 0L),
                    KEY_VIDEO_COUNT to info.size
                )

                // On a key clash the SDK info wins, because the right-hand map of + overrides the
                // left.
                mapResult + buildVideoEditorSdkInfo()
            }
            else -> emptyMap()
        }
    }

    /**
     * Builds the info for effects:
     * `(ppt_effects: {"visual": 1,"speed": 2,"mask": 4,"color": 5,"text": 6,"sticker": 7,"blur": 0})`.
     */
    private fun buildPptEffectsUsage(videoList: List<VideoInfo>): Map<String, Int> {
        // Each category is a count of distinct effects across all videos, selected by the type
        // code passed to countUniqueVisualEffectsByType; speed uses its own counter.
        return mapOf(
            VALUE_VISUAL to videoList.countUniqueVisualEffectsByType(1),
            VALUE_SPEED to videoList.countUniqueSpeedEffects(),
            VALUE_MASK to videoList.countUniqueVisualEffectsByType(4),
            VALUE_COLOR to videoList.countUniqueVisualEffectsByType(0),
            VALUE_TEXT to videoList.countUniqueVisualEffectsByType(7),
            VALUE_STICKER to videoList.countUniqueVisualEffectsByType(2),
            VALUE_BLUR to videoList.countUniqueVisualEffectsByType(6)
        )
    }

    /**
     * `(sources: {"camera": 1,"gallery": 2,"pip": 0,"slideshow": 4,"audio": 5})`.
     */
    private fun buildSources(videoList: List<VideoInfo>): Map<String, Int> {
        // Sources from all videos are flattened and deduplicated by title, so a title seen in
        // several videos counts once. For example, camera titles A and B in one video and A in
        // another give 2.
        return mapOf(
            VALUE_CAMERA to videoList.flatMap { it.filterSources(VideoSourceType.CAMERA) }.distinctBy { it.title }.size,
            VALUE_GALLERY to videoList.flatMap { it.filterSources(VideoSourceType.GALLERY) }.distinctBy { it.title }.size,
            VALUE_PIP to videoList.flatMap { it.filterSources(VideoSourceType.PIP) }.distinctBy { it.title }.size,

            VALUE_SLIDESHOW to videoList.flatMap {
                // Both slideshow kinds are counted together under a single key, deduplicated by
                // title across both.
                it.filterSources(VideoSourceType.SLIDESHOW, VideoSourceType.CAMERA_SLIDESHOW)
            }.distinctBy { it.title }.size,

            VALUE_AUDIO to videoList.flatMap { it.musicEffects }.distinctBy { it.sourceUri }.size
        )
    }

    private fun getAspectTitle(aspect: Double): String? {
        // Ratios are doubles, so a tolerance is used instead of equality, and the first match in
        // availableAspects order wins. For example, 1.77778 is about 2.2e-6 away from 16/9 and
        // matches it.
        val aspectSettings = aspectsProvider.availableAspects.firstOrNull {
            abs(it.aspectRatio.aspect - aspect) < ASPECT_EPS
        }

        // An unmatched ratio (null) or a settings type not listed here gives null, which the
        // caller's mapNotNull skips.
        return when (aspectSettings) {
            is EditorAspectSettings.Original -> VALUE_ASPECT_ORIGINAL
            is EditorAspectSettings._16_9 -> VALUE_ASPECT_16_9
            is EditorAspectSettings._4_3 -> VALUE_ASPECT_4_3
            is EditorAspectSettings._4_5 -> VALUE_ASPECT_4_5
            is EditorAspectSettings._9_16 -> VALUE_ASPECT_9_16
            else -> null
        }
    }

    protected companion object {
        private const val ASPECT_EPS = 1.0e-5

        private const val KEY_PPT_EFFECTS = "ppt_effects"
        private const val KEY_SOURCES = "sources"

        private const val KEY_ASPECT_RATIO = "aspect_ratio"
        private const val KEY_VIDEO_RESOLUTIONS = "video_resolutions"
        private const val KEY_EXPORT_SUCCESS = "export_success"
        private const val KEY_EXPORT_DURATION = "export_duration"
        private const val KEY_VIDEO_DURATION = "video_duration"
        private const val KEY_VIDEO_COUNT = "video_count"

        private const val VALUE_VISUAL = "visual"
        private const val VALUE_SPEED = "speed"
        private const val VALUE_MASK = "mask"
        private const val VALUE_COLOR = "color"
        private const val VALUE_TEXT = "text"
        private const val VALUE_STICKER = "sticker"
        private const val VALUE_BLUR = "blur"

        private const val VALUE_CAMERA = "camera"
        private const val VALUE_GALLERY = "gallery"
        private const val VALUE_PIP = "pip"
        private const val VALUE_SLIDESHOW = "slideshow"
        private const val VALUE_AUDIO = "audio"

        private const val VALUE_ASPECT_ORIGINAL = "original"
        private const val VALUE_ASPECT_16_9 = "16x9"
        private const val VALUE_ASPECT_4_5 = "4x5"
        private const val VALUE_ASPECT_4_3 = "4x3"
        private const val VALUE_ASPECT_9_16 = "9x16"
    }
}
