package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.InternalEditorSessionHelper
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorSessionHelperDefinition :
        Function2<Scope, ParametersHolder, EditorSessionHelper> {

    /**
     * Arguments resolve by position and inferred type, so their order must match the constructor.
     */
    override fun invoke(scope: Scope, params: ParametersHolder)= InternalEditorSessionHelper(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get<RepeatedAudioMaker>()
    )

}
