/*
 * Reads slideShowSourceVideoDurationMs from the EditorConfig in scope, so this value follows
 * whatever editor configuration has been registered.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.EditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SlideShowSourceDurationFactory : (Scope, ParametersHolder) -> Long {
    override fun invoke(scope: Scope, params: ParametersHolder): Long = scope.get<EditorConfig>().slideShowSourceVideoDurationMs
}
