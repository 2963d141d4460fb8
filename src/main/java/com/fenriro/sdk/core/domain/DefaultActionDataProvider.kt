/*
 * An effect player action data provider that keeps every default action for the given effect.
 */
package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

internal class DefaultActionDataProvider(
    override val effectInfo: ArEffectInfo
) : EffectPlayerActionDataProvider()
