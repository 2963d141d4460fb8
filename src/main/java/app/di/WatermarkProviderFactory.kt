/*
 * Supplies the watermark provider, building a new AppWatermarkProvider from the Android context on
 * each request because the module registers it as a factory.
 */
package app.di

import com.fenriro.sdk.ve.effects.watermark.WatermarkProvider
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import unnamed.AppWatermarkProvider

internal object WatermarkProviderFactory : (Scope, ParametersHolder) -> WatermarkProvider {
    /**
     * Koin's androidContext throws if Koin was started without an Android context registered.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): WatermarkProvider =
        AppWatermarkProvider(
            scope.androidContext(),
        )
}
