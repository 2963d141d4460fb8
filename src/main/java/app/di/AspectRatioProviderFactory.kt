/*
 * Supplies an aspect ratio provider that reports the same fixed ratio whatever the scope or
 * parameters hold.
 */
package app.di

import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.domain.AspectRatioProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AspectRatioProviderFactory : (Scope, ParametersHolder) -> AspectRatioProvider {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AspectRatioProvider =
        FixedAspectRatioProvider()

    private class FixedAspectRatioProvider : AspectRatioProvider {
        // The 9.0 literal makes this a Double division giving 0.5625, where integer 9 / 16 would
        // truncate to 0; each call builds a new AspectRatio.
        override fun provide(): AspectRatio = AspectRatio(9.0 / 16)
    }
}
