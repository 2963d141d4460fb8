/*
 * Binds MusicPlaybackParams to a freshly constructed DefaultMusicPlaybackParams, without reading
 * anything from the scope or parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.MusicPlaybackParams
import com.fenriro.sdk.ve.data.DefaultMusicPlaybackParams
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object MusicPlaybackParamsFactory : (Scope, ParametersHolder) -> MusicPlaybackParams {
    override fun invoke(scope: Scope, params: ParametersHolder): MusicPlaybackParams = DefaultMusicPlaybackParams()
}
