/*
 * Builds the export flow manager as a ForegroundExportFlowManager whose collaborators all come
 * from the Koin scope. Because the module registers it as a single, the handler built by
 * SharingActionHandlerFactory receives this same instance.
 */
package app.di

import android.net.Uri
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.export.data.ExportBundleProvider
import com.fenriro.sdk.export.data.ExportErrorParser
import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportSessionHelper
import com.fenriro.sdk.export.data.ForegroundExportFlowManager
import com.fenriro.sdk.export.data.PublishManager
import com.fenriro.sdk.export.internal.ExportDataProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ExportFlowManagerFactory : (Scope, ParametersHolder) -> ExportFlowManager {
    /**
     * Arguments are positional, so their order must match the constructor; the export directory is
     * resolved through the "exportDir" qualifier, the same one ExportParamsProviderFactory uses,
     * and PublishManager is the type PublishManagerFactory is registered for.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportFlowManager =
        ForegroundExportFlowManager(
            scope.get<ExportDataProvider>(),
            scope.get<ExportSessionHelper>(),
            scope.get<Uri>(named("exportDir")),
            true,
            scope.get<PublishManager>(),
            scope.get<ExportErrorParser>(),
            scope.get<ExportBundleProvider>(),
            scope.get<InternalSdkAnalytics.InternalAnalyticsEventConverter>(),
        )
}
