package com.fenriro.sdk.export.data

/**
 * Why an export was stopped: the user cancelled it, or the screen was interrupted (the user is
 * asked to start it again).
 */
enum class ExportStopReason {
    INTERRUPT,
    CANCEL,
}
