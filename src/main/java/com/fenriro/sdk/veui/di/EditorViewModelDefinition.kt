package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editor.EditorViewModel

import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

/**
 * Builds the editor view model from the current Koin scope and ignores the passed parameters.
 * Unqualified get() calls resolve by type. The five named qualifiers must match names registered
 * elsewhere, or resolution throws. androidContext() also throws when Koin was started without an
 * Android context.
 */
internal val EditorViewModelDefinition: Scope.(ParametersHolder) -> EditorViewModel
    get() = {
        val context = androidContext()
        EditorViewModel(
            context = context,
            editorArEffectHandler = get(),
            sessionHelper = get(),
            stickerLoader = get(),
            editorConfig = get(),
            editorEffects = get(),
            stickerKeyProvider = get(),
            maskRendererFactory = get(),
            typefaceProvider = get(),
            mediaSizeResolver = get(),
            videoPlayerProvider = get(),
            objectEffectEditorFeatureProvider = get(),
            editorEffectsRepository = get(),
            exportParamsHolder = get(),
            draftManager = get(),
            confirmationDialog = get(),
            audioTrackRandomColorGenerator = get(),
            mediaResolutionProvider = get(),
            draftConfig = get(),
            videoScaleType = get(named("editorVideoScaleType")),
            editorSessionProvider = get(),
            aspectRatioProvider = get(),
            thumbCollectorsCache = get(),
            thumbAspectRatioProvider = get(),
            popUpDialogProvider = get(named("editorBackDialog")),
            captionsProcess = get(),
            autoCutMusicHelper = get(),
            isAutoCutConfigured = get(named("autoCutConfigured")),
            advancedAudioVolumeParamsProvider = get(),
            musicDataExtractor = get(),
            audioPlayer = get(),
            audioDurationFormatter = get(named("audioDurationFormatter")),
            recommendedSoundsProvider = get(named("recommendedSoundsMusicTrackProvider")),
            trackDataValidator = get(),
            textStyles = get(),
            textRenderManager = get(),
        )
    }
