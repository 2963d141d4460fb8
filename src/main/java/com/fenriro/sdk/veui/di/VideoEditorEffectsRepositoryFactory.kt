/*
 * Binds EffectsRepository to a VideoEditorEffectsRepository that works through the scope's
 * EditorSessionHelper.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.VideoEditorEffectsRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The lambda's declared EffectsRepository return type hides the concrete class from anyone holding
 * this factory.
 */
internal val VideoEditorEffectsRepositoryFactory: (Scope, ParametersHolder) -> EffectsRepository = { scope: Scope, _: ParametersHolder ->
    VideoEditorEffectsRepository(
        sessionHelper = scope.get<EditorSessionHelper>()
    )
}
