/*
 * Builds a TrackDataValidatorImpl around the DurationExtractor registered under the qualifier
 * audioDurationExtractor. An extractor bound under another qualifier, or under none, is not picked
 * up here.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackDataValidatorImpl
import com.fenriro.sdk.core.media.DurationExtractor
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.qualifier
import org.koin.core.scope.Scope

internal object TrackDataValidatorFactory : (Scope, ParametersHolder) -> TrackDataValidator {
    override fun invoke(scope: Scope, params: ParametersHolder) =
        TrackDataValidatorImpl(scope.get<DurationExtractor>(qualifier("audioDurationExtractor")))
}
