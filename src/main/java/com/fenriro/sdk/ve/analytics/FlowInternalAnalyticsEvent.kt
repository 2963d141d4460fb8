package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.ve.domain.EntryPoint

/**
 * Internal analytic events of the video creation flow.
 */
sealed class FlowInternalAnalyticsEvent : InternalAnalyticsEvent {

    /**
     * The video editor was opened.
     *
     * @param entryPoint the screen the flow was started with.
     */
    data class VideoEditorOpened(val entryPoint: EntryPoint) : FlowInternalAnalyticsEvent()
}
