package com.fenriro.sdk.veui.ui.widget.timeline

/**
 * [MULTI] shows the effects on their rows; [SINGLE] shows one row with the effect being applied
 * (a voice being recorded).
 */
enum class TimelineMode {
    SINGLE,
    MULTI
}
