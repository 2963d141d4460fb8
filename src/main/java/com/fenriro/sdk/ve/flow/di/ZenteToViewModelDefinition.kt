/*
 * Builds a ZenteToViewModel for Koin and resolves all twenty-seven of its constructor arguments
 * from the scope. Four of them are selected by qualifier and the rest by type. The parameters
 * holder plays no part.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.playback.PlayerScaleType
import z4.ZenteToViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ZenteToViewModelDefinition : (Scope, ParametersHolder) -> ZenteToViewModel {
    /**
     * Each invocation constructs a new view model, so the view model's own state is not shared
     * between calls.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): ZenteToViewModel {
        // Two DurationFormatter bindings are requested under the distinct names
        // timelineDurationFormatter and musicTrimmerDurationFormatter, so the timeline and the
        // trimmer can receive different formatters, and swapping the qualifiers would swap them.
        // The music track provider and the editor scale type are likewise fetched by name.
        return ZenteToViewModel(
            context = scope.get(),
            videoPlayerProvider = scope.get(),
            maskRenderFactory = scope.get(),
            effectRepository = scope.get(),
            musicTrackProvider = scope.get(named("musicTrackProvider")),
            zenteToConfig = scope.get(),
            editMusicPlayer = scope.get(),
            musicDataExtractor = scope.get(),
            voiceRecorder = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrationManager = scope.get(),
            sessionHelper = scope.get(),
            timelineDurationFormatter = scope.get<DurationFormatter>(named("timelineDurationFormatter")),
            trimmerDurationFormatter = scope.get<DurationFormatter>(named("musicTrimmerDurationFormatter")),
            actionsProvider = scope.get(),
            trackDataValidator = scope.get(),
            draftManager = scope.get(),
            equalizer = scope.get(),
            equalizerEffectsHandler = scope.get(),
            confirmationDialogProvider = scope.get(),
            mediaResolutionProvider = scope.get(),
            playerScaleType = scope.get<PlayerScaleType>(named("editorVideoScaleType")),
            aspectRatioProvider = scope.get(),
            audioTrackHolder = scope.get(),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get(),
            pipVolumeParamsProvider = scope.get(),
        )
    }
}
