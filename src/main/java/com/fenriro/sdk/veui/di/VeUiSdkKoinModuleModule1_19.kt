/*
 * Exposes EditorConfig.giphyRating as the String named giphyRating; the GiphyStickerLoader
 * definition looks it up under that exact name.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_19 : (Scope, ParametersHolder) -> String {

    override fun invoke(scope: Scope, parameters: ParametersHolder): String = scope.get<EditorConfig>(EditorConfig::class, null, null).giphyRating
}
