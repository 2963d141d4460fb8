/*
 * Wires a BlurEffectEditorViewModel for Koin. Every constructor argument except one is resolved
 * from the scope. The actions provider is built directly as a new BlurActionsProvider, so it is
 * never taken from the container.
 */
package com.fenriro.sdk.ve.flow.di

import app.actions.BlurActionsProvider
import app.timeline.blur.BlurEffectEditorViewModel
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.playback.PlayerScaleType
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object BlurEffectEditorViewModelDefinition :
    (Scope, ParametersHolder) -> BlurEffectEditorViewModel {
    /**
     * The parameters holder is unused, and each invocation constructs a new view model.
     */
    override operator fun invoke(
        scope: Scope,
        params: ParametersHolder,
    ): BlurEffectEditorViewModel {
        // The formatter and the scale type are looked up by the names timelineDurationFormatter
        // and editorVideoScaleType, so a binding with exactly that qualifier must exist or
        // resolution fails. The remaining arguments resolve by their declared parameter types.
        return BlurEffectEditorViewModel(
            context = scope.get(),
            videoPlayerProvider = scope.get(),
            maskRenderFactory = scope.get(),
            effectsRepository = scope.get(),
            mediaSizeResolver = scope.get(),
            vibrationManager = scope.get(),
            timelineDurationFormatter = scope.get<DurationFormatter>(named("timelineDurationFormatter")),
            sessionHelper = scope.get(),
            mediaResolutionProvider = scope.get(),
            playerScaleType = scope.get<PlayerScaleType>(named("editorVideoScaleType")),
            objectEditorConfig = scope.get(),
            confirmationDialogProvider = scope.get(),
            actionsProvider = BlurActionsProvider(),
            aspectRatioProvider = scope.get(),
            thumbAspectProvider = scope.get(),
            thumbCollectorsCache = scope.get(),
        )
    }
}
