package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.effects.ArEffectInfo

/**
 * Provider of the scanner effect. The effect itself reads the face data it needs from
 * [effectInfo]; its actions are the defaults of [EffectPlayerActionDataProvider].
 */
internal class ScannerActionDataProvider(
    override val effectInfo: ArEffectInfo
) : EffectPlayerActionDataProvider()
