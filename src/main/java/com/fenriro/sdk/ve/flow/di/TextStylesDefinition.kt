/*
 * Provides a TextStyles instance built with its no-argument constructor, independent of the scope
 * and parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.render.text.TextStyles
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TextStylesDefinition : Lambda<TextStyles>(2),
    Function2<Scope, ParametersHolder, TextStyles> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): TextStyles {
        return TextStyles()
    }
}
