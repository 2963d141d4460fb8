/*
 * Satisfies the ObjectEffectEditorFeatureProvider binding by constructing an
 * ObjectEffectEditorFeature, which takes nothing from the scope or the parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.ve.flow.objecteditor.ObjectEffectEditorFeature
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal val ObjectEffectEditorFeatureProviderDefinition: (Scope, ParametersHolder) -> ObjectEffectEditorFeatureProvider =
    { scope, parameters ->
        ObjectEffectEditorFeature()
    }
