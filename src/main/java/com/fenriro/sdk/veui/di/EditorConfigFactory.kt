/*
 * Creates a default EditorConfig with no constructor arguments, ignoring the scope and the
 * parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val EditorConfigFactory = { _: Scope, _: ParametersHolder ->
    EditorConfig()
}
