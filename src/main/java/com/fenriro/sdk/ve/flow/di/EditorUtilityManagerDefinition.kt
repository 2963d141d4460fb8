package com.fenriro.sdk.ve.flow.di

import ah.a_2
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.EmptyUtilityManager

internal object EditorUtilityManagerDefinition : (a_2, xg.a_2) -> EditorUtilityManager {
    override fun invoke(scope: a_2, parameters: xg.a_2): EditorUtilityManager {
        // Unlike the analytics receiver, a new EmptyUtilityManager is constructed on each invoke.
        return EmptyUtilityManager()
    }
}
