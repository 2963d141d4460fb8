package com.fenriro.sdk.veui.data.captions

/**
 * Whether captions can be made for the videos of a draft: yes, not for these videos, or no speech
 * can be taken from them.
 */
enum class CaptionProcessingValidationType {
    AVAILABLE,
    NOT_AVAILABLE,
    NO_SPEECH
}
