/*
 * Builds the bundle returned with a finished export, as one async job on a default-dispatcher
 * scope: the caller's input data goes under the input key, and a JSON string of analytics goes
 * under the output key. The analytics count the sources of all exported videos, take the duration
 * of the first video only, and list each video's size and each source's title, type, duration and
 * trimmed start and end in seconds.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle
import android.os.Parcelable
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.export.data.ExportBundleProvider.Keys
import com.fenriro.sdk.ve.data.VideoInfo
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import org.json.JSONObject

/**
 * Bundle with the caller's input data and the analytics of the exported videos (count, duration,
 * resolutions and sources); it reads no editor session.
 */
class SimpleExportBundleProvider : ExportBundleProvider {

    /**
     * Each call runs as one job of this scope, so callers get the bundle by awaiting the returned
     * Deferred.
     */
    private val scope = CoroutineScope(CoroutineDispatcherProvider.default)

    override fun createBundleAsync(inputData: Parcelable?, videosInfo: List<VideoInfo>): Deferred<Bundle?> =
        scope.async {
            // Sources of all videos are flattened into one list, so two videos with three sources
            // each give a count of 6.
            val sources = videosInfo.flatMap { it.sources }
            // An empty video list gives a count of 0, a duration of milli2sec(0) and empty arrays.
            val analytics = JSONObject(
                mapOf(
                    Keys.EXTRA_EXPORT_VIDEO_COUNT to sources.size,
                    Keys.EXTRA_EXPORT_VIDEO_DURATION to
                            CoreTimeUtils.milli2sec(videosInfo.firstOrNull()?.exportedVideoDurationMs ?: 0L),
                    Keys.EXTRA_EXPORT_RESOLUTIONS to videosInfo.map { it.size.toString() },
                    Keys.EXTRA_EXPORT_VIDEO_SOURCES to sources.map {
                        mapOf(
                            Keys.EXTRA_VIDEO_TITLE to it.title,
                            Keys.EXTRA_VIDEO_TYPE to it.type,
                            Keys.EXTRA_VIDEO_DURATION to it.duration,
                            Keys.EXTRA_VIDEO_START to CoreTimeUtils.milli2sec(it.startMs),
                            Keys.EXTRA_VIDEO_END to CoreTimeUtils.milli2sec(it.endMs)
                        )
                    }
                )
            )
            // The analytics travel as a single JSON string inside a nested bundle rather than as
            // separate bundle entries.
            bundleOf(
                Keys.EXTRA_EXPORT_INPUT_INFO to inputData,
                Keys.EXTRA_EXPORT_OUTPUT_INFO to bundleOf(Keys.EXTRA_EXPORT_ANALYTICS_DATA to analytics.toString())
            )
        }
}
