/*
 * Supplies the AR effects repository provider, wiring in the repository registered as
 * "backendArEffectsRepository" and the dispatcher registered as "ioDispatcher".
 */
package app.di

import com.fenriro.sdk.arcloud.data.source.ArEffectsRepository
import com.fenriro.sdk.arcloud.data.source.ArEffectsRepositoryProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ArEffectsRepositoryProviderFactory : (Scope, ParametersHolder) -> ArEffectsRepositoryProvider {
    /**
     * The dispatcher's type argument is inferred from the constructor parameter, and Koin's get
     * throws if no definition matches both type and qualifier.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ArEffectsRepositoryProvider =
        ArEffectsRepositoryProvider(
            scope.get<ArEffectsRepository>(named("backendArEffectsRepository")),
            scope.get(named("ioDispatcher")),
        )
}
