/*
 * Makes effect players for the camera and for videos from the AR engine's EffectPlayer. Each
 * player is wrapped in FenriroEffectPlayer with a fresh EffectConfigParser and gets maxFace. The
 * camera player is made on first request and reused until clearCameraEffectPlayer destroys it.
 * Video players are never cached, so each caller owns and must destroy the one it gets.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.effect_player.EffectPlayer

/**
 * Effect players of the AR engine, for devices and licences with face AR. The camera shares one
 * player; every video gets its own.
 */
internal class FenriroAREffectPlayerProvider(
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val maxFace: Int,
    private val utilityManager: EditorUtilityManager,
) : AREffectPlayerProvider {

    private var cameraPlayer: EditorEffectPlayer? = null

    private fun createPlayer(size: Size): EditorEffectPlayer =
        FenriroEffectPlayer(EffectPlayer(size.width, size.height, maxFace), EffectConfigParser())

    override fun canApplyEffects(): Boolean = true

    /**
     * The size is fixed when the camera player is first made, so a later change of aspect ratio
     * applies only after clearCameraEffectPlayer.
     */
    override fun provideCameraEffectPlayer(): EditorEffectPlayer =
        cameraPlayer ?: createPlayer(
            mediaSizeResolver.resolveSize(
                mediaResolutionProvider.provideOptimalCameraPreviewSize(),
                aspectRatioProvider.provide()
            )
        ).also { cameraPlayer = it }

    override fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer = createPlayer(size)

    override fun clearCameraEffectPlayer() {
        cameraPlayer?.destroy()
        cameraPlayer = null
    }
}
