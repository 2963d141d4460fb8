/*
 * Supplies a new CaptionsUtils on each invocation; it needs nothing from the scope or its
 * parameters.
 */
package com.fenriro.sdk.ve.flow.di

import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import kotlin.jvm.internal.Lambda
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionsUtilsDefinition : Lambda<CaptionsUtils>(2),
    Function2<Scope, ParametersHolder, CaptionsUtils> {
    override fun invoke(scope: Scope, parameters: ParametersHolder): CaptionsUtils {
        return CaptionsUtils()
    }
}
