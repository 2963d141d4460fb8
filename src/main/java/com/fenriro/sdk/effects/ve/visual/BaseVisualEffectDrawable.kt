package com.fenriro.sdk.effects.ve.visual

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

/**
 * A full-frame shader effect. Renderers are shared between all instances of one class (the cache
 * key is the class name), so a subclass whose picture depends on its own values must override
 * [cacheKey].
 */
abstract class BaseVisualEffectDrawable : VisualEffectDrawable {

    override val name: String
        get() = javaClass.simpleName

    /**
     * 1, a visual effect.
     */
    override val type: Int
        get() = VISUAL_EFFECT_TYPE

    override val uuid: UUID = UUID.randomUUID()

    override val cacheKey: String
        get() = javaClass.name

    /**
     * No vertex data: the effect covers the whole frame.
     */
    override val renderParamsProvider: RenderParamsProvider = FullFrame

    abstract override fun createEffectRenderer(drawSize: Size): EffectRenderer

    private object FullFrame : RenderParamsProvider {
        override val renderParams = null
    }

    private companion object {
        const val VISUAL_EFFECT_TYPE = 1
    }
}
