package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * The EditorConfig resolved from this scope is passed as the provider's editorConfig.
 */
internal val StickerKeyProviderFactory = { scope: Scope, _: ParametersHolder ->
    StickerKeyProvider(
        editorConfig = scope.get<EditorConfig>()
    )
}
