package com.fenriro.sdk.ve.data

import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider

/**
 * The fixed aspects of the editor, vertical 9:16 first, which is the default.
 */
class EditorAspectProvider : AspectsProvider {

    override var availableAspects: List<AspectSettings> = listOf(
        EditorAspectSettings._9_16,
        EditorAspectSettings._4_5,
        EditorAspectSettings._16_9,
        EditorAspectSettings._4_3
    )

    override fun provide(): AspectsProvider.AspectsData = AspectsProvider.AspectsData(availableAspects)
}
