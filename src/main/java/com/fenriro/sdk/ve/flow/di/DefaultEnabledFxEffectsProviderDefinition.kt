package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.core.data.EnabledEffectsProvider
import com.fenriro.sdk.ve.flow.provider.DefaultEnabledFxEffectsProvider
import kc.p_2

/**
 * Returns a new DefaultEnabledFxEffectsProvider on each call; scope and params are never read.
 */
internal object DefaultEnabledFxEffectsProviderDefinition : p_2<a_2, xg.a_2, EnabledEffectsProvider> {
    override fun invoke(scope: a_2, params: xg.a_2): EnabledEffectsProvider {
        return DefaultEnabledFxEffectsProvider()
    }
}
