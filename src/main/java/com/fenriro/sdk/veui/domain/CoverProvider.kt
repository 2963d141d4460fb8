package com.fenriro.sdk.veui.domain

/**
 * Whether a cover is picked before export: [EXTENDED] opens the cover screen, [NONE] exports
 * straight away.
 */
enum class CoverProvider {
    EXTENDED,
    NONE
}
