package com.fenriro.sdk.ve.flow.provider

import com.fenriro.sdk.core.data.EnabledEffectsProvider

/**
 * Enables every FX effect of the default order ([DefaultFxOrderProvider]).
 * Use your own [EnabledEffectsProvider] to offer fewer.
 */
class DefaultEnabledFxEffectsProvider : EnabledEffectsProvider {
    override fun provide(): List<String> = DefaultFxOrderProvider().provide()
}
