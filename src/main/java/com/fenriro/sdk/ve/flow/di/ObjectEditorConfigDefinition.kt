/*
 * Koin definition that returns an ObjectEditorConfig built with its default constructor, with no
 * lookups in the scope.
 */
package com.fenriro.sdk.ve.flow.di

import objecteditor2.ObjectEditorConfig
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ObjectEditorConfigDefinition :
    Function2<Scope, ParametersHolder, ObjectEditorConfig> {

    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ObjectEditorConfig {
        return ObjectEditorConfig()
    }
}
