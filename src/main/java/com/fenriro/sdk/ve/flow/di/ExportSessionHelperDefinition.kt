/*
 * Koin definition that builds the ExportSessionHelper as a FlowExportSessionHelper backed by the
 * DraftManager in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.ve.flow.session.FlowExportSessionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExportSessionHelperDefinition :
    Function2<Scope, ParametersHolder, ExportSessionHelper> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportSessionHelper {
        // DraftManager is passed positionally, and resolving it throws if none is registered.
        return FlowExportSessionHelper(scope.get<DraftManager>())
    }
}
