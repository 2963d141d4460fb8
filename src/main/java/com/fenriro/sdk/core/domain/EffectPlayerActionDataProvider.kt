package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Provides action data for [effectInfo].
 * The class provides free functions for less configuration work in most cases.
 * Every function is optional to override.
 */
abstract class EffectPlayerActionDataProvider {

    /**
     * The effect info for which the action data is provided.
     */
    abstract val effectInfo: ArEffectInfo

    /**
     * Provides action data to be called on effect activation.
     */
    open fun doOnActivate(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String?> =
        listOf("stopMusic()", "hideInteractive()")

    /**
     * Provides action data to be called on effect applying.
     */
    open fun doAction(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String?> =
        listOf()

    /**
     * Provides action data to be called on effect start recording.
     */
    open fun doOnStartRecording(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String?> =
        listOf()

    /**
     * Provides action data to be called on effect stop recording.
     */
    open fun doOnStopRecording(params: ArEffectActionParams = ArEffectActionParams.Empty): List<String?> =
        listOf()
}
