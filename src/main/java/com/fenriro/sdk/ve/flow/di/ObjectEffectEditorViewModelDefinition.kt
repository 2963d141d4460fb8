/*
 * Constructs an ObjectEffectEditorViewModel for Koin by pulling each of its twenty-five
 * constructor arguments from the scope. Nothing here is built inline, and nothing comes from the
 * parameters holder.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.playback.PlayerScaleType
import objecteditor.ObjectEffectEditorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object ObjectEffectEditorViewModelDefinition : (Scope, ParametersHolder) -> ObjectEffectEditorViewModel {
    /**
     * Each call returns a new view model. If any one of the arguments has no matching binding,
     * Koin fails at resolution time, when this definition runs.
     */
    override operator fun invoke(scope: Scope, params: ParametersHolder): ObjectEffectEditorViewModel {
        // Named lookups pin the formatter to timelineDurationFormatter and the scale type to
        // editorVideoScaleType. Every other argument, including actionsProvider, resolves by its
        // declared parameter type.
        return ObjectEffectEditorViewModel(
            context = scope.get(),
            videoPlayerProvider = scope.get(),
            maskRenderFactory = scope.get(),
            effectsRepository = scope.get(),
            editorConfig = scope.get(),
            sessionHelper = scope.get(),
            objectEditorConfig = scope.get(),
            stickerLoader = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrationManager = scope.get(),
            timelineDurationFormatter = scope.get<DurationFormatter>(named("timelineDurationFormatter")),
            actionsProvider = scope.get(),
            confirmationDialogProvider = scope.get(),
            mediaResolutionProvider = scope.get(),
            playerScaleType = scope.get<PlayerScaleType>(named("editorVideoScaleType")),
            aspectRatioProvider = scope.get(),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get(),
            colorProvider = scope.get(),
            typefaceProvider = scope.get(),
            captionsProcess = scope.get(),
            captionsUtils = scope.get(),
            connectionManager = scope.get(),
            textStyles = scope.get(),
            textRenderManager = scope.get(),
        )
    }
}
