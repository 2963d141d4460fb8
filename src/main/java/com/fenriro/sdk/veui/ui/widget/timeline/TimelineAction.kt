package com.fenriro.sdk.veui.ui.widget.timeline

/**
 * What the user starts doing on the timeline.
 */
enum class TimelineAction {
    /** Scrolls the timeline, i.e. seeks the video. */
    SCROLL,

    /** Moves an effect along its row or to another row. */
    MOVE_EFFECT,

    /** Drags the start or the end of an effect. */
    RESIZE_EFFECT
}
