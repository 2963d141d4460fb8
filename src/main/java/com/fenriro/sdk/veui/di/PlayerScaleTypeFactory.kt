/*
 * Fixes the player scale type to FIT_SCREEN_HEIGHT for injection; the value does not depend on the
 * scope or parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.playback.PlayerScaleType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PlayerScaleTypeFactory : (Scope, ParametersHolder) -> PlayerScaleType {
    override fun invoke(scope: Scope, params: ParametersHolder): PlayerScaleType = PlayerScaleType.FIT_SCREEN_HEIGHT
}
