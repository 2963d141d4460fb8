/*
 * Binds ExportResultHandler to a new DefaultExportResultHandler on each invocation; the scope and
 * the parameters are not used.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.ExportResultHandler
import com.fenriro.sdk.ve.flow.export.DefaultExportResultHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ExportResultHandlerDefinition: (Scope, ParametersHolder) -> ExportResultHandler =
    { scope, params ->
        DefaultExportResultHandler()
    }
