package com.fenriro.sdk.veui.di

import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.veui.data.autocut.FenriroAutoCutMusicHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AutoCutMusicHelperDefinition :
        Function2<Scope, ParametersHolder, AutoCutMusicHelper> {

    /**
     * The three dependencies resolve by type, inferred from the FenriroAutoCutMusicHelper
     * constructor order.
     */
    override fun invoke(scope: Scope, params: ParametersHolder) = FenriroAutoCutMusicHelper(
        scope.get(),
        scope.get(),
        scope.get()
    )

}
