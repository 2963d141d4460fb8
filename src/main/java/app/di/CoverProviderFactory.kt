/*
 * Supplies the cover provider by returning the SDK's CoverProvider.EXTENDED constant rather than
 * building a new object.
 */
package app.di

import com.fenriro.sdk.veui.domain.CoverProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CoverProviderFactory : (Scope, ParametersHolder) -> CoverProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): CoverProvider =
        CoverProvider.EXTENDED
}
