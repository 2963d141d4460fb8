/*
 * Returns the EditorMediaContentLoader from the scope as a SimpleMediaDataProvider, so gallery
 * media data and content change events come from that one loader lookup.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import com.fenriro.sdk.core.media.gallery.SimpleMediaDataProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VeUiSdkKoinModuleModule1_12 : (Scope, ParametersHolder) -> SimpleMediaDataProvider {

    override fun invoke(scope: Scope, parameters: ParametersHolder): SimpleMediaDataProvider = scope.get(EditorMediaContentLoader::class, null, null)
}
