/*
 * Koin factory that builds MusicDataExtractor as MusicDataExtractorImpl from the Context in the
 * scope and the DurationExtractor registered under "audioDurationExtractor".
 */
package com.fenriro.sdk.ve.flow.di

import android.content.Context
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.media.DurationExtractor
import com.fenriro.sdk.ve.flow.music.MusicDataExtractorImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object MusicDataExtractorFactory : Function2<Scope, ParametersHolder, MusicDataExtractor> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): MusicDataExtractor {
        // The qualifier selects the audio extractor, not the "videoDurationExtractor" used for
        // camera sessions. A name that matches no registration fails resolution.
        return MusicDataExtractorImpl(
            scope.get<Context>(),
            scope.get<DurationExtractor>(named("audioDurationExtractor"))
        )
    }
}
