/*
 * Fixes the session export format to SessionExportManagerType.ZIP without consulting the scope or
 * the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.session.serializer.SessionExportManagerType
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionExportManagerTypeDefinition : Lambda<SessionExportManagerType>(2),
    Function2<Scope, ParametersHolder, SessionExportManagerType> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SessionExportManagerType {
        // Changing this constant changes the format for every injection of
        // SessionExportManagerType.
        return SessionExportManagerType.ZIP
    }
}
