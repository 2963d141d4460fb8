package com.fenriro.sdk.core.domain

import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Creates the [EffectPlayerActionDataProvider] that suits an AR effect.
 */
interface EffectPlayerActionDataManager {

    /**
     * @return false if the effect can not be used, e.g. the license does not include its feature
     */
    fun isEffectAvailable(effect: ArEffect): Boolean

    /**
     * Creates the provider for the effect and releases the previous one.
     */
    fun createProvider(arEffectInfo: ArEffectInfo): EffectPlayerActionDataProvider

    /**
     * Releases the current provider.
     */
    fun release()
}
