/*
 * Creates a TextRenderManager over the application's AssetManager, taken from the Android context
 * Koin was started with.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.render.TextRenderManager
import kotlin.jvm.internal.Lambda
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextRenderManagerDefinition : Lambda<TextRenderManager>(2),
    Function2<Scope, ParametersHolder, TextRenderManager> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TextRenderManager {
        // Only the assets handle is passed on, not the Context itself.
        return TextRenderManager(scope.androidContext().assets)
    }
}
