package com.fenriro.sdk.veui.domain

/**
 * Who an interaction sticker is shown to: the author editing it, or a watcher answering it.
 */
enum class InteractionRole {
    AUTHOR,
    WATCHER
}
