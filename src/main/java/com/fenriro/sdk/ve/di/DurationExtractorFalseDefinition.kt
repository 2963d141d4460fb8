/*
 * Supplies a DurationExtractor constructed with false, the counterpart of the definition that
 * passes true; the parameters are ignored.
 */
package com.fenriro.sdk.ve.di

import com.fenriro.sdk.core.media.DurationExtractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object DurationExtractorFalseDefinition : Function2<Scope, ParametersHolder, DurationExtractor> {
    override fun invoke(scope: Scope, params: ParametersHolder) = DurationExtractor(false)
}
