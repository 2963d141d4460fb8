/*
 * Assembles the main editor view model by passing the Android context plus a long list of
 * collaborators resolved from the Koin scope. Several arguments come from named bindings, such as
 * the scale type, the back dialog, the audio duration formatter, the recommended-sounds track
 * provider and the autoCutConfigured value. Renaming any of those qualifiers in one place but not
 * the other breaks their lookup.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.EditorViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * The context is read once into a local before construction. All lookups happen when this lambda
 * runs, so any missing binding makes Koin throw while the view model is being built.
 */
internal val EditorViewModelDefinition: Scope.(ParametersHolder) -> EditorViewModel
    get() = {
        val context = androidContext()
        EditorViewModel(
            context = context,
            arEffectHandler = get(),
            sessionHelper = get(),
            stickerLoader = get(),
            editorConfig = get(),
            editorEffects = get(),
            stickerKeyProvider = get(),
            maskRenderFactory = get(),
            typefaceProvider = get(),
            mediaSizeResolver = get(),
            videoPlayerProvider = get(),
            objectEffectEditorFeatureProvider = get(),
            effectsRepository = get(),
            exportParamsHolder = get(),
            draftManager = get(),
            confirmationDialogProvider = get(),
            colorGenerator = get(),
            mediaResolutionProvider = get(),
            draftConfig = get(),
            playerScaleType = get(named("editorVideoScaleType")),
            sessionProvider = get(),
            aspectRatioProvider = get(),
            thumbCollectorsCache = get(),
            thumbAspectProvider = get(),
            backDialogProvider = get(named("editorBackDialog")),
            captionsProcess = get(),
            autoCutMusicHelper = get(),
            autoCutConfigured = get(named("autoCutConfigured")),
            advancedAudioVolumeParamsProvider = get(),
            musicDataExtractor = get(),
            audioPlayer = get(),
            durationFormatter = get(named("audioDurationFormatter")),
            musicTrackProvider = get(named("recommendedSoundsMusicTrackProvider")),
            trackDataValidator = get(),
            textStyles = get(),
            textRenderManager = get(),
        )
    }
