/*
 * Koin definition that supplies an EmptyUtilityManager as the EditorUtilityManager, creating a
 * fresh instance per call and resolving nothing from the scope.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EditorUtilityManagerDefinition : (Scope, ParametersHolder) -> EditorUtilityManager {
    override fun invoke(scope: Scope, parameters: ParametersHolder): EditorUtilityManager {
        return EmptyUtilityManager()
    }
}
