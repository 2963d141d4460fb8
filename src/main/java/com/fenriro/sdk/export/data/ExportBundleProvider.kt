/*
 * Declares the keys used in the export bundle and an asynchronous factory that builds this bundle
 * from optional input data and the info of the exported videos.
 */
package com.fenriro.sdk.export.data

import android.os.Bundle
import android.os.Parcelable
import com.fenriro.sdk.ve.data.VideoInfo
import kotlinx.coroutines.Deferred

interface ExportBundleProvider {

    object Keys {
        const val EXTRA_EXPORT_EFFECTS = "post_processing_effects"
        const val EXTRA_CAMERA_EFFECTS = "camera_effects"
        const val EXTRA_EXPORT_VIDEO_SOURCES = "video_sources"
        const val EXTRA_EXPORT_VIDEO_COUNT = "video_count"
        const val EXTRA_EXPORT_VIDEO_DURATION = "video_duration"
        const val EXTRA_EXPORT_RESOLUTIONS = "video_resolutions"
        const val EXTRA_EXPORT_ANALYTICS_DATA = "analytics"
        const val EXTRA_EXPORT_INPUT_INFO = "export_input"
        const val EXTRA_EXPORT_OUTPUT_INFO = "export_output"
        const val EXTRA_VIDEO_TITLE = "title"
        const val EXTRA_VIDEO_TYPE = "type"
        const val EXTRA_VIDEO_DURATION = "duration"
        const val EXTRA_VIDEO_START = "startTime"
        const val EXTRA_VIDEO_END = "endTime"
    }

    /**
     * Returns a Deferred, so callers must await the bundle. Both the input data and the resulting
     * bundle may be null.
     */
    fun createBundleAsync(inputData: Parcelable?, videosInfo: List<VideoInfo>): Deferred<Bundle?>
}
