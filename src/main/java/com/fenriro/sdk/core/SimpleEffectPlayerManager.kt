/*
 * Supplies effect players that never apply effects: one shared camera player sized from the
 * optimal preview size and aspect ratio, and a new player for each requested video size.
 */
package com.fenriro.sdk.core

import android.util.Size
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.SimpleEffectPlayer

class SimpleEffectPlayerManager(
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
) : AREffectPlayerProvider {

    /**
     * Built on the first camera request; NONE mode adds no synchronization to that first
     * initialization.
     */
    private val noEffectsPlayerInstance by lazy(LazyThreadSafetyMode.NONE) {
        SimpleEffectPlayer(
            mediaSizeResolver.resolveSize(
                mediaResolutionProvider.provideOptimalCameraPreviewSize(),
                aspectRatioProvider.provide()
            )
        )
    }

    override fun canApplyEffects(): Boolean = false

    override fun provideCameraEffectPlayer(): EditorEffectPlayer {
        return noEffectsPlayerInstance
    }

    override fun provideVideoEffectPlayer(size: Size) = SimpleEffectPlayer(size)

    /**
     * The shared camera player is kept, so later requests return the same instance.
     */
    override fun clearCameraEffectPlayer() {
        // ignore
    }
}
