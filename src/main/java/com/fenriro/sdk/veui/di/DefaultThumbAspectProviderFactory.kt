/*
 * Binds ThumbAspectProvider to a DefaultThumbAspectProvider, which has no dependencies.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.DefaultThumbAspectProvider
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Neither the scope nor the parameters are read, and each call returns a fresh instance.
 */
internal val DefaultThumbAspectProviderFactory: (Scope, ParametersHolder) -> ThumbAspectProvider = { _: Scope, _: ParametersHolder ->
    DefaultThumbAspectProvider()
}
