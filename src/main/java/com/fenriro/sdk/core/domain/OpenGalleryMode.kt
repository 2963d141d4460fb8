package com.fenriro.sdk.core.domain

/**
 * Each value names the flow from which the gallery is opened.
 */
enum class OpenGalleryMode {
    NORMAL,
    FEATURE_BACKGROUND,
    ADD_TO_TRIMMER,

    /**
     * Variant to open gallery in the AutoCut feature.
     */
    AUTOCUT
}
