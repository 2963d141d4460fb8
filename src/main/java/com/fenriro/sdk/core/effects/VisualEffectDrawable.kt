package com.fenriro.sdk.core.effects

import android.util.Size

/**
 * Effect that changes the picture, drawn by an [EffectRenderer].
 */
interface VisualEffectDrawable : EffectDrawable {

    /**
     * Key under which renderers of this effect are cached and shared.
     */
    val cacheKey: String

    val renderParamsProvider: RenderParamsProvider

    /**
     * Creates the renderer for frames of [drawSize]; needs a current GL context. Null when this
     * effect is rendered elsewhere.
     */
    fun createEffectRenderer(drawSize: Size): EffectRenderer?
}
