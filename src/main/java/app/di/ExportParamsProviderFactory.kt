/*
 * Builds the export parameters provider from the export directory, the device's optimal resolution
 * and a watermark builder.
 */
package app.di

import android.net.Uri
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.ve.effects.watermark.WatermarkBuilder
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ExportParamsProviderFactory : (Scope, ParametersHolder) -> ExportParamsProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ExportParamsProvider {
        // The hardware class is read inside invoke, and the module registers this as a factory, so
        // every request queries HardwareClassProvider afresh instead of reusing an earlier
        // resolution.
        val hardwareClass = scope.get<HardwareClassProvider>().provideHardwareClass()
        return SelfShotExportParamsProvider(
            scope.get<Uri>(named("exportDir")),
            hardwareClass.optimalResolution,
            scope.get<WatermarkBuilder>(),
        )
    }
}
