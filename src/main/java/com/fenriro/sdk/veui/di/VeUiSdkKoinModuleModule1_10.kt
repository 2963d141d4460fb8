/*
 * Exposes the editor media content loader under the MediaContentChangeListener type. The lookup is
 * keyed by EditorMediaContentLoader, and the object found must implement this interface or the
 * cast fails.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.data.MediaContentChangeListener
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_10 : (Scope, ParametersHolder) -> MediaContentChangeListener {

    override fun invoke(scope: Scope, parameters: ParametersHolder): MediaContentChangeListener = scope.get(EditorMediaContentLoader::class, null, null)
}
