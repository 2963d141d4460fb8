/*
 * Makes mask renderers for the preview, export and cover paths. Each one wraps its own video
 * effect player, sized to the frame. Whether masks can be drawn at all is asked of the same
 * provider.
 */
package com.fenriro.sdk.ve.render

import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.params.ConsistencyMode

/**
 * Mask renderers backed by the AR effect player of [arPlayerProvider], one player per renderer.
 */
class MaskRenderFactory(
    private val arPlayerProvider: AREffectPlayerProvider,
    private val mediaSizeResolver: MediaSizeResolver,
) : IMaskRendererFactory {

    override fun supportsMaskRendering(): Boolean = arPlayerProvider.canApplyEffects()

    /**
     * Each call asks the provider for a new player of width x height and passes the mode through
     * unchanged.
     */
    override fun createMaskRenderer(width: Int, height: Int, mode: ConsistencyMode): IMaskRenderer =
        EffectPlayerMaskRenderer(arPlayerProvider.provideVideoEffectPlayer(Size(width, height)), width, height, mode)
}
