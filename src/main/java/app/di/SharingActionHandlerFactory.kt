/*
 * Supplies the sharing action handler by wrapping the ExportFlowManager from the scope; since that
 * manager is a single, sharing acts on the same instance that runs exports.
 */
package app.di

import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import sharing.ExportSharingActionHandler

internal object SharingActionHandlerFactory : (Scope, ParametersHolder) -> SharingActionHandler {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SharingActionHandler =
        ExportSharingActionHandler(scope.get<ExportFlowManager>())
}
