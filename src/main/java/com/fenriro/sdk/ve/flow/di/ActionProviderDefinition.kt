/*
 * Builds an ActionProvider for Koin by passing the editor config, the object editor config and the
 * sticker key provider, all taken from the current scope, to createActionProvider.
 */
package com.fenriro.sdk.ve.flow.di

import objecteditor2.ActionProvider
import objecteditor2.createActionProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 *  Creates [ActionProvider] instance for further dependencies injection.
 */
internal object ActionProviderDefinition : (Scope, ParametersHolder) -> ActionProvider {
    /**
     * The parameters holder is ignored, and each argument is resolved from the scope by its type.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ActionProvider =
        createActionProvider(
            editorConfig = scope.get(),
            objectEditorConfig = scope.get(),
            stickerKeyProvider = scope.get(),
        )
}
