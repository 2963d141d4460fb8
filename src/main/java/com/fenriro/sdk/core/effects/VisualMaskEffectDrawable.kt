package com.fenriro.sdk.core.effects

import android.net.Uri

/**
 * AR mask effect; it is rendered by the effect player from [effectUri].
 */
interface VisualMaskEffectDrawable : VisualEffectDrawable {
    val effectUri: Uri
}
