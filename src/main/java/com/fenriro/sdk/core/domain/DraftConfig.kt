package com.fenriro.sdk.core.domain

/**
 * How the editor treats drafts when the user leaves it.
 */
enum class DraftConfig {
    /**
     * Asks whether to save the draft when the user leaves without exporting.
     */
    ENABLED_ASK_IF_SAVE_NOT_EXPORT,

    /**
     * Always asks whether to save the draft.
     */
    ENABLED_ASK_TO_SAVE,

    /**
     * Saves the draft without asking.
     */
    ENABLED_SAVE_BY_DEFAULT,

    /**
     * Drafts are not saved.
     */
    DISABLED
}
