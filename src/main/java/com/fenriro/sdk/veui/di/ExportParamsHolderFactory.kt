/*
 * Creates an empty ExportParamsHolder without consulting the scope or the parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.ExportParamsHolder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ExportParamsHolderFactory = { _: Scope, _: ParametersHolder ->
    ExportParamsHolder()
}
