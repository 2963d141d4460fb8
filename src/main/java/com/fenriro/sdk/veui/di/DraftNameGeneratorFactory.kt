/*
 * Creates a DraftNameGenerator and ignores both the scope and the parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.DraftNameGenerator
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val DraftNameGeneratorFactory = { _: Scope, _: ParametersHolder ->
    DraftNameGenerator()
}
