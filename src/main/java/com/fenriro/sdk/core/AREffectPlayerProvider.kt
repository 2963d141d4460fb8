package com.fenriro.sdk.core

import android.util.Size

/**
 * Gives the effect players used by the camera and by video processing.
 */
interface AREffectPlayerProvider {

    /**
     * @return false when the provided players only pass frames through without AR effects
     */
    fun canApplyEffects(): Boolean

    /**
     * The player shared by the camera screen.
     */
    fun provideCameraEffectPlayer(): EditorEffectPlayer

    /**
     * A player that renders video frames of the given [size].
     */
    fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer

    /**
     * Releases the camera player, the next request gets a fresh one.
     */
    fun clearCameraEffectPlayer()
}
