package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.ve.data.VideoInfo

/**
 * Internal analytic events of the video editor.
 */
sealed class EditorInternalAnalyticsEvent : InternalAnalyticsEvent {

    /**
     * The event about the end of the video export.
     *
     * @param info video information list [List]<[VideoInfo]> which was exported.
     * @param exportSuccess the parameter that shows whether video export was successful.
     */
    data class ExportFinished(val info: List<VideoInfo>, val exportSuccess: Boolean) : EditorInternalAnalyticsEvent()
}
