package com.fenriro.sdk.core.effects

import java.nio.FloatBuffer

/**
 * Supplies the vertex data an effect is rendered with, passed to [EffectRenderer.render].
 */
interface RenderParamsProvider {

    /**
     * The data, or null when the effect draws over the whole frame.
     */
    val renderParams: FloatBuffer?
}
