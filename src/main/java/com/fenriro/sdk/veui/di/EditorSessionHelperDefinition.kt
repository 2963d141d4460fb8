package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.veui.data.EditorSessionHelper
import com.fenriro.sdk.veui.data.InternalEditorSessionHelper
import com.fenriro.sdk.veui.domain.RepeatedAudioMaker
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

internal object EditorSessionHelperDefinition :
        Function2<Scope, ParametersHolder, EditorSessionHelper> {

    /**
     * Arguments resolve by position and inferred type, so their order must match the constructor.
     * AudioTrackHolder is lazy and resolved on first use. The fourth dependency receives the
     * Android context as a parameter.
     */
    override fun invoke(scope: Scope, params: ParametersHolder)= InternalEditorSessionHelper(
        scope.get(),
        scope.get(),
        scope.get(),
        scope.get(){ parametersOf(scope.androidContext()) },
        scope.get(),
        scope.get(),
        scope.inject<AudioTrackHolder>(),
        scope.get(),
        scope.androidContext(),
        scope.get(),
        scope.get(),
        scope.get<RepeatedAudioMaker>(),
        scope.get(),
        scope.get()
    )

}
