/*
 * Supplies a fresh TrackContentFeatureProvider bound to its own concrete type with no qualifier,
 * apart from the named ContentFeatureProvider binding.
 */
package app.di

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope
import tracks.TrackContentFeatureProvider

internal object PlainInstanceFactory : (Scope, ParametersHolder) -> TrackContentFeatureProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TrackContentFeatureProvider =
        TrackContentFeatureProvider()
}
