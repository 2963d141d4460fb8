/*
 * Supplies the AudioPlayer2 binding as an EditMusicPlayer built from the scope's context and a
 * duration extractor.
 */
package com.fenriro.sdk.ve.flow.di

import editor.music.EditMusicPlayer
import app.zenteto.AudioPlayer2
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object EditMusicPlayerDefinition : (Scope, ParametersHolder) -> AudioPlayer2 {
    override fun invoke(scope: Scope, params: ParametersHolder): AudioPlayer2 {
        // The extractor is fetched by the qualifier audioDurationExtractor rather than by its type
        // alone.
        return EditMusicPlayer(
            context = scope.get(),
            audioDurationExtractor = scope.get(named("audioDurationExtractor")),
        )
    }
}
